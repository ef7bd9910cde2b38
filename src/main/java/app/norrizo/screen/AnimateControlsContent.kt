package app.norrizo.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

@Composable
private fun ColumnScope.AnimateControlsContent(
    baseAmplitude: MutableFloatState,
    frequency: MutableFloatState,
    speed: Ref.ObjectRef<MutableFloatState>,
    addTexture: MutableState<Boolean>,
    smoothPreview: MutableState<Boolean>,
    widthSelected:  MutableIntState,
    framerateSelected:  MutableIntState,
    exportGifDialogOpen:  MutableState<Boolean>,
) {
    // Passes the state held in speed at this moment. Reassigning speed.element is not a Compose
    // state change, so AnimateControls keeps the old state until this recomposes.
    AnimateControls(
        amplitude = baseAmplitude,
        wavenumber = frequency,
        velocity = speed.element,
        clothTexture = addTexture,
        smoothAnimation = smoothPreview,
        selectedWidth = widthSelected,
        selectedFramerate = framerateSelected,
        gifExportDialogState = exportGifDialogOpen
    )
}
