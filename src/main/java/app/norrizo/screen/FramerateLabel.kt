/*
 * Renders a framerate as a text label, for example 24 FPS.
 */
package app.norrizo.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class FramerateLabel(private val framerate: Int) {
    @Composable
    operator fun invoke() {
        Text("$framerate FPS")
    }
}
