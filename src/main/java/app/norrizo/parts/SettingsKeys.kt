/*
 * Holds the DataStore key for the boolean pro_version preference.
 */
package app.norrizo.parts

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

object SettingsKeys {
    val PRO_VERSION: Preferences.Key<Boolean> = booleanPreferencesKey("pro_version")
}
