/*
 * Wraps the card content in a Material Card whose behaviour depends on whether the template is
 * complete. When templateNotNull is true, the card is clickable, opens CreateRoute with both
 * template parts, and takes a higher-elevation tint. Otherwise it ignores clicks and takes a
 * low-elevation tint. Every other argument goes straight through to LibraryCardContent.
 */
package app.norrizo.screen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.norrizo.Screen
import java.io.File
import kotlinx.coroutines.CoroutineScope
import sh.calvin.reorderable.ReorderableCollectionItemScope

@Composable
fun ReorderableCollectionItemScope.ReorderableItemContent(
    isDragging: Boolean,
    templateNotNull: MutableState<Boolean>,
    navController: NavController,
    flagTemplate: Pair<String?, String?>,
    imageBitmap: ImageBitmap?,
    savedFlag: File,
    context: Context,
    scope: CoroutineScope,
    savedFlags: SnapshotStateList<File>,
    index: Int
) {
    // Elevation only picks the container colour through surfaceColorAtElevation; the Card itself
    // is given no shadow elevation. A complete template gets the 70.dp tint, and any other gets
    // 5.dp.
    val elevation = if (templateNotNull.value) 70.dp else 5.dp
    Card(modifier = Modifier
        .padding(5.dp)
        .clickable(enabled = templateNotNull.value) {
            // The clickable is disabled while the flag is false, so this navigation runs only for
            // a complete template.
            navController.navigate(
                Screen.CreateRoute(
                    flagTemplate.first, flagTemplate.second
                )
            )
        },
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(elevation),
            contentColor = MaterialTheme.colorScheme.onSurface,
        )
    ) {
        // The same templateNotNull state is passed on, so the share button and the card click are
        // switched on and off together.
        LibraryCardContent(
            imageBitmap,
            savedFlag,
            templateNotNull,
            context,
            flagTemplate,
            scope,
            savedFlags,
            index
        )
    }
}
