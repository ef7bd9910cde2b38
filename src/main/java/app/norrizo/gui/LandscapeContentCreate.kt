/*
 * Lays out the create screen in landscape as a row, with the drawing canvas on the left and the
 * layer list above the screen controls on the right. The canvas and the controls get the same
 * layer list and the same states for the edited layer and its index, so a change made in one shows
 * up in the other. The canvas share of the width depends on the window height class.
 */
package app.norrizo.gui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalView
import androidx.navigation.NavController
import androidx.window.core.layout.WindowHeightSizeClass
import app.norrizo.parts.Layer

@Composable
fun LandscapeContentCreate(
    layers: SnapshotStateList<Layer>,
    navController: NavController,
    actionAddOrEdit: MutableState<Boolean>,
    currentlyEditedLayer: MutableState<Layer>,
    currentlyEditedLayerIndex: MutableIntState,
    symbolSelectDialogOpen: MutableState<Boolean>,
    capturingViewBounds: MutableState<Rect?>,
    fullVersionAvailable: MutableState<Boolean>,
    layerListComposable: @Composable () -> Unit,
) {
    // The size class is read from the current adaptive info, so a new window size recomposes this
    // layout.
    val windowClass = currentWindowAdaptiveInfo().windowSizeClass
    val heightClass = windowClass.windowHeightSizeClass
    val flagbearerView = LocalView.current

    Row (
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Against the right column's weight of 3, a compact height gives the canvas 4/7 of the
        // width and any other height gives it 7/10.
        Column(
            modifier = Modifier.weight( if (heightClass == WindowHeightSizeClass.COMPACT) { 4f } else { 7f } ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            NewCanvas(
                layers = layers,
                capturingViewBounds = capturingViewBounds,
                currentlyEditedLayer = currentlyEditedLayer,
                currentlyEditedLayerIndex = currentlyEditedLayerIndex,
            )
        }
        Column (
            modifier = Modifier.weight(3f),
        ) {
            // The weight makes the list fill the height the controls leave, so the controls stay
            // at the bottom.
            Box (
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                layerListComposable()
            }
            // Reading the two values here recomposes this layout when they change, so the controls
            // always get current values.
            CreateScreenControls(layers,
                navController = navController,
                fullVersionAvailable = fullVersionAvailable.value,
                actionAddOrEdit = actionAddOrEdit,
                symbolSelectDialogOpen = symbolSelectDialogOpen,
                capturingViewBounds = capturingViewBounds.value,
                view = flagbearerView,
                currentlyEditedLayer = currentlyEditedLayer,
                currentlyEditedLayerIndex = currentlyEditedLayerIndex,
            )
        }
    }

}
