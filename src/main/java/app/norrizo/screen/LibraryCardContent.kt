/*
 * Draws the body of one library card as a single row holding an optional preview image, the saved
 * file's name, a share button and a delete button. The share button builds a link from both parts
 * of flagTemplate and is enabled only while templateNotNull holds true. The delete button starts
 * deleteSavedFlag on the caller's scope and drops the entry at index from savedFlags. The row
 * holds no state of its own and reads everything from its caller.
 */
package app.norrizo.screen

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.norrizo.gui.ComposableSingletonsCreateScreenControlsKt
import app.norrizo.gui.ComposableSingletonsLayerRowCardKt
import app.norrizo.parts.shareUrl
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ColumnScope.LibraryCardContent(
    imageBitmap: ImageBitmap?,
    savedFlag: File,
    templateNotNull: MutableState<Boolean>,
    context: Context,
    flagTemplate: Pair<String?, String?>,
    scope: CoroutineScope,
    savedFlags: SnapshotStateList<File>,
    index: Int
) {
    Row(modifier = Modifier
        .padding(10.dp)
        .fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // When no bitmap is loaded, the preview and its spacer are both left out, so the name
        // starts at the card's left edge.
        if (imageBitmap != null) {
            Surface() {
                PreviewImage(imageBitmap)
            }
            Spacer(modifier = Modifier.width(10.dp))
        }
        // weight(1f) gives the name whatever width the two buttons leave, and names longer than
        // two lines end in an ellipsis.
        Text(
            savedFlag.name,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
            maxLines = 2,
            modifier = Modifier.weight(1f)
        )
        // The link inserts both template parts as they stand. LibraryItemContent sets
        // templateNotNull true only when both parts are non-null.
        IconButton(
            onClick = {
                val url =
                    "https://vexillo.example/flag/${flagTemplate.first}/${flagTemplate.second}"
                shareUrl(context, url)
            },
            enabled = templateNotNull.value
        ) { ComposableSingletonsCreateScreenControlsKt.shareIcon() }
        IconButton(
            onClick = {
                scope.launch {
                    // launch returns at once, so the list entry below is removed without waiting
                    // for the file deletion to finish.
                    deleteSavedFlag(savedFlag)
                }
                if (savedFlags.size > index) {
                    // The size check skips removal when index no longer fits the list. For
                    // example, index 3 in a list of size 3 removes nothing.
                    savedFlags.removeAt(index)
                }
            }
        ) { ComposableSingletonsLayerRowCardKt.deleteIcon() }
    }
}
