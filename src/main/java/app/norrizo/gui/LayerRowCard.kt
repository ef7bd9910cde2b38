/*
 * Renders one entry of a reorderable layer list as a Material card. The card holds a preview
 * image, a title, delete and drag buttons, and a collapsible group of sliders for scale, position
 * and rotation. Every change is written back by replacing `data[i]` with a copy of `layer`, so
 * `data`, `i` and `layer` must describe the same entry. The caller shares the MutableState
 * parameters with every row. `currentlyEditedLayerIndex` works as a lock that lets only one row
 * edit at a time, and `currentlyEditedLayer` holds the in-progress copy while a slider moves.
 */
package app.norrizo.gui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.norrizo.R
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.constants.fullscreenSegmentsX
import app.norrizo.constants.fullscreenSegmentsY
import app.norrizo.extensions.checkerboardBackground
import app.norrizo.parts.Design
import app.norrizo.parts.Layer
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Which sliders appear depends on `stepsX` and `stepsY`. If both are positive, all four are shown.
 * If only `stepsX` is positive, only the horizontal slider is shown, and if only `stepsY` is
 * positive, only the vertical one. A null `dragScope` leaves the drag button without a handle.
 * `backgroundUnlocked` lifts the rules that pin the last row.
 */
@Composable
fun LayerRowCard(
    settingsExpandable: Boolean,
    shouldBeVisible: MutableState<Boolean>,
    data: SnapshotStateList<Layer>,
    i: Int,
    layer: Layer,
    design: Design,
    actionAddOrEdit: MutableState<Boolean>,
    currentlyEditedLayer: MutableState<Layer>,
    currentlyEditedLayerIndex: MutableIntState,
    colorSelectDialogOpen: MutableState<Boolean>,
    stepsX: Int,
    stepsY: Int,
    isDragging: Boolean,
    dragScope: ReorderableCollectionItemScope?,
    backgroundUnlocked: Boolean = false,
) {
    // While the row is dragged it grows by 2.5 percent (1.025), and it animates back to 1 when
    // dropped.
    val scale by animateFloatAsState(
        targetValue = if(isDragging) 1.025f else 1f,
        label = "Reorder Animation"
    )
    // Dragging wins over expandability: a dragged row targets 120 dp even if `settingsExpandable`
    // is true, an expandable row targets 70 dp, and any other row targets 5 dp.
    val elevation by animateDpAsState(
        targetValue = if(isDragging) {
            120.dp
        } else if(settingsExpandable) {
            70.dp
        } else {
            5.dp
        },
        label = "Reorder Animation"
    )
    val haptic = LocalHapticFeedback.current

    // The elevation is not applied as a shadow here. It picks the container colour through
    // `surfaceColorAtElevation`, so a dragged or expandable row is shown by a shift in tone.
    Card(
        modifier = Modifier
            .padding(bottom = 10.dp)
            .scale(scale),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(elevation),
            contentColor = MaterialTheme.colorScheme.onSurface
        )
    ) {
        val hapticFeedback = LocalHapticFeedback.current
        val dragHandleModifier =
            if(dragScope != null) {
                with(dragScope) {
                    // Haptic feedback fires both when the drag starts and when it stops.
                    Modifier.draggableHandle(
                        onDragStarted = {
                            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        },
                        onDragStopped = {
                            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                    )
                } // drag handle; without a scope a plain modifier is used
            } else {
                Modifier
            }
        // A click on the row toggles two separate flags. The local `shouldBeVisible` drives the
        // slider animation, and `optionsOpen` is stored on the layer in `data`.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(settingsExpandable) { // Only clickable to expand the settings if they are expandable
                    shouldBeVisible.value = !shouldBeVisible.value
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    // Replacing the list element with a copy is what makes the SnapshotStateList
                    // report the change. Because the copy is built from `layer`, any field that
                    // differs between `layer` and the list entry is overwritten.
                    data[i] = layer.copy(optionsOpen = !layer.optionsOpen)
                }
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The preview only reacts in monochromatic designs. It records this row in the shared
            // edit state and opens the caller's colour dialog. Setting `currentlyEditedLayerIndex`
            // to `i` also disables the sliders of every other row through `allowModifications`.
            Row(
                modifier = Modifier
                    .clickable {
                        if(design.monochromatic) {
                            actionAddOrEdit.value = false
                            currentlyEditedLayer.value = layer
                            currentlyEditedLayerIndex.intValue = i
                            colorSelectDialogOpen.value = true
                        }
                    },
                verticalAlignment = Alignment.Top
            ) {
                Surface {
                    Image(
                        painter = painterResource(layer.image),
                        contentDescription = "Layer preview",
                        modifier = Modifier
                            .width(75.dp)
                            .aspectRatio(ASPECT_RATIO)
                            .checkerboardBackground(
                                12.0f,
                                isSystemInDarkTheme()
                            ),
                        colorFilter = if(design.monochromatic) {
                            // In monochromatic designs the preview is tinted with the layer's
                            // stored colour. Otherwise no filter is applied and the image shows
                            // its own colours.
                            ColorFilter.tint(Color(layer.color))
                        } else {
                            null
                        }
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            // The last row is titled as the background only when it also uses the background
            // image. For example, layer number 3 anywhere else gets the `R.string.layer` text, a
            // space and "3".
            Text(
                if(i == data.size-1
                    && layer.image == Layer.LAYER_BACKGROUND.image
                ) {
                    stringResource(R.string.background)
                } else {
                    stringResource(R.string.layer) + " " + layer.number
                }
            )
            Spacer(Modifier.weight(1f))
            // With three layers and the background locked, row 2 (the last) cannot be removed,
            // while rows 0 and 1 can.
            val removeAllowed = backgroundUnlocked || i != data.size-1
            // The remember is keyed on `i` so that, after a reorder moves this row, the lambda
            // removes the new index and not the one it captured earlier.
            IconButton(
                remember(data, i) {
                    { data.removeAt(i) }
                }, enabled = removeAllowed
            ) {
                ComposableSingletonsLayerRowCardKt.deleteIcon()
            }
            // Tapping this button only gives haptic feedback, and any reordering comes through
            // `dragHandleModifier`. The third argument is `enabled`: with three layers, `i = 2`
            // gives `3 < 3`, which is false, so the last row is disabled unless the background is
            // unlocked.
            IconButton(
                {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                }, modifier = dragHandleModifier, (i+1 < data.size || backgroundUnlocked)
                // Disabling this button doesn't disables the reorderable one
                // Allow the background to not be last if unlocked
                // Used the same for remove
            ) {
                ComposableSingletonsLayerRowCardKt.dragIcon()
            }
        }

        // NONEXISTENT_INDEX marks that no layer is being edited. Then every row's sliders are
        // enabled; during an edit only the row whose index beginEditing recorded stays enabled.
        val allowModifications = currentlyEditedLayerIndex.intValue == Layer.NONEXISTENT_INDEX
                || currentlyEditedLayerIndex.intValue == i

        // The expansion follows `shouldBeVisible`, not `layer.optionsOpen`, so the two can
        // disagree if they are changed separately.
        AnimatedVisibility(shouldBeVisible.value) {
            Column {
                // Scale is offered only when both axes have steps.
                if(stepsX > 0 && stepsY > 0) {
                    // tempEdit only changes the currentlyEditedLayer copy while dragging.
                    // concludeEdit writes into data from layer, so only this one field changes,
                    // then resets the index to NONEXISTENT_INDEX so the other rows unlock. The
                    // three sliders below follow the same pattern.
                    ModificationSlider(
                        icon = R.drawable.zoom,
                        enabled = allowModifications,
                        label = "Scale",
                        stepsInSlider = 0,
                        value = layer.scale,
                        index = i,
                        currentlyEditedLayerIndex = currentlyEditedLayerIndex,
                        beginEditing = {
                            currentlyEditedLayer.value = layer
                            currentlyEditedLayerIndex.intValue = i
                        },
                        tempEdit = remember(
                            currentlyEditedLayer
                        ) {
                            { new ->
                                currentlyEditedLayer.value = currentlyEditedLayer.value.copy(
                                    scale = new
                                )
                            }
                        },
                        concludeEdit = { new ->
                            data[i] = layer.copy(
                                scale = new
                            )
                            currentlyEditedLayerIndex.intValue = Layer.NONEXISTENT_INDEX
                        }
                    )
                }
                if(stepsX > 0) {
                    // This slider is enabled only if the layer is scaled below 1 or the design's
                    // `aspect_ratio` is below `ASPECT_RATIO`, and the row also holds or is free to
                    // take the edit lock. At scale 1 with an equal aspect ratio it is disabled.
                    // When `stepsX` equals `fullscreenSegmentsX`, 0 is passed as the step count
                    // instead of `stepsX`.
                    ModificationSlider(
                        icon = R.drawable.horizontal_align,
                        enabled = (layer.scale < 1f || design.aspect_ratio < ASPECT_RATIO) && allowModifications,
                        label = "Move horizontally",
                        stepsInSlider = if(stepsX != fullscreenSegmentsX) stepsX else 0,
                        value = layer.posX,
                        index = i,
                        currentlyEditedLayerIndex = currentlyEditedLayerIndex,
                        beginEditing = {
                            currentlyEditedLayer.value = layer
                            currentlyEditedLayerIndex.intValue = i
                        },
                        tempEdit = remember(
                            currentlyEditedLayer
                        ) {
                            { new ->
                                currentlyEditedLayer.value = currentlyEditedLayer.value.copy(
                                    posX = new
                                )
                            }
                        },
                        concludeEdit = { new ->
                            data[i] = layer.copy(
                                posX = new
                            )
                            currentlyEditedLayerIndex.intValue = Layer.NONEXISTENT_INDEX
                        }
                    )
                }
                if(stepsY > 0) {
                    // This mirrors the horizontal slider, with the aspect-ratio test reversed. It
                    // is enabled when the design's `aspect_ratio` exceeds `ASPECT_RATIO` or the
                    // layer is scaled below 1. A `stepsY` equal to `fullscreenSegmentsY` likewise
                    // becomes 0 steps.
                    ModificationSlider(
                        icon = R.drawable.vertical_align,
                        enabled = (layer.scale < 1f || design.aspect_ratio > ASPECT_RATIO) && allowModifications,
                        label = "Move vertically",
                        stepsInSlider = if(stepsY != fullscreenSegmentsY) stepsY else 0,
                        value = layer.posY,
                        index = i,
                        currentlyEditedLayerIndex = currentlyEditedLayerIndex,
                        beginEditing = {
                            currentlyEditedLayer.value = layer
                            currentlyEditedLayerIndex.intValue = i
                        },
                        tempEdit = remember(
                            currentlyEditedLayer
                        ) {
                            { new ->
                                currentlyEditedLayer.value = currentlyEditedLayer.value.copy(
                                    posY = new
                                )
                            }
                        },
                        concludeEdit = { new ->
                            data[i] = layer.copy(
                                posY = new
                            )
                            currentlyEditedLayerIndex.intValue = Layer.NONEXISTENT_INDEX
                        }
                    )
                }
                if(stepsX > 0 && stepsY > 0) {
                    // Rotation is unconditional apart from the edit lock, and like scale it needs
                    // both axes to have steps. It is passed 0 steps.
                    ModificationSlider(
                        icon = R.drawable.rotate,
                        enabled = allowModifications,
                        label = "Rotate",
                        stepsInSlider = 0,
                        value = layer.rotation,
                        index = i,
                        currentlyEditedLayerIndex = currentlyEditedLayerIndex,
                        beginEditing = {
                            currentlyEditedLayer.value = layer
                            currentlyEditedLayerIndex.intValue = i
                        },
                        tempEdit = remember(
                            currentlyEditedLayer
                        ) {
                            { new ->
                                currentlyEditedLayer.value = currentlyEditedLayer.value.copy(
                                    rotation = new
                                )
                            }
                        },
                        concludeEdit = { new ->
                            data[i] = layer.copy(
                                rotation = new
                            )
                            currentlyEditedLayerIndex.intValue = Layer.NONEXISTENT_INDEX
                        }
                    )
                }
            }
        }
    }
}
