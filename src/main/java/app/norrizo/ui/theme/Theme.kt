/*
 * Wraps content in MaterialTheme with Material 3's default dark or light colour scheme, chosen by
 * isSystemInDarkTheme on each composition; colours, typography and shapes are not customised.
 */
package app.norrizo.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The app's Material 3 theme: the default light or dark colour scheme, following the system.
 */
@Composable
fun NorriZoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(),
        content = content
    )
}
