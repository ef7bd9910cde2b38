/*
 * Draws the waving-flag preview from the shared bitmap and animation settings, mapping each state
 * onto a FlagWaveAnimation parameter.
 */
package app.norrizo.screen

import android.graphics.Bitmap
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.constants.GIFFrameratesAvailable
import app.norrizo.gui.FlagWaveAnimation

class FlagAnimationContent(
    private val image: MutableState<Bitmap?>,
    private val baseAmplitude: MutableFloatState,
    private val frequency: MutableFloatState,
    private val speed: MutableFloatState,
    private val addTexture: MutableState<Boolean>,
    private val framerateSelected: MutableIntState,
    private val smoothPreview: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // image must hold a bitmap whenever this composes, because the !! throws a
        // NullPointerException on null.
        FlagWaveAnimation(
            image = image.value!!,
            amplitude = baseAmplitude.floatValue,
            frequency = frequency.floatValue * 7,
            shade = baseAmplitude.floatValue / 3f,
            highlight = baseAmplitude.floatValue / 3f,
            duration = speed.floatValue,
            textured = addTexture.value,
            fps = GIFFrameratesAvailable[framerateSelected.intValue],
            smoothPreview = !smoothPreview.value,
            modifier = Modifier
                .aspectRatio(ASPECT_RATIO)
                .fillMaxHeight()
        )
    }
}
