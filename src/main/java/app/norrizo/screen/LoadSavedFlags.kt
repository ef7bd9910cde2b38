/*
 * Gathers editable flag files and republishes them into the observable savedFlags, newest first.
 */
package app.norrizo.screen

import androidx.compose.runtime.snapshots.SnapshotStateList
import app.norrizo.parts.isEditableFlag
import java.io.File

suspend fun loadSavedFlags(
    fileDirectory: File?,
    savedTemp: ArrayList<File>,
    savedFlags: SnapshotStateList<File>,
) {

    // A null directory or listing adds nothing.
    fileDirectory?.listFiles()?.forEach { file ->
        if (isEditableFlag(file)) {
            savedTemp.add(0, file)
        }
    }

    if (savedTemp.size > 1) {
        savedTemp.sortBy { it.lastModified() }
    }

    savedFlags.clear()
    for (file in savedTemp) {
        // Prepending reverses the ascending sort: times 10, 30, 20 end up as 30, 20, 10.
        savedFlags.add(0, file)
    }
}
