/*
 * Lays out the create screen for portrait orientation as a vertical stack: a canvas area on top,
 * then a caller-supplied layer list, then the screen controls. The same layer list and edit-state
 * holders go to both the canvas and the controls, so a change made through one is seen by the
 * other on recomposition.
 */
package app.norrizo.gui

import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalView
import androidx.navigation.NavController
import app.norrizo.parts.Layer

@Composable
fun PortraitContent(
    layers: SnapshotStateList<Layer>,
    navController: NavController,
    actionAddOrEdit: MutableState<Boolean>,
    currentlyEditedLayer: MutableState<Layer>,
    currentlyEditedLayerIndex: MutableIntState,
    symbolSelectDialogOpen: MutableState<Boolean>,
    capturingViewBounds: MutableState<Rect?>,
    fullVersionAvailable: MutableState<Boolean>,
    layerListComposable: @Composable () -> Unit
) {
    // The hosting Android view is read once here and passed down to the controls.
    val view: View = LocalView.current

    Column {

        // Weights 3 and 4 split the available height, so 700 px gives 300 px to the canvas and 400
        // px to the lower column.
        Column(
            Modifier.weight(3f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            NewCanvas(
                layers = layers,
                capturingViewBounds = capturingViewBounds,
                currentlyEditedLayer = currentlyEditedLayer,
                currentlyEditedLayerIndex = currentlyEditedLayerIndex
            )
        }

        Column(
            Modifier.weight(4f)
        ) {
            // Weight 1 makes the list take whatever height the controls leave in the lower column,
            // because unweighted children are measured first.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                layerListComposable()
            }

            // capturingViewBounds and fullVersionAvailable are passed as current values, so
            // reading them here makes this composable recompose when they change, while the canvas
            // receives the capturingViewBounds state holder itself.
            CreateScreenControls(
                layers = layers,
                navController = navController,
                fullVersionAvailable = fullVersionAvailable.value,
                actionAddOrEdit = actionAddOrEdit,
                symbolSelectDialogOpen = symbolSelectDialogOpen,
                capturingViewBounds = capturingViewBounds.value,
                view = view,
                currentlyEditedLayer = currentlyEditedLayer,
                currentlyEditedLayerIndex = currentlyEditedLayerIndex
            )
        }

    }
}
