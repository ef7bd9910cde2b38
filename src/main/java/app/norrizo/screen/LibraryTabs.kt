/*
 * Draws one Material Tab per category, labelled with its toString. A tab counts as selected when
 * its list index equals selectedTabState. A click stores the old index in previousSelectedTabState
 * before it writes the new one, so both values are there afterwards.
 */
package app.norrizo.screen

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextOverflow
import app.norrizo.constants.LibraryTab

@Composable
fun LibraryTabs(
    categories: List<LibraryTab>,
    selectedTabState: MutableState<Int>,
    previousSelectedTabState: MutableState<Int>,
) {
    categories.forEachIndexed { index, tab ->
        val selected = selectedTabState.value == index

        // Keyed on index, so the click lambda is reused across recompositions.
        val onClick: () -> Unit = remember(index) {
            {
                // Copy before overwrite: going from tab 0 to tab 2 leaves previous 0 and selected
                // 2.
                previousSelectedTabState.value = selectedTabState.value
                selectedTabState.value = index
            }
        }

        Tab(
            selected = selected,
            onClick = onClick,
            text = {
                Text(
                    text = tab.toString(),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        )
    }
}
