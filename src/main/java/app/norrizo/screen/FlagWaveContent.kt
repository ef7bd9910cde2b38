/*
 * Turns the shared slider and toggle state into the arguments of a FlagWaveAnimation, reading each
 * state's current value during composition.
 */
package app.norrizo.screen

import android.graphics.Bitmap
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.constants.GIFFrameratesAvailable
import app.norrizo.gui.FlagWaveAnimation

@Composable
private fun FlagWaveContent(
    image: MutableState<Bitmap?>,
    baseAmplitude: MutableFloatState,
    frequency: MutableFloatState,
    speed: MutableFloatState,
    addTexture: MutableState<Boolean>,
    framerateSelected: MutableIntState,
    smoothPreview: MutableState<Boolean>
) {
    FlagWaveAnimation(
        image = image.value!!,
        amplitude = baseAmplitude.floatValue,
        frequency = 7f * frequency.floatValue,
        shade = baseAmplitude.floatValue / 3f,
        highlight = baseAmplitude.floatValue / 3f,
        duration = speed.floatValue,
        textured = addTexture.value,
        fps = GIFFrameratesAvailable[framerateSelected.intValue],
        smoothPreview = !smoothPreview.value,
        modifier = Modifier
            .aspectRatio(ASPECT_RATIO)
            .fillMaxWidth()
    )
}
