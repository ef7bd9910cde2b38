/*
 * Shows a bottom sheet for picking a layer's color, with a column of recent-color swatches, an HSV
 * wheel and a brightness slider that all share one picker controller. Each pick is copied into
 * currentlyEditedLayer at once, while the layers list is written only when the sheet is dismissed.
 * On dismissal the edited layer goes back into layers at currentlyEditedLayerIndex, the symbol
 * dialog flag is cleared and the recent-color list is updated, all before onClose runs.
 */
package app.norrizo.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.norrizo.R
import app.norrizo.parts.Layer
import app.norrizo.parts.Rotate90

import com.github.skydoves.colorpicker.compose.BrightnessSlider
import com.github.skydoves.colorpicker.compose.HsvColorPicker
import com.github.skydoves.colorpicker.compose.rememberColorPickerController

/**
 * The lists and states passed in are changed in place. addNew and the index only decide which
 * color the wheel and slider start from.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColorSelectDialog(
    layers: SnapshotStateList<Layer>,
    colorSelectSheetState: SheetState,
    currentlyEditedLayer: MutableState<Layer>,
    currentlyEditedLayerIndex: MutableIntState,
    addNew: MutableState<Boolean>,

    symbolSelectDialogOpen: MutableState<Boolean>,
    recentColors: SnapshotStateList<Color>,

    onClose: () -> Unit
) {
    // The wheel, the slider and the swatch clicks all drive this one controller, so picking a
    // swatch also moves the wheel. On dismissal its selectedColor is the value added to the recent
    // colors.
    val controller = rememberColorPickerController()

    ModalBottomSheet(
        onDismissRequest = {
            if (currentlyEditedLayerIndex.intValue >= 0) {
                // A negative index means the edited layer has no slot in layers, so nothing is
                // written back here.
                layers[currentlyEditedLayerIndex.intValue] =
                    currentlyEditedLayer.value
            }

            symbolSelectDialogOpen.value = false
            // Move an already known color to the end of the recent colors, otherwise append the selected one
            var needsToBeAdded = true
            recentColors.toList().withIndex().forEach { (index, recentColor) ->
                if (recentColor.toArgb() == currentlyEditedLayer.value.color) {
                    // The loop walks a toList copy, so the live list can change while it runs. A
                    // match moves to the end, the newest position; for example, [White, Red, Blue]
                    // with the layer in Red becomes [White, Blue, Red].
                    recentColors.removeAt(index)
                    recentColors.add(recentColor)
                    needsToBeAdded = false
                }
            }

            if (needsToBeAdded) {
                // This adds the controller's selected color, not the layer's stored ARGB value.
                recentColors.add(controller.selectedColor.value)
            }

            // Keep at most 10 recent colors, with white always available
            val size = recentColors.size
            if(size > 10) {
               // The oldest entries sit at the front and are dropped first. With 12 entries,
               // indices 0 and 1 go, which leaves 10. If White was among the dropped entries it is
               // put back at the front, so the list can hold 11.
               recentColors.removeRange(0, size - 10)
                if(!recentColors.contains(Color.White)) {
                    recentColors.add(0, Color.White)
                }
            }

            onClose()
        },
        sheetState = colorSelectSheetState,
    ) {
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 20.dp)) {
            Column(
                modifier = Modifier.height(280.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // The swatch column takes 1 of the row's 6 weight parts and scrolls inside
                    // 250dp when there are many swatches.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .height(250.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The list is shown reversed so the newest color, the one at the end of
                        // the list, appears at the top.
                        for (color in recentColors.reversed()) {
                            Image(
                                painter = painterResource(id = R.drawable.circle),
                                modifier = Modifier
                                    .size(35.dp)
                                    .clickable {
                                        // Moves the wheel to the swatch color and also sets the
                                        // layer color directly from the swatch.
                                        controller.selectByColor(color, false)
                                        currentlyEditedLayer.value = currentlyEditedLayer.value.copy(
                                            color = color.toArgb()
                                        )

                                    },
                                contentDescription = null, colorFilter = ColorFilter.tint(color)
                            )
                            Spacer(Modifier.height(2.dp))
                        }

                    }


                    // When editing an existing layer, the wheel starts from that layer's stored
                    // color. For a new layer, or a negative index, it starts from black.
                    val color = (if (!addNew.value && currentlyEditedLayerIndex.intValue >= 0) {
                        Color(layers[currentlyEditedLayerIndex.intValue].color)
                    } else {
                        Color.Black
                    })
                    HsvColorPicker(
                        modifier = Modifier
                            .weight(4f)
                            .height(260.dp)
                            .padding(10.dp),
                        controller = controller,
                        onColorChanged = {
                            currentlyEditedLayer.value = currentlyEditedLayer.value.copy(
                                color = it.color.toArgb()
                            )
                        },
                        initialColor = color
                    )

                    // The slider uses the same controller as the wheel. In the new or no-index
                    // case its starting color falls back to light gray (230, 230, 230) rather than
                    // black.
                    Rotate90(modifier = Modifier.weight(1f)) {
                        BrightnessSlider(
                            Modifier
                                .fillMaxWidth()
                                .padding(10.dp)
                                .height(35.dp),
                            controller = controller,
                            initialColor = (if (!addNew.value && currentlyEditedLayerIndex.intValue >= 0) {
                                Color(layers[currentlyEditedLayerIndex.intValue].color)
                            } else {
                                Color(230, 230, 230)
                            })
                        )
                    }
                }
            }


        }
    }

}
