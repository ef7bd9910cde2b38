/*
 * Shows a bottom sheet where the user picks an output format and, for image formats, a width, then
 * exports the given layers and reports the outcome. Pressing the button sets the exporting flag
 * and runs ExportFlagDialogExport on the Default dispatcher. That function renders the layers,
 * saves them, and writes the outcome into a shared exportResult state. It also sets the shared
 * currentProgress to 0.5 after rendering and to 1 at the end. A LaunchedEffect watches the flag
 * and the caller's progressAnimation value, then hands the result to onExportCompleted and closes
 * the sheet.
 */
package app.norrizo.dialog

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.minimumInteractiveComponentSize
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.norrizo.R
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.gui.processLayers
import app.norrizo.parts.ExportResult
import app.norrizo.parts.ImageExtension
import app.norrizo.parts.Layer
import app.norrizo.parts.renderToBitmap
import app.norrizo.parts.saveEditableFlag
import app.norrizo.parts.saveScreenshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the export options; onClose is called both on dismiss and after a finished export.
 */
@Composable
fun ExportFlagDialog(
    layers: SnapshotStateList<Layer>,
    modifier: Modifier = Modifier,
    onExportCompleted: (ExportResult) -> Unit,
    currentProgress: MutableFloatState,
    progressAnimation: Float,
    onClose: () -> Unit
) {
    // Stays null until ExportFlagDialogExport assigns a Success or Error from the background
    // dispatcher; only the effect below reads it.
    val exportResult = remember { mutableStateOf<ExportResult?>(null) }

    val context: Context = LocalContext.current
    val scope: CoroutineScope = rememberCoroutineScope()
    val density: Density = LocalDensity.current

    // Drives both the button's enabled state and the effect's guard, so a second export cannot
    // start while one is running.
    var amCurrentlyExporting by remember { mutableStateOf(false) }

    // LaunchedEffect only for handling results
    LaunchedEffect(amCurrentlyExporting, progressAnimation) {
        // The effect restarts on every change of the flag or of progressAnimation, so the result
        // is re-read each time the bar value moves.
        val result = exportResult.value
        // A success waits until progressAnimation is exactly 1f, so the full bar is shown first.
        // An error is delivered at once: with progressAnimation at 0.3, an Error still passes.
        if (result != null &&
            amCurrentlyExporting &&
            (progressAnimation == 1f || result is ExportResult.Error)) {
            // The result is delivered before the sheet is closed, and the flag is cleared
            // afterwards so the effect cannot fire a second time.
            onExportCompleted(result)
            onClose()
            amCurrentlyExporting = false
        }
    }

    ModalBottomSheet(
        onDismissRequest = {
            onClose()
        },
        modifier = modifier
    ) {
        // This is an index into imageExtensions; 0 selects EDITABLE by default.
        val currentImageExtension = remember { mutableIntStateOf(0) }
        val resolutions = remember { listOf(600, 1200, 2400, 4800) }
        // This is an index into resolutions; 0 selects the 600 width by default.
        val currentResolution = remember { mutableIntStateOf(0) }
        val imageExtensions = remember {
            listOf(
                ImageExtension.EDITABLE,
                ImageExtension.PNG,
                ImageExtension.JPG,
                ImageExtension.WEBP
            )
        }

        Column(
            modifier = Modifier.padding(10.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Image type selector
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    // The whole row is clickable and stores the option's index, which is why the
                    // RadioButton below has no click handler of its own.
                    imageExtensions.forEachIndexed { index, imageExtension ->
                        // Selection option
                        Row(
                            modifier = Modifier
                                .clickable(
                                    onClick = {
                                        currentImageExtension.intValue = index
                                    }
                                )
                                .fillMaxWidth(1f)
                                .minimumInteractiveComponentSize(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = (currentImageExtension.intValue == index),
                                onClick = null, // Handled by Row modifier
                                modifier = Modifier.padding(end = 5.dp)
                            )

                            Text(
                                text = if (imageExtension == ImageExtension.EDITABLE) {
                                    "Edit later"
                                }
                                else {
                                    // Image formats are labelled by their extension string in
                                    // upper case, while EDITABLE gets a fixed label.
                                    imageExtension.extension.uppercase()
                                }
                            )
                        }
                    }
                }

                // Resolution selector
                AnimatedVisibility(
                    visible = imageExtensions[currentImageExtension.intValue] != ImageExtension.EDITABLE,
                    modifier = Modifier.weight(1f)
                ) {
                    // The width choice is hidden for EDITABLE but keeps its index, and
                    // ExportFlagDialogExport still uses it to size the preview image of an
                    // editable flag.
                    ExportFlagDialogResolutions(this@Row, resolutions, currentResolution)
                }
            }

            // Export button
            Button(
                onClick = {
                    scope.launch {
                        // The flag is set on the composition's scope before the suspending export,
                        // so the button is disabled while the work runs.
                        amCurrentlyExporting = true
                        // This call suspends until the save has finished and progress has been set
                        // to 1.
                        ExportFlagDialogExport(
                            currentProgress,
                            resolutions,
                            currentResolution,
                            imageExtensions,
                            currentImageExtension,
                            exportResult,
                            layers,
                            context,
                            density
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(),
                enabled = !amCurrentlyExporting
            ) {
                // The label follows the format chosen above.
                ExportFlagDialogButtonContent(imageExtensions, currentImageExtension)
            }

            // Progress bar
            LinearProgressIndicator(
                progress = {
                    progressAnimation
                },
                modifier = Modifier
                    .fillMaxWidth()
            )
        }
    }
}

/**
 * The output widths; each gives a 3:2 image.
 */
@Composable
fun ExportFlagDialogResolutions(
    rowScope: RowScope,
    resolutions: List<Int>,
    currentResolution: MutableIntState,
) {
    Column {
        // Each width gets one row, and the stored value is its index, not the width itself.
        resolutions.forEachIndexed { index, width ->
            Row(
                modifier = Modifier
                    .clickable { currentResolution.intValue = index }
                    .fillMaxWidth()
                    .minimumInteractiveComponentSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = currentResolution.intValue == index,
                    onClick = null,
                    modifier = Modifier.padding(end = 5.dp)
                )
                // The height is width / ASPECT_RATIO truncated by toInt; with a ratio of 1.5, 1200
                // shows as 1200 × 800.
                Text("$width × ${(width / ASPECT_RATIO).toInt()}")
            }
        }
    }
}

/**
 * Renders the layers at the chosen width and a 3:2 height, then writes them in the chosen format:
 * an image to the pictures folder, or an editable flag with that image as its preview. The result
 * (or the failure's message) goes to exportResult, and the progress ends at 1.
 */
suspend fun ExportFlagDialogExport(
    progress: MutableFloatState,
    resolutions: List<Int>,
    currentResolution: MutableIntState,
    imageExtensions: List<ImageExtension>,
    currentImageExtension: MutableIntState,
    exportResult: MutableState<ExportResult?>,
    layers: SnapshotStateList<Layer>,
    context: Context,
    density: Density,
) = withContext(Dispatchers.Default) {
    // The whole try/catch is one expression, so the result state is assigned exactly once, with
    // either a Success or an Error.
    exportResult.value = try {
        val extension = imageExtensions[currentImageExtension.intValue]
        val width = resolutions[currentResolution.intValue]
        // This uses the same truncation as the resolution labels, so the saved size matches the
        // one shown in the list.
        val height = (width / ASPECT_RATIO).toInt()
        // The layers are laid out for the export size rather than the screen size, and a new empty
        // map is passed on each export.
        val processedLayers = processLayers(
            layers, Layer.NONEXISTENT_INDEX, Layer.LAYER_BACKGROUND, width.toFloat(), height.toFloat(), mutableMapOf(), context
        )
        val image = renderToBitmap(width, height, processedLayers, density)
        // The bar reaches halfway once rendering is done, and the save step below takes the rest.
        progress.floatValue = 0.5f
        // For EDITABLE, the original layers are saved along with the rendered bitmap. Other
        // formats save only the bitmap in the chosen format.
        ExportResult.Success(
            if (extension == ImageExtension.EDITABLE) saveEditableFlag(context, layers, image)
            else saveScreenshot(context, image, extension)
        )
    } catch (e: Exception) {
        // Exceptions without a message fall back to toString, so the Error text is never null.
        ExportResult.Error(e.message ?: e.toString())
    }
    // This runs after either branch, so a failed export also fills the bar.
    progress.floatValue = 1f
}

/**
 * Labels the export button with the save string, plus the upper-case extension for image formats.
 */
@Composable
fun ExportFlagDialogButtonContent(
    imageExtensions: List<ImageExtension>,
    currentImageExtension: MutableIntState,
) {
    // This reads the same index state as the selector rows, so the label recomposes when the
    // choice changes.
    val extension = imageExtensions[currentImageExtension.intValue]
    Text(
        if (extension == ImageExtension.EDITABLE) stringResource(R.string.save)
        else "${stringResource(R.string.save)} ${extension.extension.uppercase()}"
    )
}
