/*
 * Shows every entry of availableDesigns as a tile in an adaptive grid inside a modal bottom sheet,
 * and turns a tap into either a new layer or a trip to the PRO screen. Each tile's lock is read
 * from a boolean settings flow keyed by the design's product, so a tile unlocks once that setting
 * turns true. An unlocked tap updates the shared selectedIndex and hands the design with the
 * shared layer state to chooseDesign. It then scrolls the layer list back to its first row and
 * closes the sheet, unless chooseDesign opened the colour sheet.
 */
package app.norrizo.dialog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.norrizo.Screen
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.parts.Layer
import app.norrizo.parts.availableDesigns
import app.norrizo.parts.chooseDesign
import app.norrizo.parts.getBooleanSetting
import kotlinx.coroutines.launch

/**
 * The sheet of every design. A pick adds its layer on top through chooseDesign; a monochromatic
 * design keeps the sheet open under the colour sheet, whose dismissal closes both. A design whose
 * product key is not set true in the settings is locked and leads to the PRO screen.
 */
@Composable
fun DesignSelectBottomSheet(
    navController: NavController,
    currentlyEditedLayer: MutableState<Layer>,
    currentlyEditedLayerIndex: MutableIntState,
    colorSelectDialogOpen: MutableState<Boolean>,
    symbolSelectDialogOpen: MutableState<Boolean>,
    layers: SnapshotStateList<Layer>,
    selectedIndex: MutableIntState,
    lazyListState: LazyListState,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // Taps do not run in a coroutine, so this scope launches the suspending scrollToItem; it
    // belongs to this composition and is cancelled when the sheet leaves it.
    val scope = rememberCoroutineScope()
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Fits as many columns as leave each at least 90 dp. For example, a 400 dp wide sheet less
        // 20 dp of padding leaves 380 dp, which gives four columns.
        LazyVerticalGrid(columns = GridCells.Adaptive(90.dp), modifier = Modifier.padding(10.dp)) {
            itemsIndexed(availableDesigns) { index, design ->
                val locked = design.product?.let {
                    // A design with no product is never locked. collectAsState starts at false, so
                    // a paid design shows as locked until the setting's first value arrives.
                    !getBooleanSetting(context, it).collectAsState(false).value
                } ?: false
                Box(contentAlignment = Alignment.Center) {
                    // The tile at selectedIndex gets a 3 dp border and the others 1 dp; locked
                    // tiles are drawn at 40 % opacity.
                    Image(
                        painterResource(design.image),
                        contentDescription = "Design $index",
                        modifier = Modifier
                            .padding(5.dp)
                            .aspectRatio(ASPECT_RATIO)
                            .border(
                                BorderStroke(
                                    if (index == selectedIndex.intValue) 3.dp else 1.dp,
                                    MaterialTheme.colorScheme.primary
                                )
                            )
                            .alpha(if (locked) 0.4f else 1f)
                            .clickable {
                                if (locked) {
                                    onDismiss()
                                    navController.navigate(Screen.PRO.route)
                                } else {
                                    selectedIndex.intValue = index
                                    // For a monochromatic design chooseDesign may set
                                    // colourSelectDialogOpen, so the check two lines down must run
                                    // after this call.
                                    chooseDesign(design, currentlyEditedLayerIndex, currentlyEditedLayer, layers, colorSelectDialogOpen)
                                    // The new layer goes on top, so the list scrolls to its first
                                    // item to show it.
                                    scope.launch { lazyListState.scrollToItem(0) }
                                    if (!colorSelectDialogOpen.value) onDismiss()
                                }
                            },
                        colorFilter = if (design.monochromatic) {
                            // Monochromatic designs are tinted with onSurface, so their single
                            // colour stands out from the sheet in both light and dark themes.
                            ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
                        } else null
                    )
                    // The Box centres the lock icon on the dimmed tile.
                    if (locked) Icon(Icons.Filled.Lock, contentDescription = "Locked")
                }
            }
        }
    }
}
