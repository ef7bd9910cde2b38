/*
 * Deletes the given saved flag file; the delete result is discarded.
 */
package app.norrizo.screen

import java.io.File

suspend fun deleteSavedFlag(
    savedFlag: File,
) {
    savedFlag.delete()
}
