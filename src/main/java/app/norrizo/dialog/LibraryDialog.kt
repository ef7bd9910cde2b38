/*
 * Shows a modal preview of one image from a list of files, picked by a shared nullable index, with
 * buttons to delete, animate, share or open it in another app. The dialog is drawn only while the
 * index holds a value. Delete removes the file from disk and from the list, then calls onClose.
 * Animate calls onClose and then navigates with the file's URI. Share and open run their helpers
 * in coroutines tied to this composable.
 */
package app.norrizo.dialog

import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Animation
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import app.norrizo.R
import app.norrizo.Screen
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.extensions.checkerboardBackground
import app.norrizo.parts.getMimeType
import app.norrizo.parts.shareImage
import app.norrizo.parts.viewImage
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.launch

/**
 * When index is non-null it must be a valid position in images, or images[idx] throws
 * IndexOutOfBoundsException. The delete button also changes the caller's list.
 */
@Composable
fun LibraryDialog(
    navController: NavController,
    index: MutableState<Int?>,
    images: ArrayList<File>,
    onClose: () -> Unit
){
    val ctx = LocalContext.current
    // Coroutines launched from this scope are cancelled when LibraryDialog leaves the composition,
    // so work started by a button may not finish once the dialog is gone.
    val coroutineScope = rememberCoroutineScope()

    // Nothing is shown while no image is selected
    index.value?.let{ idx->

        val file = images[idx]

        // Back presses and taps outside the dialog call onClose. The dialog itself never clears
        // index, so it stays shown until index becomes null.
        Dialog(
            onDismissRequest = onClose,) {
            Surface(
                modifier = Modifier
                    .padding(0.dp, 30.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
            ) {
                Column(
                    modifier = Modifier.padding(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    // The painter loads the file asynchronously. Its state starts as loading and
                    // then reports success or error, and each change recomposes this block.
                    val painter: AsyncImagePainter = rememberAsyncImagePainter(file)
                    // Only a successful load counts, so a file that fails to decode stays fully
                    // transparent instead of showing a broken image.
                    val isSuccess = painter.state is AsyncImagePainter.State.Success
                    // Fades the image from 0 to 1 once loading succeeds, rather than snapping it
                    // into view.
                    val alpha: Float by animateFloatAsState(
                        targetValue = if (isSuccess) 1f else 0f
                    )

                    Text(
                        text = stringResource(id = R.string.preview),
                        modifier = Modifier
                            .padding(bottom = 5.dp)
                    )

                    Surface() {
                        // The checkerboard size is 24 and follows the system dark theme, so
                        // transparent parts of the image are visible against it.
                        Image(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier
                                .aspectRatio(ASPECT_RATIO)
                                .checkerboardBackground(24f, isSystemInDarkTheme())
                                .alpha(alpha)
                        )
                    }

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        IconButton(
                            onClick = {
                                coroutineScope.launch {
                                    // launch only queues the deletion, so removeAt and onClose
                                    // below run before the file is actually deleted. The Boolean
                                    // that delete returns is ignored, so a failed delete goes
                                    // unnoticed.
                                    file.delete()
                                }
                                if (images.size > idx) {
                                    // Later items shift down by one. For example, removing index 2
                                    // from five files leaves four, and the former index 3 is now
                                    // at 2. The size check above skips removal if the list has
                                    // already shrunk past idx.
                                    images.removeAt(idx)
                                }
                                onClose()
                            }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Delete,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onSurface
                            )
                        }

                        // The weighted spacer keeps delete at the start of the row and pushes the
                        // other three buttons to the end.
                        Spacer(Modifier.weight(1f))

                        IconButton(
                            onClick = {
                                onClose()
                                navController.navigate(Screen.AnimateRoute(Uri.fromFile(file).toString()))
                            }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Animation,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onSurface
                            )
                        }

                        IconButton(
                            onClick = {
                                coroutineScope.launch {
                                    // When no MIME type is found, the share is silently skipped.
                                    val mimeType = file.getMimeType(ctx)
                                    if(mimeType != null){
                                        shareImage(
                                            ctx,
                                            file.path,
                                            mimeType
                                        )
                                    }
                                }
                            }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Share,
                                contentDescription = null
                            )
                        }

                        IconButton(
                            onClick = {
                                coroutineScope.launch {
                                    val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".provider", file)
                                    viewImage(
                                        ctx,
                                        uri
                                    )
                                }
                            }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.OpenInNew,
                                contentDescription = null
                            )
                        }
                    }
                }
            }
        }
    }
}
