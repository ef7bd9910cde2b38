/*
 * Result of an export: either the written file or an error message.
 */
package app.norrizo.parts

import java.io.File

sealed class ExportResult {
    data class Success(val file: File) : ExportResult()
    data class Error(val message: String) : ExportResult()
}
