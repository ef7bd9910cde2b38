package app.norrizo.gui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint

/**
 * Holds pre-calculated rendering data for a design layer
 */
data class ProcessedLayerData(
    val imageBitmap: ImageBitmap, // The actual bitmap to draw
    val imageWidth: Float,        // Width of the bitmap
    val imageHeight: Float,       // Height of the bitmap
    val offsetX: Float,           // Horizontal offset
    val offsetY: Float,           // Vertical offset
    val rotationAngle: Float,     // Rotation angle
    val scaleX: Float,            // Horizontal scale
    val scaleY: Float,            // Vertical scale
    val paint: Paint,             // Paint used for drawing
    val isCurrentlyEdited: Boolean  // Is this design being edited?
)
