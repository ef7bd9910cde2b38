package app.norrizo.parts

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Decode flag template into layers
 * @param encodingVersion Encoding which was used when creating the template
 * @param template Flag data
 * @return Result of the operation, will either be [RestoreResult.Success] or [RestoreResult.Error]
 */
fun restoreTemplate(encodingVersion: String, template: String): RestoreResult {
    // Verify that the version of the encoding format supports decoding
    if (encodingVersion != "A") {
        return RestoreResult.Error("Unrecognized encoding.\nThe flag could've been saved using a newer version. Try updating the app.")
    }
    // Convert the provided data from a base64 string to a ByteArray
    val templateData = template.fromURLBase64()
        ?: return RestoreResult.Error("Invalid encoding or empty data")
    // Verify that template has correct length
    if (templateData.size % 22 != 0) return RestoreResult.Error("Missing data about flag")
    val layers = arrayListOf<Layer>()

    // For n chunks this starts at n-1. For example, 44 bytes give i = 1 and then 0, undoing the
    // reversal in compressLayerData.
    for (i in ((templateData.size - 1) / 22) downTo 0) {
        // Chunk i covers bytes i*22 to i*22+21. For example, i = 1 covers 22 to 43.
        val layer = templateData.slice((i * 22)..(i * 22 + 21)).toLayer(i)
        // A layer with an unknown design index is skipped, and the other layers still load.
        if (layer != null) layers += layer
    }
    // If there are no valid layers, don't open it
    if (layers.isEmpty()) return RestoreResult.Error("No valid layers to open")
    return RestoreResult.Success(layers)
}

/**
 * Open a template encoded in URL-safe base64 into a mutableStateListOf of [Layer]
 * @param encodingVersion Encoding to use when converting data
 * @param template A template to load
 * @return Loaded layers in a mutableStateListOf<Layer>()
 */
fun loadTemplate(
    encodingVersion: String?,
    template: String?,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
): SnapshotStateList<Layer> {
    // Check if there is a template to load and return empty flag if there isn't
    if (encodingVersion == null || encodingVersion.isEmpty()) return mutableStateListOf(Layer.LAYER_BACKGROUND)
    // Check if template file is a valid, non-empty string
    if (template == null || template.isEmpty()) return mutableStateListOf()

    // Either result still returns a list at once. Only the snackbar differs.
    when (val result = restoreTemplate(encodingVersion, template)) {
        is RestoreResult.Success -> {
            // showSnackbar suspends until the snackbar is dismissed, so it runs in the scope and
            // does not delay the return.
            scope.launch {
                snackbarHostState.showSnackbar(
                    message = "Flag opened",
                    duration = SnackbarDuration.Short
                )
            }
            return result.layers.toMutableStateList()
        }

        is RestoreResult.Error -> {
            scope.launch {
                snackbarHostState.showSnackbar(
                    message = result.message,
                    duration = SnackbarDuration.Long
                )
            }
            // Failure yields only the background layer. A present version with an empty template
            // instead yields an empty list.
            return mutableStateListOf(Layer.LAYER_BACKGROUND)
        }
    }
}
