/*
 * Fills the shared bitmap state. With no URI it decodes the newest static image in the pictures
 * directory, and otherwise it decodes the given content URI. Decode failures are shown in a
 * snackbar, and the loaded flag is set at the end whether or not a bitmap was produced.
 */
package app.norrizo.screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Log
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import app.norrizo.parts.getPicturesDirectory
import app.norrizo.parts.isStaticImage
import java.io.IOException

class LoadImageAction(
    private val context: Context,
    private val imageUri: Uri?,
    private val image: MutableState<Bitmap?>,
    private val snackbarHostState: SnackbarHostState,
    private val loaded: MutableState<Boolean>,
) {
    suspend fun run() {
        val fileOutputLocation = getPicturesDirectory(context)
        // Makes sure the directory exists before it is listed. The result is ignored, so a
        // directory that already exists is fine.
        fileOutputLocation.mkdirs()

        if (imageUri == null) {
            // listFiles returns null when the path is not a readable directory, and then nothing
            // is loaded.
            val files = fileOutputLocation.listFiles()
            if (files != null) {
                if (files.isNotEmpty()) {
                    // Newest static image in the pictures directory
                    val latest = files.sortedByDescending { it.lastModified() }.firstOrNull { file ->
                        isStaticImage(file)
                    }
                    Log.e("AT", latest?.name.toString())

                    if (latest != null) {
                        try {
                            // Only DecodeException is caught here, so other errors from reading
                            // the file leave run before loaded is set.
                            val source = ImageDecoder.createSource(latest)
                            image.value = ImageDecoder.decodeBitmap(source)
                        } catch (e: ImageDecoder.DecodeException) {
                            snackbarHostState.showSnackbar(
                                message = "Couldn't decode image",
                                duration = SnackbarDuration.Short
                            )
                        }
                    }
                }
            }
        } else {
            try {
                val source = ImageDecoder.createSource(context.contentResolver, imageUri)
                image.value = ImageDecoder.decodeBitmap(source)
            } catch (e: IOException) {
                snackbarHostState.showSnackbar("Couldn't load your image")
                Log.e("E", "Error: ${e.message}")
            }
        }
        loaded.value = true
    }
}
