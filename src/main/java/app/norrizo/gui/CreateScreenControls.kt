/*
 * Draws the create screen's bottom row of floating buttons: an upgrade button that shows only
 * without the full version, an add-layer button, an export button and a share button. Export opens
 * ExportFlagDialog, which writes its progress into exportProgress and hands its ExportResult to
 * exportedFile. A LaunchedEffect keyed on exportedFile then reports the result in a snackbar and
 * sets it back to null. The add button only sets two caller-owned flags. Share compresses the
 * layers into a link.
 */
package app.norrizo.gui

import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import app.norrizo.LocalSnackbarHostState
import app.norrizo.R
import app.norrizo.Screen
import app.norrizo.dialog.ExportFlagDialog
import app.norrizo.parts.ExportResult
import app.norrizo.parts.Layer
import app.norrizo.parts.compressLayerData
import app.norrizo.parts.isEditableFlag
import app.norrizo.parts.shareUrl
import app.norrizo.parts.viewImage
import kotlinx.coroutines.launch

@Composable
fun CreateScreenControls(
    layers: SnapshotStateList<Layer>,
    modifier: Modifier = Modifier,
    navController: NavController,
    fullVersionAvailable: Boolean,
    actionAddOrEdit: MutableState<Boolean>,
    symbolSelectDialogOpen: MutableState<Boolean>,
    capturingViewBounds: Rect?,
    view: View,
    currentlyEditedLayer: MutableState<Layer>,
    currentlyEditedLayerIndex: MutableIntState
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = LocalSnackbarHostState.current
    // Holds the result waiting to be reported. Null means nothing is pending. It uses remember,
    // not rememberSaveable, so a pending result is lost on a configuration change.
    val exportedFile = remember { mutableStateOf<ExportResult?>(null) }
    // Saved across configuration changes so the dialog stays open. The progress below uses plain
    // remember and starts again at 0.
    val exportFlagDialogOpen = rememberSaveable { mutableStateOf(false) }
    val exportProgress = remember { mutableFloatStateOf(0f) }
    // Eases each progress jump over 500 ms. The dialog gets the raw state to write to and this
    // smoothed value to draw.
    val animatedProgress by animateFloatAsState(
        targetValue = exportProgress.floatValue,
        animationSpec = tween(
            durationMillis = 500,
            easing = FastOutSlowInEasing
        )
    )
    if (exportFlagDialogOpen.value) {
        // Remembered without keys so the dialog receives the same lambda on every recomposition.
        val onExported: (ExportResult) -> Unit = remember { { file -> exportedFile.value = file } }
        // Resets progress on close so the next export's bar starts from 0 instead of jumping back
        // from 1.
        val onDismiss = remember(exportFlagDialogOpen) {
            { exportFlagDialogOpen.value = false; exportProgress.floatValue = 0f }
        }
        ExportFlagDialog(layers, onExportCompleted = onExported, currentProgress = exportProgress, progressAnimation = animatedProgress, onClose = onDismiss)
    }
    // Reports the export outcome and offers to open the saved image
    LaunchedEffect(exportedFile.value) {
        // The effect restarts on every change of exportedFile. A null key, whether initial or
        // after a reset, returns at once.
        val file = exportedFile.value?: return@LaunchedEffect
        if (file !is ExportResult.Success) {
            snackbarHostState.showSnackbar("Error saving your flag")
            // Setting the key to null restarts the effect, and that restart ends at the null check
            // above.
            exportedFile.value = null
            return@LaunchedEffect
        }
        val message = context.getString(R.string.flag_saved)
        // For a file that isEditableFlag accepts, the snackbar gets no "View" action, so the
        // branch at 103 cannot run for it.
        val actionLabel = if (isEditableFlag(file.file)) null else context.getString(R.string.view)

        // Suspends until the snackbar times out, is dismissed, or its action is tapped.
        val result = snackbarHostState.showSnackbar(
            message, actionLabel, duration = SnackbarDuration.Short
        )

        if (result == SnackbarResult.ActionPerformed) {
            // The authority is the package name plus ".provider". getUriForFile throws
            // IllegalArgumentException if no FileProvider with that authority covers the file's
            // directory.
            val uri = FileProvider.getUriForFile(
                context, "${context.packageName}.provider", file.file
            )
            viewImage(context, uri)
        }
        // Clearing after a success lets the next export change the key and run the effect again.
        exportedFile.value = null
    }
    Row(
        modifier = modifier.fillMaxWidth().padding(end = 10.dp).padding(bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Animates the upgrade button in and out as fullVersionAvailable changes, and removes its
        // space when hidden.
        AnimatedVisibility(!fullVersionAvailable) {
            ExtendedFloatingActionButton(text = ComposableSingletonsCreateScreenControlsKt.proText, icon = {
                Icon(imageVector = Icons.Filled.Block, contentDescription = "")
            }, onClick = {
                navController.navigate(Screen.PRO.route)
            },
            )
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives this button whatever width remains after the fixed buttons and spacers.
        ExtendedFloatingActionButton(
            text = ComposableSingletonsCreateScreenControlsKt.layerText,
            icon = {
                Icon(
                    Icons.Filled.Add, contentDescription = ""
                )
            },
            onClick = {
                actionAddOrEdit.value = true
                symbolSelectDialogOpen.value = true
            },
            modifier = Modifier.weight(1f)
        )
        Spacer(Modifier.width(10.dp))
        // Only flips the flag; the dialog block above composes on the next recomposition.
        FloatingActionButton(
            onClick = {
                exportFlagDialogOpen.value = true
            }) {
            Icon(
                imageVector = Icons.Outlined.FileDownload, contentDescription = ""
            )
        }
        Spacer(Modifier.width(10.dp))
        FloatingActionButton(
            onClick = {
                coroutineScope.launch {
                    // Runs in the composition's scope, so it is cancelled if these controls leave
                    // composition. The two parts of the returned pair become consecutive path
                    // segments of the shared link.
                    val (start, encoded) = compressLayerData(layers)
                    shareUrl(context, "https://share.example/flag/$start/$encoded")
                }
            }) {
            Icon(
                imageVector = Icons.Outlined.Share, contentDescription = ""
            )
        }
    }
}
