/*
 * Shows the layers either as a centered placeholder icon and text when there are none, or as a
 * lazy column of LayerRow entries that can be reordered by dragging. Editing state is shared
 * through two holders: an index into data and a working copy of that layer. The list draws the
 * copy in place of the stored entry. A drag commits any edit before the move.
 */
package app.norrizo.gui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.norrizo.R
import app.norrizo.parts.Layer
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
fun LayersList(
    data: SnapshotStateList<Layer>,
    currentlyEditedLayerIndex: MutableIntState,
    currentlyEditedLayer: MutableState<Layer>,
    colorSelectDialogOpen: MutableState<Boolean>,
    actionAddOrEdit: MutableState<Boolean>,
    lazyListState: LazyListState,
) {
    val view = LocalHapticFeedback.current
    // The reorder state wraps the same lazyListState that the LazyColumn uses, so dragging and
    // scrolling share one list position. The callback gets the dragged item's old and new
    // positions.
    val reorderableLazyListState = rememberReorderableLazyListState(lazyListState) { from, to ->
        // Commit the layer being edited before the list order changes
        if (currentlyEditedLayerIndex.intValue >= 0) {
            // The copy is written back before the index is cleared. After the move, the stored
            // index could name a different layer, and the unsaved copy would be lost.
            data[currentlyEditedLayerIndex.intValue] = currentlyEditedLayer.value
            currentlyEditedLayerIndex.intValue = Layer.NONEXISTENT_INDEX
        }

        // Removing and then inserting moves one entry: moving from 0 to 2 on [A, B, C] removes A
        // to give [B, C], then inserts at 2 for [B, C, A].
        data.add(to.index, data.removeAt(from.index))
        view.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // This is keyed on emptiness alone, so the animation runs only when the list becomes empty or
    // stops being empty.
    AnimatedContent(data.isEmpty(), label = "No Layers vs Layers") {
        if (it) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.layers),
                    contentDescription = "No layers",
                    modifier = Modifier.size(48.dp)
                )
                Text(
                    text = stringResource(R.string.no_layers)
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .padding(10.dp)
                    .fillMaxHeight(),
                state = lazyListState
            ) {
                data.forEachIndexed { index, layer ->
                    val editedLayer = if (index == currentlyEditedLayerIndex.intValue) {
                        currentlyEditedLayer.value
                    } else layer
                    // The key is the hash of number and image, so it follows a layer across moves
                    // but changes when the edited copy changes either field.
                    val key = listOf(
                        editedLayer.number,
                        editedLayer.image
                    ).hashCode()
                    item(key = key) {
                        LayerRow(
                            data = data,
                            index = index,
                            layer = editedLayer,
                            currentlyEditedLayerIndex = currentlyEditedLayerIndex,
                            currentlyEditedLayer = currentlyEditedLayer,
                            colorSelectDialogOpen = colorSelectDialogOpen,
                            actionAddOrEdit = actionAddOrEdit,
                            key = key,
                            this,
                            lazyListState = reorderableLazyListState,
                        )
                    }
                }
            }
        }
    }
}
