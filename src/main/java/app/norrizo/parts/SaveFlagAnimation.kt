/*
 * Turns a bitmap into a waving-flag animation and writes it as a GIF to the pictures directory.
 * exportFlagWaveGif works out the duration and frame count from the speed, then renders every
 * frame at the same time on Dispatchers.Default through drawFlagFrameToBitmap. It then encodes the
 * frames one by one in index order. A shared atomic counter drives progress: each frame adds one
 * step when rendered and one when encoded, and the new value is posted to the main thread. The
 * outcome comes back as an ExportResult.
 */
package app.norrizo.parts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.toSize
import app.norrizo.R
import app.norrizo.parts.gif.GifRendererOptimized
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin

suspend fun exportFlagWaveGif(
    context: Context,
    progress: MutableFloatState,
    scope: CoroutineScope,
    fps:Int=24,
    image: Bitmap,
    width: Float,
    height: Float,
    baseAmplitude: Float,
    waves: Float,
    shadow: Float,
    shine: Float,
    animationSpeed: Float,
    addTexture: Boolean,
): ExportResult {
    // Rejects oversized output before any bitmap, file or encoder is created.
    if (width > 9600f || height > 6400f) return ExportResult.Error("Dimensions too big: $width × $height")
    val imageBitmap= image.copy(Bitmap.Config.ARGB_8888,true).asImageBitmap()
    // Output-to-source pixel ratio, used for both axes: an 800-wide output from a 400-pixel image
    // gives 2, so output column i samples source column i/2 and the image is drawn twice as tall.
    val scaleToSize=width/(image.width)

    // Speed 0.5 gives (1.2 − 0.25) × 1000 = 950 ms, and at 24 fps that truncates to 22 frames.
    val gifDuration=calculateGifDuration(animationSpeed)
    val gifFrames=calculateGifFrames(gifDuration,fps)
    // Spreads one full 2π cycle over the frames, so the step after the last frame would land back
    // on phase 0 and the GIF loops without a jump.
    val waveProgressStep=2f*Math.PI.toFloat()/gifFrames

    val fileName = "NorriZo_${System.currentTimeMillis()}.gif"
    val picturesDir = getPicturesDirectory(context)
    picturesDir.mkdirs()
    val outFile = File(picturesDir, fileName)

    if (outFile.exists()) {
        outFile.delete()
    }
    outFile.createNewFile()
    val outputStream = FileOutputStream(outFile)

    val encoder = GifRendererOptimized(true)
    encoder.prepareForWrite(outputStream,-1, -1)

    val doneRenders=AtomicInteger(0)
    // each frame counts once when rendered and once when encoded
    val total = gifFrames * 2

    // runBlocking on Main makes the calling worker thread wait until the Compose state holds the
    // new fraction.
    fun updateProgress() {
        val currentProgress = doneRenders.get().toFloat() / total.toFloat()
        runBlocking(Dispatchers.Main) { progress.floatValue = currentProgress }
    }
    val texture = BitmapFactory.decodeResource(context.resources, R.drawable.textile)

    val textureBitmap= texture.asImageBitmap()

    // One coroutine per frame, so every rendered frame stays in memory until encoding finishes.
    val deferredFrames = (0 until gifFrames).map { i ->
        scope.async(Dispatchers.Default) {
            val waveProgress = ((i * waveProgressStep) % (2f * Math.PI.toFloat()))
            val resultFrame=drawFlagFrameToBitmap(imageBitmap, textureBitmap, width, height, baseAmplitude, waves, waveProgress, shadow, shine,addTexture,scaleToSize)
            doneRenders.incrementAndGet()
            updateProgress()
            i to resultFrame
        }
    }
    // Sorting by index keeps the wave phase advancing frame after frame in the encoded output.
    val frames = deferredFrames.awaitAll().sortedBy { it.first }

    for ((_, frame) in frames) {
        try {
            // The delay is in whole milliseconds: 24 fps gives 1000/24 = 41.
            encoder.writeFrame(outputStream, frame.asAndroidBitmap(), 1000 / fps)
        } catch (_: Exception) {
            outputStream.close()
            return ExportResult.Error("Some error")
        } catch (_: OutOfMemoryError) {
            outputStream.close()
            return ExportResult.Error("Out of memory")
        }
        doneRenders.incrementAndGet()
        updateProgress()
    }
    encoder.finishWrite(outputStream)
    runBlocking(Dispatchers.Main) { progress.floatValue = 1f }
    mediaScan(context, arrayOf(outFile.absolutePath), arrayOf("image/gif"))
    return ExportResult.Success(outFile)
}

fun drawFlagFrameToBitmap(
    imageBitmap: ImageBitmap,
    textureBitmap: ImageBitmap,
    width: Float,
    height: Float,
    baseAmplitude: Float,
    waves: Float,
    wavePhase: Float,
    shadow:Float,
    shine: Float,
    addTexture: Boolean,
    scale: Float
): ImageBitmap {
    // Phase falls as x grows, so raising the phase moves the crests to the right; across the full
    // width the argument spans waves × π radians.
    fun sinWave(width: Float, waveProgress: Float, x: Int): Float {
        return sin(((-x) / width) * waves * Math.PI.toFloat() + waveProgress)
    }
    val canvasDrawScope = CanvasDrawScope()
    val canvasSize = Size(width, height)
    val bmp = ImageBitmap(canvasSize.width.toInt(), canvasSize.height.toInt())
    val canvas = Canvas(bmp)

    val density = Density(1f)
    val layoutDirection = LayoutDirection.Ltr
    canvasDrawScope.draw(density, layoutDirection, canvas, canvasSize) {
        // Draws one-pixel-wide columns: each copies source column i/scale, stretches it to the
        // scaled height, centers it vertically and shifts it by offsetY.
        for (i in 0 until width.toInt()) {
            val portion = i.toFloat() / width
            // The amplitude grows linearly from zero at the left edge, like a flag on a pole. For
            // example, width 800, i = 400 and baseAmplitude 20 give a swing of ±10.
            val offsetY = portion * baseAmplitude * sinWave(width, wavePhase, i)

            canvasDrawScope.drawImage(imageBitmap,
                IntOffset((i/scale).toInt(),0),
                IntSize(1, imageBitmap.height),
                IntOffset(
                    i,
                    (size.height / 2f + offsetY - (imageBitmap.height*scale) / 2f).toInt()
                ),
                IntSize(1,( imageBitmap.height*scale).toInt()),
            )
            if (addTexture) {
                // The double modulo keeps the index within [0, texture width) and tiles the
                // texture horizontally.
                val texIndex = ((i/scale).toInt() % textureBitmap.width + textureBitmap.width) % textureBitmap.width
                canvasDrawScope.drawImage(textureBitmap,
                    IntOffset(texIndex, 0),
                    IntSize(1, textureBitmap.height),
                    IntOffset(
                        i,
                        (size.height / 2f + offsetY - (imageBitmap.height*scale) / 2f).toInt()
                    ),
                    IntSize(1,( imageBitmap.height*scale).toInt()),
                    alpha = 1f,
                    blendMode = BlendMode.Multiply,
                )
            }

            val waveDerivative = sinWave(width, wavePhase, i)
            val offsetYShadow = portion * baseAmplitude * waveDerivative
            // Columns pushed down get shadow and columns pushed up get light, in proportion to
            // their share of baseAmplitude. At the right edge with sine 0.5, shadowAlpha is 0.5 ×
            // shadow.
            val shadowAlpha = (offsetYShadow / baseAmplitude).coerceIn(0f, 1f) * shadow
            val light = (-offsetYShadow / baseAmplitude).coerceIn(0f, 1f) * shine

            if (shadowAlpha > 0f) {
            canvasDrawScope.drawRect(
                color = if (addTexture) Color(0xFF_22_22_22).copy(alpha = shadowAlpha)
                else Color.Black.copy(alpha = shadowAlpha),
                topLeft = Offset(i.toFloat(), size.height / 2f + offsetY - (imageBitmap.height*scale) / 2f),
                size = IntSize(1,( imageBitmap.height*scale).toInt()).toSize(),
                 blendMode = if(addTexture)BlendMode.Multiply else DrawScope.DefaultBlendMode
            )}
            if (light > 0f) {
            canvasDrawScope.drawRect(
                color = if (addTexture) Color.White.copy(alpha = light * 0.7f)
                 else Color.White.copy(alpha = light),
                 topLeft = Offset(i.toFloat(), size.height / 2f + offsetY - (imageBitmap.height*scale) / 2f),
                 size = IntSize(1,( imageBitmap.height*scale).toInt()).toSize(),
                 blendMode = if(addTexture)BlendMode.Lighten else DrawScope.DefaultBlendMode
            )}
        }

    }
    return bmp
}

/**
 * Duration shrinks quadratically as speed rises: speed 0 gives 1200 ms.
 */
fun calculateGifDuration(speed:Float):Int{
    return ((1.2 - speed * speed) * 1000).toInt()
}

/**
 * The fractional frame is dropped: 24 fps × 0.95 s = 22.8 gives 22.
 */
fun calculateGifFrames(duration:Int,fps:Int):Int{
    return (fps * (duration / 1000f)).toInt()
}
