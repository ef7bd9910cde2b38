/*
 * Builds one lazy-list item for the saved file at index. It loads that file's template pair and
 * bitmap, works out whether the template is complete, and wraps the card in a ReorderableItem
 * keyed by the file. Loaded values are remembered per File, so they survive recomposition while
 * the same file stays at this index.
 */
package app.norrizo.screen

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.asImageBitmap
import androidx.navigation.NavController
import app.norrizo.parts.loadEditableFlag
import java.io.File
import kotlinx.coroutines.CoroutineScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

@Composable
fun LazyItemScope.LibraryItemContent(
    index: Int,
    savedFlags: SnapshotStateList<File>,
    reorderableLazyListState: ReorderableLazyListState,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    navController: NavController
) {
    // Reading the snapshot list here makes this item recompose when the entry at index changes.
    val savedFlag = savedFlags[index]
    // Loads once for each file that comes to stand at this index.
    val (flagTemplate, flagBitmap) = remember(savedFlag) {
        loadEditableFlag(
            context, savedFlag, scope, snackbarHostState
        )
    }
    // This is keyed on the same file as the load, so it resets together with the template. It is
    // true only when both parts are non-null; for example, (x, null) gives false, which disables
    // both sharing and the card click.
    val templateNotNull = remember(savedFlag) {
        mutableStateOf(
            flagTemplate.first != null && flagTemplate.second != null
        )
    }
    // The conversion is not remembered and runs on each recomposition. A null bitmap stays null,
    // so the card shows no preview.
    val imageBitmap = flagBitmap?.asImageBitmap()
    // Keying by the File lets the reorder state track the item by its file rather than by its
    // position.
    ReorderableItem(
        reorderableLazyListState, key = savedFlag
    ) { isDragging: Boolean ->
        ReorderableItemContent(
            isDragging,
            templateNotNull,
            navController,
            flagTemplate,
            imageBitmap,
            savedFlag,
            context,
            scope,
            savedFlags,
            index
        )
    }
}
