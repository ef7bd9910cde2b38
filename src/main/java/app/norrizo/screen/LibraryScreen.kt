/*
 * Builds the library screen, a top bar with a tab row over a body that slides between the saved,
 * exported and animated flag tabs. Two effects start loading when the screen enters composition:
 * one passes the pictures directory and the exported and animated lists to loadLibraryImages, and
 * the other passes the editable flags directory and the saved list to loadSavedFlags. The lists,
 * the dialog-open flag and the dialog index go both to the tab body and to LibraryDialog, which
 * gets the list that matches the current tab. LibraryTabList shows the saved flags in a lazy list,
 * or a message from the caller when there are none.
 */
package app.norrizo.screen

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavController

import app.norrizo.LocalSnackbarHostState
import app.norrizo.R
import app.norrizo.constants.LibraryTab
import app.norrizo.dialog.LibraryDialog
import app.norrizo.parts.getEditableFlagsDirectory
import app.norrizo.parts.getPicturesDirectory

import sh.calvin.reorderable.rememberReorderableLazyListState

import java.io.File

import kotlinx.coroutines.launch

/**
 * The library screen, showing the saved, exported and animated flags in separate tabs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(navController: NavController) {
    // files and animatedFiles are plain ArrayLists kept by rememberSaveable, not snapshot state,
    // so changing their contents does not recompose anything by itself.
    val files = rememberSaveable { arrayListOf<File>() }
    val animatedFiles = rememberSaveable { arrayListOf<File>() }
    // A snapshot state list, so LibraryTabList recomposes and switches between list and empty
    // message as entries are added or removed.
    val savedFlags = remember { mutableStateListOf<File>() }
    val context = LocalContext.current
    val snackbarHostState = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    val libraryDialogOpen = remember { mutableStateOf(false) }
    val imageOnDialogIndex = remember { mutableStateOf<Int?>(null) }
    // Starts true only when files is empty; if three restored files are already present, loading
    // starts as false.
    val isLoadingExportedFiles = rememberSaveable { mutableStateOf(files.isEmpty()) }

    // Keyed on Unit, so this runs once for as long as the screen stays in composition; the work is
    // launched in the screen's scope rather than run in the effect's own coroutine.
    LaunchedEffect(key1 = Unit) {
        val flagDirectory = getPicturesDirectory(context)
        val tempFiles = arrayListOf<File>()
        val tempAnimatedFiles = arrayListOf<File>()
        scope.launch {
            loadLibraryImages(
                flagDirectory,
                tempFiles,
                files,
                animatedFiles,
                tempAnimatedFiles,
                isLoadingExportedFiles
            )
        }
    }
    // Saved flags load on their own, separately from the exported images, so neither waits for the
    // other.
    LaunchedEffect(key1 = Unit) {
        val directory = getEditableFlagsDirectory(context)
        val tempFileNames = arrayListOf<File>()
        scope.launch {
            loadSavedFlags(directory, tempFileNames, savedFlags)
        }
    }
    // The order here fixes the tab indices: 0 is SAVED, 1 is EXPORTED and 2 is ANIMATED, and
    // selectedTab indexes into this list.
    val categories = listOf(
        LibraryTab.SAVED,
        LibraryTab.EXPORTED,
        LibraryTab.ANIMATED,
    )
    // Both start at 1, so the screen opens on the EXPORTED tab; LibraryTabs receives both values,
    // and the transition below compares them to pick the slide direction.
    val selectedTab = remember { mutableStateOf(1) }
    val previousSelectedTab = remember { mutableStateOf(1) }

    Scaffold(
        topBar = {
            Column {
                TopAppBar(
                    title = {
                        Text(stringResource(R.string.library))
                    },
                )

                PrimaryTabRow(
                    selectedTabIndex = selectedTab.value,
                    tabs = {
                        LibraryTabs(
                            categories,
                            selectedTab,
                            previousSelectedTab
                        )
                    },
                )
            }
        },
        content = { innerPadding ->
            if (libraryDialogOpen.value) {
                // The dialog shares imageOnDialogIndex and files with the tab body and clears
                // libraryDialogOpen when it closes.
                LibraryDialog(
                    navController,
                    imageOnDialogIndex,
                    if (categories[selectedTab.value] == LibraryTab.ANIMATED) animatedFiles else files,
                    onClose = {
                        libraryDialogOpen.value = false
                    }
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Switching the tab changes this category, which is what makes AnimatedContent run
                // a transition.
                val targetState = categories[selectedTab.value]
                // Moving to a higher index slides the new tab in from the right and the old one
                // out to the left. For example, going from 1 to 2 enters at full width and exits
                // at minus full width, while going from 1 to 0 mirrors this.
                AnimatedContent(
                    targetState = targetState,
                    transitionSpec = {
                        if (selectedTab.value > previousSelectedTab.value) {
                            (slideInHorizontally(
                                animationSpec = tween(),
                                initialOffsetX = { it }
                            ) togetherWith slideOutHorizontally(
                                animationSpec = tween(),
                                targetOffsetX = { -it }
                            ))
                        } else {
                            (slideInHorizontally(
                                animationSpec = tween(),
                                initialOffsetX = { -it }
                            ) togetherWith slideOutHorizontally(
                                animationSpec = tween(),
                                targetOffsetX = { it }
                            ))
                        }
                    },
                    label = "Animated tabs"
                ) { tab ->
                    // The body is built anew once loading ends and after the dialog closes, so the grids
                    // show the lists as they are then.
                    key(isLoadingExportedFiles.value, libraryDialogOpen.value) {
                        // Receives every list plus the dialog state, so an item tapped in the body
                        // can set imageOnDialogIndex and open the dialog.
                        LibraryTabContent(
                            tab,
                            savedFlags,
                            navController,
                            files,
                            libraryDialogOpen,
                            imageOnDialogIndex,
                            animatedFiles
                        )
                    }
                }
            }
        }
    )
}

/**
 * Chooses between the saved flag list and messageIfEmpty, animating the change whenever savedFlags
 * goes from empty to non-empty or back.
 */
@Composable
internal fun LibraryTabList(
    modifier: Modifier = Modifier,
    savedFlags: SnapshotStateList<File>,
    navController: NavController,
    messageIfEmpty: @Composable () -> Unit
) {
    // scope, context and snackbarHostState are created once here and handed to every item instead
    // of each item looking them up.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val snackbarHostState = LocalSnackbarHostState.current
    AnimatedContent(
        targetState = savedFlags.count() > 0,
        modifier = modifier
    ) { targetValue ->
        if (targetValue) {
            // Remembered inside the non-empty branch, so the scroll position starts over each time
            // the list comes back after being empty.
            val lazyListState = rememberLazyListState()
            // The reorderable state wraps the same lazy list state the LazyColumn uses, and each
            // item receives it.
            val reorderableLazyListState = rememberReorderableLazyListState(
                lazyListState
            ) { _, _ -> }
            LazyColumn(modifier = Modifier.fillMaxSize(), state = lazyListState) {
                // Items are addressed by index over the live list, and each item also gets the
                // whole list so it can read or change its entry.
                items(savedFlags.size) { index ->
                    LibraryItemContent(
                        index,
                        savedFlags,
                        reorderableLazyListState,
                        context,
                        scope,
                        snackbarHostState,
                        navController
                    )
                }
            }
        } else {
            // Shown only when savedFlags has no entries.
            messageIfEmpty()
        }
    }
}
