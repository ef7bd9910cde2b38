/*
 * Shows a bitmap as a preview 60 dp tall, with the width taken from ASPECT_RATIO and
 * checkerboardBackground drawn behind it at size 12, matched to the dark theme.
 */
package app.norrizo.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.extensions.checkerboardBackground

@Composable
fun PreviewImage(imageBitmap: ImageBitmap) {
    // aspectRatio comes after height, so the width is derived from the fixed height. A ratio of
    // 1.5 would give 90 dp.
    Image(
        bitmap = imageBitmap,
        contentDescription = "Preview",
        modifier = Modifier
            .height(60.dp)
            .aspectRatio(ASPECT_RATIO)
            .checkerboardBackground(12f, isSystemInDarkTheme())
    )
}
