/*
 * Adds a Compose modifier that paints a two-tone checkerboard behind the content. Square tiles are
 * sized from the width, and the dark or light gray pair comes from the theme flag.
 */
package app.norrizo.extensions

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

fun Modifier.checkerboardBackground(tiles: Float, darkTheme: Boolean = true) = this.drawBehind {
    // tiles sets the column count, so for a 400 by 300 area with tiles 8 each tile is 50 pixels
    // and there are 6 rows.
    val tilesize = size.width / tiles

    val xTiles = (size.width / tilesize).toInt()
    val yTiles = (size.height / tilesize).toInt()

    val color1 = if (darkTheme) Color.hsl(0f, 0f, 0.15f) else Color.hsl(0f, 0f, 0.9f)
    // In light mode, a lightness of 1 makes this tile white whatever its hue and saturation.
    val color2 = if (darkTheme) Color.hsl(0f, 0f, 0.1f) else Color.hsl(1f, 1f, 1f)

    // The inclusive ranges draw one extra row and column, so leftover space at the edges is
    // covered; in the example that means 9 by 7 rectangles.
    for (x in 0..xTiles) {
        for (y in 0..yTiles) {
            drawRect(
                color = if ((x + y) % 2 == 0) color1 else color2,
                topLeft = Offset(
                    x = x * tilesize,
                    y = y * tilesize
                ),
                size = Size(
                    width = tilesize,
                    height = tilesize,
                )
            )
        }
    }
}
