/*
 * Reports the outcome of a GIF export in a snackbar. run reads the shared export result and
 * returns at once when it is null. Otherwise it suspends while the snackbar is shown: a success
 * offers a View action that opens the file, and an error shows only its message.
 */
package app.norrizo.screen

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import app.norrizo.R
import app.norrizo.parts.ExportResult
import app.norrizo.parts.viewImage

class ExportResultSnackbar(
    private val exportedFile: MutableState<ExportResult?>,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) {
    suspend fun run() {
        val exportResult = exportedFile.value ?: return

        when (exportResult) {
            is ExportResult.Success -> {
                val message = context.getString(R.string.gif_saved)
                val view = context.getString(R.string.view)
                val action = snackbarHostState.showSnackbar(
                    message = message,
                    actionLabel = view,
                    duration = SnackbarDuration.Short,
                )

                // Only a tap on View gives ActionPerformed, so a dismissal or timeout opens
                // nothing.
                if (action == SnackbarResult.ActionPerformed) {
                    // The authority is the package name plus .provider, so a FileProvider must be
                    // declared with that authority and with paths that cover the file, or
                    // getUriForFile throws.
                    val contentUri: Uri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".provider",
                        exportResult.file
                    )
                    viewImage(context, contentUri)
                }
            }

            is ExportResult.Error -> {
                snackbarHostState.showSnackbar(exportResult.message)
            }
        }

        // The state is cleared only after the snackbar finishes, so a result is not shown twice.
        // If the coroutine is cancelled while the snackbar is showing, this step is skipped.
        exportedFile.value = null
    }
}
