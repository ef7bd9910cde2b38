/*
 * Sorts a directory's files into static images and GIFs. It then refills exportedImages and
 * animatedImages from the temp lists and clears loading.
 */
package app.norrizo.screen

import androidx.compose.runtime.MutableState
import app.norrizo.parts.isGif
import app.norrizo.parts.isStaticImage
import java.io.File

suspend fun loadLibraryImages(
    fileDirectory: File,
    exportedTemp: ArrayList<File>,
    exportedImages: ArrayList<File>,
    animatedImages: ArrayList<File>,
    animatedTemp: ArrayList<File>,
    loading: MutableState<Boolean>,
) {
    // A null listing is treated as empty, so only what the temp lists already held is copied.
    for (file in fileDirectory.listFiles() ?: emptyArray()) {

        if (isStaticImage(file)) {
            exportedTemp.add(0, file)
        } else if (isGif(file)) {
            animatedTemp.add(0, file)
        }
    }

    if (exportedTemp.size > 1) {
        exportedTemp.sortBy { it.lastModified() }
    }

    exportedImages.clear()
    for (file in exportedTemp) {
        // Prepending reverses the ascending sort so the newest image comes first. Animated files
        // are not sorted, and after two reversals they end up in listing order.
        exportedImages.add(0, file)
    }
    animatedImages.clear()
    for (file in animatedTemp) {
        animatedImages.add(0, file)
    }

    loading.value = false
}
