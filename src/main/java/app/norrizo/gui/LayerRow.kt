/*
 * Draws one entry of a reorderable layer list. It looks up the layer's design, keeps per-row
 * expand state and segment counts, and hands these with the shared list and editing state to
 * LayerRowCard. The card is drawn either as a plain row or inside a ReorderableItem.
 */
package app.norrizo.gui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import app.norrizo.parts.findDesignById
import app.norrizo.parts.Layer

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

@Composable
fun LayerRow(
    data: SnapshotStateList<Layer>,
    index: Int,
    layer: Layer,
    currentlyEditedLayerIndex: MutableIntState,
    currentlyEditedLayer: MutableState<Layer>,
    colorSelectDialogOpen: MutableState<Boolean>,
    actionAddOrEdit: MutableState<Boolean>,
    key: Int,
    lazyItemScope: LazyItemScope,
    lazyListState: ReorderableLazyListState
) {
    // Remembered without keys, so the design is looked up only on this row's first composition;
    // the !! throws if no design matches layer.image.
    val image = remember { findDesignById(layer.image)!! }
    // Seeded from layer.optionsOpen once; later toggles stay local to this row.
    val expandOptions = remember { mutableStateOf(layer.optionsOpen) }
    // The initial 20 is overwritten in the same composition by the key block below.
    val steps_x = remember { mutableIntStateOf(20) }
    val steps_y = remember { mutableIntStateOf(20) }
    // Refresh the segment counts whenever the layer changes
    key(layer) {
        findDesignById(layer.image)!!.apply {
            steps_x.intValue = segments_x
            steps_y.intValue = segments_y
        }
    }
    val advancedModeUnlocked = remember { true }
    // With advancedModeUnlocked true, the row can expand unless both counts are ≤ 0; for example,
    // x=0 and y=5 gives true, and x=0 and y=0 gives false.
    val settingsExpandable = !((index >= data.size - 1 && !advancedModeUnlocked) || (steps_x.intValue <= 0 && steps_y.intValue <= 0))

    if (!advancedModeUnlocked && (index == data.size - 1)) {
        // Drawn outside any reorder scope, so it receives false for dragging and null for the
        // scope.
        LayerRowCard(
            settingsExpandable,
            expandOptions,
            data,
            index, layer, image,
            actionAddOrEdit,
            currentlyEditedLayer,
            currentlyEditedLayerIndex,
            colorSelectDialogOpen,
            steps_x.intValue,
            steps_y.intValue,
            false,
            null,
            advancedModeUnlocked
        )
    } else {
        // The item's scope (this) and live isDragging flag are passed to the card.
        lazyItemScope.ReorderableItem(lazyListState, key) { isDragging ->
            LayerRowCard(
                settingsExpandable,
                expandOptions,
                data,
                index, layer, image,
                actionAddOrEdit,
                currentlyEditedLayer,
                currentlyEditedLayerIndex,
                colorSelectDialogOpen,
                steps_x.intValue,
                steps_y.intValue,
                isDragging,
                this,
                advancedModeUnlocked
            )
        }
    }
}
