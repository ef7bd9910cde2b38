/*
 * Returns on-surface and surface colors. On Android 12 and later these come from the system
 * accent1 palette at tones 200 and 800; on older versions they come from the current MaterialTheme
 * color scheme, so both functions must be called during composition.
 */
package app.norrizo.parts

import android.content.Context
import android.os.Build

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun getSystemOnSurfaceColor(
    context: Context,
): Color {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Color(
        context.resources.getColor(
            android.R.color.system_accent1_200,
            context.theme
        )
    )
    else MaterialTheme.colorScheme.onSurface
}

@Composable
fun getSystemSurfaceColor(
    context: Context,
): Color {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Color(
        context.resources.getColor(
            android.R.color.system_accent1_800,
            context.theme
        )
    )
    else MaterialTheme.colorScheme.surface
}
