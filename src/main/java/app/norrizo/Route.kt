/*
 * Declares a serializable sealed interface with no members, for route types.
 */
package app.norrizo

import kotlinx.serialization.Serializable

@Serializable
sealed interface Route
