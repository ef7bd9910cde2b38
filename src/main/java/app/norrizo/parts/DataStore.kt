/*
 * Stores typed settings in one preferences DataStore named "settings", reached through Context.
 * Each save suspends until its edit transaction completes, and each getter returns a Flow that
 * emits again whenever the stored preferences change.
 */
package app.norrizo.parts

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

suspend fun saveSetting(context: Context, setting: Preferences.Key<Boolean>, value: Boolean) {
	context.dataStore.edit { preferences ->
		preferences[setting] = value
	}
}

suspend fun saveSetting(context: Context, setting: Preferences.Key<Long>, value: Long) {
	context.dataStore.edit { preferences ->
		preferences[setting] = value
	}
}

suspend fun saveSetting(context: Context, setting: Preferences.Key<Int>, value: Int) {
	context.dataStore.edit { preferences ->
		preferences[setting] = value
	}
}

fun getBooleanSetting(context: Context, setting: Preferences.Key<Boolean>): Flow<Boolean> {
	return context.dataStore.data.map { preferences ->
		preferences[setting] ?: false
	}
}

fun getIntSetting(context: Context, setting: Preferences.Key<Int>): Flow<Int?> {
	return context.dataStore.data.map { preferences ->
		preferences[setting]
	}
}


fun getBooleanSettingInstant(context: Context, key:String): Flow<Boolean?> {
	return context.dataStore.data.map { preferences ->
		preferences[booleanPreferencesKey(key)] ?: false
	}
}
