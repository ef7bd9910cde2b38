/*
 * Picks the library content for the tab given as targetState. The saved tab draws savedFlags with
 * LibraryTabList and passes navController on. The exported and animated tabs both use ImagesGrid
 * with their own file list. Each branch passes a trailing lambda whose Text is the placeholder for
 * an empty list.
 */
package app.norrizo.screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.norrizo.constants.LibraryTab
import app.norrizo.parts.ImagesGrid
import java.io.File

@Composable
fun AnimatedContentScope.LibraryTabContent(
    targetState: LibraryTab,
    savedFlags: SnapshotStateList<File>,
    navController: NavController,
    exportedImages: ArrayList<File>,
    libraryDialogOpen: MutableState<Boolean>,
    imageOnDialogIndex: MutableState<Int?>,
    animatedImages: ArrayList<File>,
) {
    when (targetState) {
        is LibraryTab.SAVED -> {
            // The saved list gets 5 dp padding on every side, while the two grids get 10 dp at the
            // sides and top and none at the bottom.
            LibraryTabList(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 5.dp)
                    .padding(vertical = 5.dp),
                savedFlags = savedFlags,
                navController = navController
            ) {
                // Shown when there are no saved flags
                Text(text = "Nothing saved yet")
            }
        }
        is LibraryTab.EXPORTED -> {
            // Both grids receive the same libraryDialogOpen and imageOnDialogIndex objects, so the
            // exported and animated tabs share one dialog state instead of keeping one each.
            ImagesGrid(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 10.dp)
                    .padding(top = 10.dp),
                images = exportedImages,
                libraryDialogOpen = libraryDialogOpen,
                imageOnDialogIndex = imageOnDialogIndex
            ) {
                // Shown when there are no exported images
                Text(text = "Nothing exported yet")
            }
        }
        is LibraryTab.ANIMATED -> {
            ImagesGrid(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 10.dp)
                    .padding(top = 10.dp),
                images = animatedImages,
                libraryDialogOpen = libraryDialogOpen,
                imageOnDialogIndex = imageOnDialogIndex
            ) {
                // Shown when there are no animated images
                Text(text = "No animations yet")
            }
        }
        else -> {
            // Fallback for any LibraryTab value that none of the three branches above matches.
            Text(text = "Error'")
        }
    }
}
