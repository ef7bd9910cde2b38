package app.norrizo.dialog

import android.graphics.Bitmap
import android.util.Size
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.norrizo.constants.BASE_AMPLITUDE_DENOMINATOR
import app.norrizo.parts.ExportResult
import app.norrizo.parts.exportFlagWaveGif
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A [ModalBottomSheet] dialog that allows the user to export a flag wave animation as a GIF.
 *
 * This composable handles the GIF generation process, displays an export button, and shows the
 * progress of the export. Once the export is complete, it invokes the [onExportCompleted]
 * callback with the result.
 *
 * @param modifier The modifier to be applied to the bottom sheet.
 * @param image The source [Bitmap] of the flag.
 * @param amplitude The amplitude of the flag wave animation.
 * @param waves The number of waves in the flag wave animation.
 * @param speed The speed of the flag wave animation.
 * @param fps The frames per second for the exported GIF.
 * @param dimensions The dimensions of the source image.
 * @param addTexture Whether to apply the default flag wave texture.
 * @param onExportCompleted A callback that is invoked when the export operation is complete,
 * providing an [ExportResult].
 * @param onClose The callback to be invoked when the bottom sheet is dismissed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExportGifDialog(
    modifier: Modifier = Modifier,
    image: Bitmap,
    amplitude: Float,
    waves: Float,
    speed: Float,
    fps: Int,
    dimensions: Size,
    addTexture: Boolean,
    onExportCompleted: (result: ExportResult) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // exportFlagWaveGif writes raw progress here. The bar shows a 500 ms eased animation toward
    // that value.
    val currentProgress = remember { mutableFloatStateOf(0f) }
    val progressAnimation by animateFloatAsState(
        targetValue = currentProgress.floatValue,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),
    )

    val amCurrentlyExporting = remember { mutableStateOf(false) }

    // Tracks whether the export is complete
    val exportFinished = remember { mutableStateOf(false) }

    val gifExportResult = remember { mutableStateOf<ExportResult?>(null) }

    // Runs when the export completes and whenever the animated progress changes
    LaunchedEffect(
        exportFinished.value,
        progressAnimation
    ) {
        val result = gifExportResult.value
        if (result != null && exportFinished.value) {
            // Success waits until the animated bar reaches exactly 1f, so the sheet closes only
            // after the bar visibly fills. An error closes it at once, whatever the progress.
            if (progressAnimation == 1f || result is ExportResult.Error) {
                onExportCompleted(result)
                onClose()
                amCurrentlyExporting.value = false
            }
        }
    }

    ModalBottomSheet(
        onDismissRequest = { onClose() },
        modifier = modifier
    ) {
        // The button stays disabled from the click until completion is handled. This keeps a
        // second export from starting while one is running.
        Button(
            modifier = Modifier
                .fillMaxWidth(),
            enabled = !amCurrentlyExporting.value,
            onClick = {
                val calculatedAmplitude =
                    amplitude * (dimensions.height / BASE_AMPLITUDE_DENOMINATOR)
                amCurrentlyExporting.value = true

                coroutineScope.launch(Dispatchers.IO) {
                    // The amplitude scales with image height. For example, amplitude 2 on a
                    // 700px-tall image gives 200. The output is 1.5× the source height, so 400
                    // becomes 600, and a waves value of 2 becomes a frequency of 14.
                    gifExportResult.value = exportFlagWaveGif(
                        context = context,
                        progress = currentProgress,
                        scope = coroutineScope,
                        fps = fps,
                        image = image,
                        width = dimensions.width.toFloat(),
                        height = dimensions.height * 1.5f,
                        baseAmplitude = calculatedAmplitude,
                        waves = 7 * waves,
                        shadow = amplitude / 3,
                        shine = amplitude / 3,
                        animationSpeed = speed,
                        addTexture = addTexture,
                    )
                    // This is set after the result is stored, so when the effect sees it true, the
                    // result is already non-null.
                    exportFinished.value = true
                }
            },
            content = {
                Text("Export GIF")
            }
        )

        LinearProgressIndicator(
            modifier = Modifier
                .fillMaxWidth(),
            progress = { progressAnimation },
        )
    }
}
