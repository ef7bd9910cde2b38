/*
 * Creates a layer from the chosen design's image, puts it at the front of the shared layer list as
 * the edited layer, and opens the color dialog only for monochromatic designs.
 */
package app.norrizo.parts

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

fun chooseDesign(
	design: Design,
	currentlyEditedLayerIndex: MutableIntState,
	currentlyEditedLayer: MutableState<Layer>,
	layers: SnapshotStateList<Layer>,
	colorSelectDialogOpen: MutableState<Boolean>,
) {
	currentlyEditedLayerIndex.intValue = 0
	val list = layers.toList().map { it.number }
	// lowest layer number not yet in use
	var number: Int = 0
	for (i in 0..Int.MAX_VALUE) {
		// number equals i on each pass, so with numbers 0, 1, 3 it stops at 2.
		if (list.contains(i)) number++ else break
	}
	currentlyEditedLayer.value = Layer(number, design.image, Color.White.toArgb(), 0.5f, 0.5f, 1f, 0.5f, false)
	// Front insertion matches the edited index of 0 set above.
	layers.add(0, currentlyEditedLayer.value)
	if (design.monochromatic) {
		colorSelectDialogOpen.value = true
	} else {
		currentlyEditedLayerIndex.intValue = -8
	}

}
