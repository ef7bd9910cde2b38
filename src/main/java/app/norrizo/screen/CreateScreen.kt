/*
 * Builds the screen for composing a design from layers: it holds the editing state, picks a
 * landscape or portrait layout, and shows a design bottom sheet or a color dialog on top when
 * their flags are set. The layers, the palette, the two dialog flags and the selected design index
 * survive saved-state restore, while the edited layer, the edited index and the add-or-edit flag
 * do not. Every child receives the same holder objects and changes them in place, so the dialogs
 * and the layers list see each other's edits through this shared state.
 */
package app.norrizo.screen

import android.annotation.SuppressLint
import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import app.norrizo.LocalSnackbarHostState
import app.norrizo.dialog.ColorSelectDialog
import app.norrizo.dialog.DesignSelectBottomSheet
import app.norrizo.gui.LandscapeContentCreate
import app.norrizo.gui.LayersList
import app.norrizo.gui.PortraitContent
import app.norrizo.parts.Layer
import app.norrizo.parts.SettingsKeys
import app.norrizo.parts.availableDesigns
import app.norrizo.parts.getBooleanSetting
import app.norrizo.parts.loadTemplate

@SuppressLint("UnrememberedMutableState")
@Composable
fun CreateScreen(navController: NavController, encodingVersion: String?, template: String?) {
    val context = LocalContext.current
    val snackbarHostState = LocalSnackbarHostState.current
    // The scope and snackbar host are only handed to loadTemplate, which runs for the first
    // composition and not when saved layers are restored.
    val coroutineScope = rememberCoroutineScope()

    val symbolSelectDialogOpen = rememberSaveable { mutableStateOf(false) }
    val colorSelectDialogOpen = rememberSaveable { mutableStateOf(false) }
    // Both dismiss handlers reset this to NONEXISTENT_INDEX, its resting value whenever no dialog
    // is open.
    val currentlyEditedLayerIndex = remember { mutableIntStateOf(Layer.NONEXISTENT_INDEX) }
    val actionAddOrEdit = remember { mutableStateOf(true) }

    // Each layer is saved as a list of eight Doubles in constructor order; its Ints and Floats all
    // fit a Double without loss, and optionsOpen becomes 1.0 or -1.0. For example, optionsOpen
    // false saves -1.0 last, and restore reads -1.0 > 0.0 as false.
    val layers = rememberSaveable(
        saver = Saver(
            save = { it.map { listOf(it.number.toDouble(), it.image.toDouble(), it.color.toDouble(), it.posX.toDouble(), it.posY.toDouble(), it.scale.toDouble(), it.rotation.toDouble(), if(it.optionsOpen) 1.0 else -1.0) } },
            restore = { it.map {
                    // These indices must follow the order of the save list above, or every field
                    // shifts.
                    Layer(it[0].toInt(),
                        it[1].toInt(),
                        it[2].toInt(),
                        it[3].toFloat(),
                        it[4].toFloat(),
                        it[5].toFloat(),
                        it[6].toFloat(),
                        it[7] > 0.0)
                }.toMutableStateList() }),
        init = {loadTemplate(encodingVersion, template, coroutineScope, snackbarHostState)}
    )

    // This uses plain remember, like actionAddOrEdit, so it does not come back when saved state is
    // restored, unlike layers and colors.
    val currentlyEditedLayer = remember {
        // The image comes from the first entry of availableDesigns, so that list must not be
        // empty.
        mutableStateOf(
            Layer (
                number = Integer.MAX_VALUE,
                image = availableDesigns[0].image,
                color = Color.White.toArgb(),
                posX = 0.5F,
                posY = 0.5F,
                scale = 1.0F,
                rotation = 0.5F,
                optionsOpen = false)
            )
    }

    // Colors are stored as ARGB Ints and rebuilt with Color(Int); without saved state the palette
    // starts as blue, red, yellow, white in that order.
    val colors = rememberSaveable(saver = Saver(
        save = { it.map { it.toArgb() } },
        restore = { it.map { number -> Color(number) }.toMutableStateList() }
    ), init = { mutableStateListOf(Color.Blue, Color.Red, Color.Yellow, Color.White) })

    val capturingViewBounds = remember { mutableStateOf<Rect?>(null) }
    val fullVersionAvailable = remember { mutableStateOf(false) }
    // With the Unit key, collection starts once when the screen enters composition and is
    // cancelled when it leaves; until the first value arrives the flag stays false.
    LaunchedEffect(Unit) {
        getBooleanSetting(context, SettingsKeys.PRO_VERSION).collect { fullVersionAvailable.value = it }
    }

    // The bottom sheet and LayersList get this same list state, so they share one scroll position.
    val lazyListState = rememberLazyListState()

    val sheetState = rememberModalBottomSheetState()
    // Zmienna potrzebna do wyświetlania aktualnie
    // wybranej ikony w BottomSheet do wyboru symboli
    val selectedIndex = rememberSaveable { mutableIntStateOf(0)

    }

    if (symbolSelectDialogOpen.value) {
        // Keyed on the holder, the lambda is rebuilt only if a different holder appears; it closes
        // the sheet and clears the edited index.
        val onDismiss = remember(symbolSelectDialogOpen) {
            {
                symbolSelectDialogOpen.value = false
                currentlyEditedLayerIndex.intValue = Layer.NONEXISTENT_INDEX
            }
        }
        DesignSelectBottomSheet(
            navController,
            currentlyEditedLayer,
            currentlyEditedLayerIndex,
            colorSelectDialogOpen,
            symbolSelectDialogOpen,
            layers,
            selectedIndex,
            lazyListState,
            onDismiss
        )
    }

    // This check is independent of the one above, so both dialogs compose together when both flags
    // are true.
    if (colorSelectDialogOpen.value) {
        val onDismiss = remember(colorSelectDialogOpen) {
            {
                colorSelectDialogOpen.value = false
                currentlyEditedLayerIndex.intValue = Layer.NONEXISTENT_INDEX
            }
        }
        ColorSelectDialog(
            layers,
            sheetState,
            currentlyEditedLayer,
            currentlyEditedLayerIndex,
            actionAddOrEdit,
            symbolSelectDialogOpen,
            colors,
            onDismiss
        )
    }

    val configuration = LocalConfiguration.current

    Box(
        modifier = Modifier.fillMaxSize()
    ) {

        // Any orientation other than landscape, including square or undefined, falls to the
        // portrait layout.
        when(configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> LandscapeContentCreate(
                layers,
                navController,
                actionAddOrEdit,
                currentlyEditedLayer,
                currentlyEditedLayerIndex,
                symbolSelectDialogOpen,
                capturingViewBounds,
                fullVersionAvailable,
                {   // content
                    // Both layouts get an identical LayersList as their content, so any change to
                    // its arguments must be made in both places.
                    LayersList(layers,
                        currentlyEditedLayerIndex,
                        currentlyEditedLayer,
                        colorSelectDialogOpen,
                        actionAddOrEdit,
                        lazyListState) }
            )
            else -> PortraitContent(
                layers,
                navController,
                actionAddOrEdit,
                currentlyEditedLayer,
                currentlyEditedLayerIndex,
                symbolSelectDialogOpen,
                capturingViewBounds,
                fullVersionAvailable,
                {   // content
                    LayersList(layers,
                        currentlyEditedLayerIndex,
                        currentlyEditedLayer,
                        colorSelectDialogOpen,
                        actionAddOrEdit,
                        lazyListState) }
            )
        }

    }
}
