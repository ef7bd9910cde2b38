/*
 * Fills the top app bar's action row with one button that opens the system photo picker, limited
 * to images.
 */
package app.norrizo.screen

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Photo
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TopAppBarActions(
    private val scope: CoroutineScope,
    private val pickMedia: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) {
    /**
     * Because this is an extension on RowScope, it can be placed directly in the app bar's actions
     * slot, which provides that scope.
     */
    @Composable
    operator fun RowScope.invoke() {
        // The picked URI, or null if the user cancels, is delivered to the callback registered
        // with pickMedia, not here.
        IconButton(onClick = {
            scope.launch {
                pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
        }) {
            Icon(
                Icons.Rounded.Photo,
                contentDescription = "Select image"
            )
        }
    }
}
