/*
 * Shows a width in pixels as text, for example 480 px.
 */
package app.norrizo.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class WidthLabel(private val width: Int) {
    @Composable
    operator fun invoke() {
        Text(text = "$width px")
    }
}
