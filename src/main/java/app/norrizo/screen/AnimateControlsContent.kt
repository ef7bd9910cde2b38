/*
 * Passes a screen's animation settings, held as Compose state, on to AnimateControls inside a
 * column. It hands over the state holders themselves rather than their values, so the controls
 * work on the same state the caller owns.
 */
package app.norrizo.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
private fun ColumnScope.AnimateControlsContent(
    baseAmplitude: MutableFloatState,
    frequency: MutableFloatState,
    speed: MutableFloatState,
    addTexture: MutableState<Boolean>,
    smoothPreview: MutableState<Boolean>,
    widthSelected:  MutableIntState,
    framerateSelected:  MutableIntState,
    exportGifDialogOpen:  MutableState<Boolean>,
) {
    // Parameters are renamed on the way: frequency becomes wavenumber, speed becomes velocity, and
    // addTexture becomes clothTexture.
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
