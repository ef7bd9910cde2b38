/*
 * Holds the outcome of decoding a flag template: either the decoded layers or a user-facing error
 * message.
 */
package app.norrizo.parts

sealed class RestoreResult {
    data class Success(val layers: ArrayList<Layer>) : RestoreResult()

    data class Error(val message: String) : RestoreResult()
}
