/*
 * Draws a stack of layers onto a Compose canvas and outlines the one being edited. NewCanvas
 * learns the canvas pixel size from layout, and once both dimensions are known it calls
 * processLayers during composition. processLayers turns each Layer into ProcessedLayerData: a
 * bitmap fitted to the canvas and reused through a cache, rotation in degrees and an optional
 * tint. The Canvas draw lambda passes that list to drawLayers, which positions each bitmap and
 * adds a red frame and centre dot for the edited layer. getImageBitmapFromDrawable rasterises
 * resources and throws IllegalArgumentException, which NewCanvas turns into a snackbar.
 */
package app.norrizo.gui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas as AndroidCanvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import app.norrizo.LocalSnackbarHostState
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.extensions.checkerboardBackground
import app.norrizo.parts.Layer
import app.norrizo.parts.findDesignById

@Composable
fun NewCanvas(
    layers: SnapshotStateList<Layer>,
    capturingViewBounds: MutableState<Rect?>,
    currentlyEditedLayer: MutableState<Layer>,
    currentlyEditedLayerIndex: MutableIntState
) {
    // Size stays null until onGloballyPositioned reports a layout, so the first composition skips
    // layer processing and draws nothing.
    val canvasWidth = remember { mutableStateOf<Float?>(null) }
    val canvasHeight = remember { mutableStateOf<Float?>(null) }
    val density = LocalDensity.current
    val context = LocalContext.current
    val snackbarHostState = LocalSnackbarHostState.current
    // Held across recompositions; the key combines pixel size and image id, so a resize rasterises
    // fresh bitmaps instead of reusing ones of the old size.
    val imageBitmapCache = remember { mutableMapOf<Int, ImageBitmap>() }

    // Reassigned inside the key block during composition; the Canvas draw lambda below reads
    // whatever list was last assigned.
    var processedLayers = remember { emptyList<ProcessedLayerData>() }

    // When any key value changes, this group is composed as new, so a LaunchedEffect inside it
    // starts again and the error snackbar can reappear.
    key(
        layers,
        layers.size,
        currentlyEditedLayer.value,
        currentlyEditedLayerIndex.value,
        canvasWidth,
        canvasHeight
    ) {
        if (canvasWidth.value != null && canvasHeight.value != null) {
            try {
                processedLayers = processLayers(
                    layers,
                    currentlyEditedLayerIndex.value,
                    currentlyEditedLayer.value,
                    canvasWidth.value,
                    canvasHeight.value,
                    imageBitmapCache,
                    context
                )
            } catch (e: IllegalArgumentException) {
                // showSnackbar suspends, so it has to run in a coroutine tied to composition
                // rather than directly in the catch block.
                LaunchedEffect(Unit) {
                    snackbarHostState.showSnackbar("Error loading resources")
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .padding(5.dp)
            .aspectRatio(ASPECT_RATIO)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Surface(
        ) {
            Canvas(
                modifier = Modifier
                    .aspectRatio(ASPECT_RATIO)
                    .fillMaxSize()
                    .onGloballyPositioned { layoutCoordinates ->
                        capturingViewBounds.value = layoutCoordinates.boundsInRoot()
                        // Sizes are in pixels; converting them to Float lets processLayers compute
                        // fractional image sizes and offsets.
                        val size = layoutCoordinates.size
                        canvasWidth.value = size.width.toFloat()
                        canvasHeight.value = size.height.toFloat()
                    }
                    .checkerboardBackground(24f, darkTheme = isSystemInDarkTheme())
            ) {
                drawLayers(
                    canvasWidth,
                    canvasHeight,
                    processedLayers,
                    density
                )
            }
        }
    }
}

fun processLayers(
    layers: SnapshotStateList<Layer>,
    currentlyEditedLayerIndex: Int,
    currentlyEditedLayer: Layer,
    canvasWidth: Float?,
    canvasHeight: Float?,
    imageBitmapCache: MutableMap<Int, ImageBitmap>,
    context: Context
): List<ProcessedLayerData> {
    return layers.mapIndexed { index, layer ->
        val isCurrentlyEdited = index == currentlyEditedLayerIndex
        // The edited layer comes from currentlyEditedLayer instead of the list, so pending edits
        // show before they are stored back.
        val actualLayer = if (isCurrentlyEdited) currentlyEditedLayer else layer
        val drawable = findDesignById(actualLayer.image)!!

        // Designs at least as wide as the canvas fill its width, narrower ones fill its height
        val isHorizontal = drawable.aspect_ratio >= ASPECT_RATIO
        val monochromatic = drawable.monochromatic
        // The image fits inside the canvas while keeping its own ratio. On an 800×400 canvas, a
        // design of ratio 4 becomes 800×200, and one of ratio 1 becomes 400×400.
        val imageWidth = if (isHorizontal) canvasWidth!! else canvasHeight!! * drawable.aspect_ratio
        val imageHeight = if (isHorizontal) canvasWidth!! / drawable.aspect_ratio else canvasHeight!!

        // Width, height and image id go into one string whose hash is the cache key.
        val cacheKey = "${imageWidth}-${imageHeight}-${actualLayer.image}".hashCode()
        val imageBitmap = imageBitmapCache.getOrPut(cacheKey) {
            getImageBitmapFromDrawable(context, actualLayer.image, imageWidth.toInt(), imageHeight.toInt())
        }

        // Maps the stored rotation so that 0.5 means no turn: 0.75 gives 90°, and 0 gives −180°.
        val rotationAngle = (actualLayer.rotation - 0.5f) * 360f
        // The Paint only carries the tint; drawLayers reads its colorFilter. Non-monochromatic
        // designs are drawn with no filter.
        val layerPaint = Paint().apply {
            if (monochromatic) {
                colorFilter = ColorFilter.tint(Color(actualLayer.color))
            }
        }

        ProcessedLayerData(
            imageBitmap = imageBitmap,
            imageWidth = imageWidth,
            imageHeight = imageHeight,
            offsetX = actualLayer.posX,
            offsetY = actualLayer.posY,
            rotationAngle = rotationAngle,
            scaleX = actualLayer.scale,
            scaleY = actualLayer.scale,
            paint = layerPaint,
            isCurrentlyEdited = isCurrentlyEdited
        )
    }
}

fun DrawScope.drawLayers(
    canvasWidth:  MutableState<Float?>,
    canvasHeight:  MutableState<Float?>,
    processedLayers: List<ProcessedLayerData>,
    density: Density
) {
    if (canvasWidth.value != null && canvasHeight.value != null) {
        // Reversed, so the first layer in the list is drawn last and ends up on top.
        processedLayers.reversed().forEach { layerData ->
            with(drawContext) {
                val originalSize = size
                // save and restore wrap each layer, so its translate, scale and rotate never carry
                // into the next one; size is restored along with them.
                canvas.save()
                try {
                    // Offsets are fractions of the free space left beside the scaled image. With
                    // an 800 px canvas, a 400 px image, scale 1 and offsetX 0.5, the shift is 200
                    // px, which centres it.
                    transform.translate(
                        layerData.offsetX * (canvasWidth.value!! - layerData.imageWidth * layerData.scaleX),
                        layerData.offsetY * (canvasHeight.value!! - layerData.imageHeight * layerData.scaleY)
                    )
                    // Scaling about the origin after translating keeps the translation in canvas
                    // pixels while the image grows from its top-left corner.
                    transform.scale(layerData.scaleX, layerData.scaleY, pivot = Offset.Zero)
                    // Rotates about the image centre in unscaled local units, and the scale above
                    // maps that point to the centre of the scaled image.
                    transform.rotate(
                        layerData.rotationAngle,
                        Offset(layerData.imageWidth / 2, layerData.imageHeight / 2)
                    )
                    drawImage(
                        image = layerData.imageBitmap,
                        topLeft = Offset.Zero,
                        colorFilter = layerData.paint.colorFilter
                    )
                } finally {
                    canvas.restore()
                    size = originalSize
                }

                if (layerData.isCurrentlyEdited) {
                    val originalSize = size
                    canvas.save()
                    try {
                        // The frame is drawn without the layer transform, so it rotates about the
                        // scaled centre computed in canvas pixels. Because scaleX and scaleY both
                        // come from layer.scale, using scaleX for y gives the same value.
                        if (layerData.rotationAngle != 0f) {
                            transform.rotate(
                                layerData.rotationAngle,
                                Offset(
                                    x = (layerData.imageWidth * layerData.scaleX / 2) + layerData.offsetX * (canvasWidth.value!! - layerData.imageWidth * layerData.scaleX),
                                    y = (layerData.imageHeight * layerData.scaleX / 2) + layerData.offsetY * (canvasHeight.value!! - layerData.imageHeight * layerData.scaleY)
                                )
                            )
                        }
                        // Stroke width density.density is one dp in pixels, so the outline looks
                        // equally thin on any screen.
                        drawRect(
                            color = Color.Red,
                            topLeft = Offset(
                                x = layerData.offsetX * (canvasWidth.value!! - layerData.imageWidth * layerData.scaleX),
                                y = layerData.offsetY * (canvasHeight.value!! - layerData.imageHeight * layerData.scaleY)
                            ),
                            size = Size(
                                layerData.imageWidth * layerData.scaleX,
                                layerData.imageHeight * layerData.scaleY
                            ),
                            style = Stroke(width = density.density)
                        )
                    } finally {
                        canvas.restore()
                        size = originalSize
                    }
                }
                if (layerData.isCurrentlyEdited) {
                    // The dot lies on the rotation pivot, which rotation does not move, so it is
                    // drawn without any transform.
                    drawCircle(
                        color = Color.Red,
                        radius = density.density,
                        center = Offset(
                            x = (layerData.imageWidth * layerData.scaleX / 2) + layerData.offsetX * (canvasWidth.value!! - layerData.imageWidth * layerData.scaleX),
                            y = (layerData.imageHeight * layerData.scaleX / 2) + layerData.offsetY * (canvasHeight.value!! - layerData.imageHeight * layerData.scaleY)
                        )
                    )
                }
            }
        }
    }
}

fun getImageBitmapFromDrawable(
    context: Context,
    drawableId: Int,
    width: Int,
    height: Int
): ImageBitmap {
    // A null drawable throws IllegalArgumentException, which NewCanvas catches to show its error
    // snackbar.
    val drawable = ContextCompat.getDrawable(context, drawableId)
        ?: throw IllegalArgumentException("Drawable not found")

    // Raster images are rescaled with filtering, while vectors are rendered straight at the
    // requested size. Any other drawable type is rejected.
    val bitmap = when (drawable) {
        is BitmapDrawable -> Bitmap.createScaledBitmap(drawable.bitmap, width, height, true)
        is VectorDrawable -> {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = AndroidCanvas(bitmap)
            // Bounds cover the whole new bitmap, so the vector is stretched to exactly width ×
            // height.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }

        else -> throw IllegalArgumentException("Unsupported drawable type")
    }

    return bitmap.asImageBitmap()
}
