/*
 * Parses tab names into three singleton library tabs, ignoring case.
 */
package app.norrizo.constants

sealed class LibraryTab {
    data object ANIMATED: LibraryTab()
    data object EXPORTED: LibraryTab()
    data object SAVED: LibraryTab()

    companion object {
        /**
         * Unknown names throw IllegalArgumentException instead of yielding null.
         */
        private fun of(str: String) = when(str.uppercase()) {
            "ANIMATED" -> ANIMATED
            "EXPORTED" -> EXPORTED
            "SAVED" -> SAVED
            else -> throw IllegalArgumentException("not a LibraryTab: '$str'")
        }
        /**
         * Maps names in order, so ("saved", "animated") gives [SAVED, ANIMATED]; a single string
         * binds to the overload below.
         */
        operator fun invoke(vararg strings: String) = strings.map { of(it) }
        operator fun invoke(str: String) = of(str)
    }
}
