/*
 * Wraps AnimateControls for the landscape layout. It passes the mutable states themselves, not
 * their values, so the controls can both read and update the animation, width, framerate and
 * dialog settings.
 */
package app.norrizo.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class LandscapeControls(
    private val baseAmplitude: MutableFloatState,
    private val frequency: MutableFloatState,
    private val speed: MutableFloatState,
    private val addTexture: MutableState<Boolean>,
    private val smoothPreview: MutableState<Boolean>,
    private val widthSelected: MutableIntState,
    private val framerateSelected: MutableIntState,
    private val exportGifDialogOpen: MutableState<Boolean>,
) {
    /**
     * Because this is an extension on ColumnScope, it can be invoked only inside a Column's
     * content, and the calls inside it run in that column's scope.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        AnimateControls(
            amplitude = baseAmplitude,
            wavenumber = frequency,
            velocity = speed,
            clothTexture = addTexture,
            smoothAnimation = smoothPreview,
            selectedWidth = widthSelected,
            selectedFramerate = framerateSelected,
            gifExportDialogState = exportGifDialogOpen
        )
    }
}
