/*
 * Shows a list of image files as a grid of thumbnails, or the caller's empty-state content when
 * the list is empty, and animates the switch between the two. Tapping a thumbnail writes to two
 * states owned by the caller: one opens the dialog and the other records the tapped index. The
 * caller reads those states to show the chosen image.
 */
package app.norrizo.parts

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.io.File
import java.util.ArrayList

@Composable
fun ImagesGrid(
    modifier: Modifier = Modifier,
    images: ArrayList<File>,
    libraryDialogOpen: MutableState<Boolean>,
    imageOnDialogIndex: MutableState<Int?>,
    messageIfEmpty: @Composable () -> Unit,
) { 
    
    // The target state is only whether the list has items, so the animation runs when the list
    // goes from empty to non-empty or back, not when the count changes otherwise.
    AnimatedContent(
        modifier = modifier,
        targetState = images.size > 0
    ) { showGalleryGrid ->
        
        if (showGalleryGrid) {
            
            // Fits as many columns of at least 100 dp as the width allows, with 10 dp between
            // columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 100.dp),
                verticalArrangement = Arrangement.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are addressed by their position, so imageIndex is the image's place in
                // images at the time of composition.
                items(images.size) { imageIndex ->
                    
                    val image = images[imageIndex]
                    
                    val context = LocalContext.current
                    
                    val imageRequest = ImageRequest.Builder(context)
                        .data(image)
                        .crossfade(true).build() 
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = "Your flag $imageIndex",
                        modifier = Modifier
                            .padding(bottom = 10.dp)
                            .clickable {
                                // Both states are set in the same click handler, so the dialog
                                // opens already knowing which image was tapped.
                                libraryDialogOpen.value = true
                                imageOnDialogIndex.value = imageIndex
                            },
                    )
                }
            }
            
        } else {
            messageIfEmpty()
        }
    }
}
