/*
 * Builds the animation screen: it loads a flag bitmap from a Uri, shows an animated preview with
 * wave controls, and lets the user render the result as a GIF. AnimateScreen owns all the state as
 * hoisted MutableState holders and passes the same instances to the preview, the controls and the
 * export dialog, so a slider change reaches each of them on the next recomposition. Image loading
 * runs on the IO dispatcher, and the isImageLoaded flag chooses between a spinner and the content.
 * The two layout functions differ only in placing preview and controls stacked or side by side.
 */
package app.norrizo.screen

import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.norrizo.LocalSnackbarHostState
import app.norrizo.R
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.constants.GIFFrameratesAvailable
import app.norrizo.constants.GIFWidthsAvailable
import app.norrizo.dialog.ExportGifDialog
import app.norrizo.parts.ExportResult
import app.norrizo.parts.calculateGifDuration
import app.norrizo.parts.calculateGifFrames
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnimateScreen(uri: Uri?) {
    val context = LocalContext.current
    val snackbarHostState = LocalSnackbarHostState.current
    val coroutineScope = rememberCoroutineScope()
    val flagBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val isImageLoaded = remember { mutableStateOf(false) }
    // Keyed on Unit, this effect runs once each time the screen enters composition and loads the
    // Uri it was opened with; that Uri may be null and is passed on as it is.
    LaunchedEffect(Unit) {
        coroutineScope.launch(Dispatchers.IO) {
            LoadImageAction(context, uri, flagBitmap, snackbarHostState, isImageLoaded).run()
        }
    }
    // rememberSaveable keeps the wave settings across activity recreation, such as rotation. The
    // starting values 0.9, 0.5 and 0.5 sit inside the Slider default range of 0 to 1.
    val amplitude = rememberSaveable { mutableFloatStateOf(0.9f) }
    val wavenumber = rememberSaveable { mutableFloatStateOf(0.5f) }
    val velocity = rememberSaveable { mutableFloatStateOf(0.5f) }
    val clothTexture = rememberSaveable { mutableStateOf(false) }
    val smoothAnimation = rememberSaveable { mutableStateOf(false) }
    // The latest export outcome is held only in memory; each new value restarts the snackbar
    // effect further down.
    val exportedMedia = remember { mutableStateOf<ExportResult?>(null) }

    // Both selections store list indexes, not values. The framerate starts at the third entry from
    // the end, so GIFFrameratesAvailable needs at least three entries; with five it starts at
    // index 2. Plain remember means these indexes return to their defaults when the activity is
    // recreated.
    val selectedFramerate = remember { mutableIntStateOf(GIFFrameratesAvailable.size - 3) }
    val selectedWidth = remember { mutableIntStateOf(0) }

    // PickVisualMedia hands back null when the user cancels, and in that case nothing changes.
    val pickMedia = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // Clearing the flag first brings the spinner back over the old preview while the new
            // image decodes.
            isImageLoaded.value = false
            // The decode runs off the main thread; a failure keeps the current bitmap and shows a
            // snackbar.
            coroutineScope.launch(Dispatchers.IO) {
                LoadImageAction(context, uri, flagBitmap, snackbarHostState, isImageLoaded).run()
            }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AnimateScreenTitle() },
                actions = {
                    with(TopAppBarActions(coroutineScope, pickMedia)) { invoke() }
                }
            )
        }
    ) { innerPadding ->
        val showExportGifDialog = remember {
            // This flag lives inside the Scaffold content; the Render button in AnimateControls
            // sets it and the dialog's dismiss callback clears it.
            mutableStateOf(false)
        }
        // The dialog composes only while a bitmap exists, which lets flagBitmap.value!! be read.
        // The current slider values, the framerate taken from its index and a size built from the
        // selected width are passed in.
        if (showExportGifDialog.value && flagBitmap.value != null) {
            ExportGifDialog(
                Modifier,
                flagBitmap.value!!,
                amplitude.floatValue,
                wavenumber.floatValue,
                velocity.floatValue,
                GIFFrameratesAvailable[selectedFramerate.intValue],
                // height follows a 3:2 aspect ratio
                Size(GIFWidthsAvailable[selectedWidth.intValue], (GIFWidthsAvailable[selectedWidth.intValue] / ASPECT_RATIO).toInt()),
                clothTexture.value,
                {
                    // Storing the result changes the key of the LaunchedEffect below, which then
                    // reports it.
                    exportedMedia.value = it
                },
                {
                    showExportGifDialog.value = false
                }
            )
        }
        // Keyed on the result, so the effect also runs once with null on first composition. A new
        // result cancels a run still in progress and starts a fresh one; the holder itself is
        // passed so the snackbar code can read or reset it.
        LaunchedEffect(exportedMedia.value) {
            ExportResultSnackbar(exportedMedia, snackbarHostState, context).run()
        }
        val configuration = LocalConfiguration.current
        Box(Modifier.padding(innerPadding).fillMaxSize(), contentAlignment = Alignment.Center) {
            // The loading view fades in and out with isImageLoaded, while the content below
            // appears at once with a plain if.
            AnimatedVisibility(
                visible = !isImageLoaded.value,
                content = {
                    Box(modifier = Modifier.fillMaxSize(),Alignment.Center) {
                        val infiniteTransition = rememberInfiniteTransition(label = "")
                        // An extra full turn every 1000 ms is layered over the indeterminate
                        // indicator's own motion; infiniteRepeatable restarts from 0 after each
                        // turn.
                        val animatedRotationAngle by infiniteTransition.animateFloat(
                            initialValue = 0f,
                            targetValue = 360f,
                            animationSpec = infiniteRepeatable(tween(1000)),
                            label = ""
                        )
                        CircularProgressIndicator(modifier = Modifier
                            .rotate(animatedRotationAngle)
                            .size(100.dp)
                        )
                    }
                }
            )
            if (isImageLoaded.value) {
                // The orientation is read from LocalConfiguration, so a rotation recomposes into
                // the other layout with the same state holders.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LandscapeContentAnimate(flagBitmap.value, {
                        // FlagAnimationContent is built from the shared holders and then called as
                        // a composable. It also receives the framerate index and the
                        // smooth-animation flag.
                        FlagAnimationContent(flagBitmap,amplitude,wavenumber,velocity,clothTexture,selectedFramerate,smoothAnimation)()
                    }, {
                        // The controls lambda has a ColumnScope receiver, so AnimateControls can
                        // use weight inside the Column that each layout supplies.
                        AnimateControls(amplitude,wavenumber,velocity,clothTexture,smoothAnimation,selectedWidth,selectedFramerate,showExportGifDialog)
                    })
                } else {
                    PortraitContentAnimate(flagBitmap.value, {
                        FlagAnimationContent(flagBitmap,amplitude,wavenumber,velocity,clothTexture,selectedFramerate,smoothAnimation)()
                    }, {
                        AnimateControls(amplitude,wavenumber,velocity,clothTexture,smoothAnimation,selectedWidth,selectedFramerate,showExportGifDialog)
                    })
                }
            }
        }
    }
}

@Composable
fun PortraitContentAnimate(bitmap: Bitmap?, preview: @Composable () -> Unit, controls: @Composable ColumnScope.() -> Unit) {
    // Preview and controls each take half the height through equal weights. When the bitmap is
    // null, a centred icon and prompt appear instead.
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        if (bitmap != null) {
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                preview()
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                controls()
            }
        } else {
            Icon(painter = painterResource(R.drawable.animation), "GIF Icon", modifier = Modifier.size(48.dp))
            Text("Create a flag first")
        }
    }
}

@Composable
fun LandscapeContentAnimate(bitmap: Bitmap?, preview: @Composable () -> Unit, controls: @Composable ColumnScope.() -> Unit) {
    // Mirrors PortraitContentAnimate with a Row, so the preview fills the left half and the
    // controls the right half.
    Row(
        Modifier.fillMaxSize(),
        Arrangement.Center,
        Alignment.CenterVertically
    ) {
        if (bitmap != null) {
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center
            ) {
                preview()
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                controls()
            }
        } else {
            Icon(painter = painterResource(R.drawable.animation), "GIF Icon", modifier = Modifier.size(48.dp))
            Text("Create a flag first")
        }
    }
}

@Composable
fun ColumnScope.AnimateControls(amplitude: MutableFloatState, wavenumber: MutableFloatState, velocity: MutableFloatState, clothTexture: MutableState<Boolean>, smoothAnimation: MutableState<Boolean>, selectedWidth: MutableIntState, selectedFramerate: MutableIntState, gifExportDialogState: MutableState<Boolean>) {
    // The weighted, scrollable column takes the space left over in the parent, so the button row
    // added after it stays visible at the bottom however many controls there are.
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
    ) {
        Row(
            modifier = Modifier.padding(end = 10.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.a),
                contentDescription = "Amplitude",
                modifier = Modifier.padding(end = 10.dp)
            )
            // Each slider writes straight into the shared holder, so the preview and any later
            // export use the new value without further wiring.
            Slider(
                value = amplitude.floatValue,
                onValueChange = {
                    amplitude.floatValue = it
                },
            )
        }
        Row(
            modifier = Modifier.padding(end = 10.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.lambda),
                contentDescription = "Frequency",
                modifier = Modifier.padding(end = 10.dp)
            )
            Slider(
                value = wavenumber.floatValue,
                onValueChange = {
                    wavenumber.floatValue = it
                },
            )
        }
        Row(
            modifier = Modifier.padding(end = 10.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.v),
                contentDescription = "Velocity",
                modifier = Modifier.padding(end = 10.dp)
            )
            Slider(
                value = velocity.floatValue,
                onValueChange = {
                    velocity.floatValue = it
                },
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Checkbox(
                checked = clothTexture.value,
                onCheckedChange = {
                    clothTexture.value = it
                }
            )
            Text("Cloth texture")
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Checkbox(
                checked = smoothAnimation.value,
                onCheckedChange = {
                    smoothAnimation.value = it
                }
            )
            Text("Preview at chosen framerate")
        }
    }
    // Menu open flags are local to the controls and reset whenever the controls leave composition.
    val isResolutionDropDownExpanded = remember {
        mutableStateOf(false)
    }
    val isFramerateDropDownExpanded = remember {
        mutableStateOf(false)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        FloatingActionButton(
            onClick = {
                isResolutionDropDownExpanded.value = true
            }
        ) {
            Text(GIFWidthsAvailable[selectedWidth.intValue].toString())
        }
        DropdownMenu(expanded = isResolutionDropDownExpanded.value, onDismissRequest = {
            isResolutionDropDownExpanded.value = false
        }) {
            // Picking an entry stores its index and closes the menu; the button label reads the
            // list again at that index.
            GIFWidthsAvailable.forEachIndexed { index, resolutionOption ->
                DropdownMenuItem(
                    text = {
                        Text(
                            "$resolutionOption"
                        )
                    },
                    onClick = {
                        isResolutionDropDownExpanded.value = false
                        selectedWidth.intValue = index
                    })
            }

        }
        Spacer(modifier = Modifier.width(10.dp))
        FloatingActionButton(
            onClick = {
                isFramerateDropDownExpanded.value = true
            }
        ) {
            Text(GIFFrameratesAvailable[selectedFramerate.intValue].toString())
        }
        DropdownMenu(expanded = isFramerateDropDownExpanded.value, onDismissRequest = {
            isFramerateDropDownExpanded.value = false
        }) {
            // Works like the width menu. The stored index is also what AnimateScreen uses to pick
            // the dialog's framerate and what sets the initial selection.
            GIFFrameratesAvailable.forEachIndexed { index, framerateOption ->
                DropdownMenuItem(
                    text = {
                        Text(
                            "$framerateOption"
                        )
                    },
                    onClick = {
                        isFramerateDropDownExpanded.value = false
                        selectedFramerate.intValue = index
                    })
            }

        }
        Spacer(modifier = Modifier.width(10.dp))
        // The frame count is recomputed only when the velocity or the framerate index changes. The
        // duration derived from velocity and the chosen framerate together give the count.
        val frames = remember(velocity.floatValue, selectedFramerate.intValue) {
            calculateGifFrames(
                calculateGifDuration(velocity.floatValue), GIFFrameratesAvailable[selectedFramerate.intValue]
            )
        }
        // The button only raises the dialog flag; AnimateScreen still shows the dialog only while
        // a bitmap is loaded.
        ExtendedFloatingActionButton(
            onClick = {
                gifExportDialogState.value = true
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A count of 0 or 1 reads "Render still"; a count of 24 reads "Render 24 frames".
                Text("Render ${
                    if (frames <= 1) {
                        "still"
                    } else {
                        "$frames frames"
                    }
                }")
                Spacer(modifier = Modifier.width(10.dp))
                Icon(
                    painter = painterResource(R.drawable.gif),
                    contentDescription = stringResource(R.string.gif)
                )
            }
        }
    }
}

@Composable
fun AnimateScreenTitle() {
    // The title text comes from a string resource, so it follows the device locale.
    Text(stringResource(R.string.animate))
}
