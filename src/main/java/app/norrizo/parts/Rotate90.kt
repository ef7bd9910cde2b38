/*
 * Only the first child is measured and placed, with the incoming width and height bounds swapped.
 * The box takes the child's size swapped back, and the child is drawn on a graphics layer turned
 * by -90 degrees so it fills the box.
 */
package app.norrizo.parts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints

/**
 * Lays its content out turned by 90 degrees counterclockwise: the content is measured with width
 * and height swapped, so a horizontal slider given this box stands upright, its end at the top.
 */
@Composable
fun Rotate90(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Layout(content = content, modifier = modifier) { measurables, constraints ->
        val placeable = measurables.first().measure(
            Constraints(
                minWidth = constraints.minHeight,
                maxWidth = constraints.maxHeight,
                minHeight = constraints.minWidth,
                maxHeight = constraints.maxWidth,
            )
        )
        // For a 300 × 40 child the box is 40 × 300, and the child goes at (-130, 130). That puts
        // its centre at (20, 150), the box's centre, so the turn about its own centre keeps it
        // inside the box.
        layout(placeable.height, placeable.width) {
            // Centred on the box, then turned about its own centre.
            placeable.placeWithLayer(
                (placeable.height - placeable.width) / 2,
                (placeable.width - placeable.height) / 2
            ) { rotationZ = -90f }
        }
    }
}
