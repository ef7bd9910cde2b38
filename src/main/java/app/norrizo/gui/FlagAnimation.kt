/*
 * Draws a bitmap in a Compose Canvas as a waving flag, one pixel column at a time, with each
 * column shifted vertically by a sine wave. A frame loop in a LaunchedEffect advances the shared
 * phaseOffset state, and the Canvas reads that state, so each phase change triggers a redraw. The
 * measured canvas height flows back into the amplitude. Optional passes multiply a textile texture
 * over each column and darken or lighten columns by the sign of the wave. A separate helper loads
 * an asset image as an ImageBitmap.
 */
package app.norrizo.gui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize
import app.norrizo.R
import app.norrizo.constants.BASE_AMPLITUDE_DENOMINATOR
import app.norrizo.parts.calculateGifDuration
import kotlinx.coroutines.isActive
import java.io.IOException
import java.io.InputStream
import kotlin.math.PI
import kotlin.math.sin

@Composable
fun FlagWaveAnimation(
    image: Bitmap,
    amplitude: Float,
    frequency: Float,
    shade: Float,
    highlight: Float,
    duration: Float,
    textured: Boolean,
    fps: Int,
    smoothPreview: Boolean,
    modifier: Modifier
) {
    val previewWidth = remember { mutableIntStateOf(800) }
    val previewHeight = remember { mutableIntStateOf(800) }
    val context = LocalContext.current

    // The amplitude scales with the measured preview height, which stays at 800 until the first
    // layout callback reports the real size.
    val scaledAmplitude = amplitude * (previewHeight.intValue / BASE_AMPLITUDE_DENOMINATOR)
    val bitmap = image.asImageBitmap()
    // The textile texture is decoded once and kept across recompositions.
    val textileBitmap = remember {
        BitmapFactory.decodeResource(context.resources, R.drawable.textile).asImageBitmap()
    }
    var phaseOffset by remember { mutableFloatStateOf(0f) }


    // The phase completes one 2π cycle after as many milliseconds as calculateGifDuration returns.
    // The remember initializer runs only once, so the effect below recomputes the speed when
    // duration changes.
    var waveSpeed by remember { mutableFloatStateOf(2 * PI.toFloat() / calculateGifDuration(duration)) }
    LaunchedEffect(duration) {
        waveSpeed = 2 * PI.toFloat() / calculateGifDuration(duration)
    }

    // Changing fps or smoothPreview restarts this loop, and lastFrameTime resets to 0.
    LaunchedEffect(fps, smoothPreview) {
        Log.e("TestG", "FPS: " + fps.toString() + " SM: " + smoothPreview.toString())
        var lastFrameTime = 0L
        while (isActive) {
            withFrameNanos { frameTime ->
                if (smoothPreview) {
                    if (lastFrameTime > 0) {
                        // Long division truncates to whole milliseconds, so a 16.6 ms frame counts
                        // as 16.
                        val deltaTimeMs = (frameTime - lastFrameTime) / 1_000_000
                        // Wrapping the phase to below 2π keeps the float small and precise over
                        // long runs.
                        phaseOffset = (phaseOffset + waveSpeed * deltaTimeMs) % (2 * PI.toFloat())
                    }
                    lastFrameTime = frameTime
                } else {
                    // As above, the first frame only records the time.
                    if (lastFrameTime == 0L) lastFrameTime = frameTime
                    // At fps 24 the threshold is 41_666_666 ns. On a 60 Hz display, two frames
                    // (33.3 ms) don't exceed it, but three (50 ms) do, so the phase steps about
                    // every third frame by about 50 ms.
                    val frameDurationNs = 1_000_000_000L / fps
                    if (frameTime - lastFrameTime > frameDurationNs) {
                        val deltaTimeMs = (frameTime - lastFrameTime) / 1_000_000
                        phaseOffset = (phaseOffset + waveSpeed * deltaTimeMs) % (2 * PI.toFloat())
                        lastFrameTime = frameTime
                    }
                }
            }
        }
    }

    // Writing the size here updates previewHeight, which changes scaledAmplitude on the next
    // recomposition.
    Canvas(modifier = modifier.onGloballyPositioned { coordinates ->
        previewHeight.intValue = coordinates.size.height
        previewWidth.intValue = coordinates.size.width
    }) {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        // One factor scales both width and height, so the bitmap fills the canvas width and keeps
        // its aspect ratio.
        val scale = size.width / width
        val flagLength = size.width.toInt()

        for (x in 0 until flagLength) {
            // The x/width factor keeps the left edge still and grows the swing linearly to full
            // amplitude at the right. The argument spans frequency half-periods across the width.
            // Because the phase rises over time against -x, the wave travels rightward.
            val waveOffset = (x.toFloat() / size.width) * scaledAmplitude * sin(
                (-x.toFloat() / size.width * frequency * PI.toFloat()) + phaseOffset
            )
            val slitWidth = 1
            val sourceX = (x / scale).toInt()
            val sourceOffset = IntOffset(sourceX, 0)
            val sourceSize = IntSize(1, height.toInt())

            val scaledSlitHeight = (height * scale).toInt()
            // Centres the scaled image vertically, then shifts it by the wave.
            val yOffset = size.height / 2 + waveOffset - (height * scale) / 2
            val destinationOffset = IntOffset(x, yOffset.toInt())
            val destinationSize = IntSize(slitWidth, scaledSlitHeight)

            drawImage(
                image = bitmap,
                srcOffset = sourceOffset,
                srcSize = sourceSize,
                dstOffset = destinationOffset,
                dstSize = destinationSize
            )

            if (textured) {
                // Wrap the column index into the texture width, also for negative values
                val texSliceIndex = ((sourceX % textileBitmap.width) + textileBitmap.width) % textileBitmap.width
                val texSliceOffset = IntOffset(texSliceIndex, 0)
                // The slice height is clamped to the texture's height, and the slice is stretched
                // to the destination column.
                val texSliceSize = IntSize(1, minOf(textileBitmap.height, sourceSize.height))
                drawImage(
                    image = textileBitmap,
                    srcOffset = texSliceOffset,
                    srcSize = texSliceSize,
                    dstOffset = destinationOffset,
                    dstSize = destinationSize,
                    alpha = 1f,
                    blendMode = BlendMode.Multiply
                )
            }

            // This equals (x/width)·sin(...), so it lies in [-1, 1]. Downward-shifted columns are
            // shaded and upward-shifted ones highlighted. For example, at half width with sin 1,
            // sinValue is 0.5, and with shade 0.6 that gives shadingFactor 0.3.
            val sinValue = waveOffset / scaledAmplitude
            val shadingFactor = shade * sinValue.coerceIn(0f, 1f)
            val highlightFactor = highlight * (-sinValue).coerceIn(0f, 1f)

            if (shadingFactor > 0f) {
                // When textured, a dark grey Multiply darkens the column while the texture stays
                // visible.
                drawRect(
                    color = if (textured) Color(0xFF222222).copy(alpha = shadingFactor) else Color.Black.copy(alpha = shadingFactor),
                    topLeft = Offset(x.toFloat(), yOffset),
                    size = IntSize(slitWidth, scaledSlitHeight).toSize(),
                    blendMode = if (textured) BlendMode.Multiply else DrawScope.DefaultBlendMode
                )
            }

            if (highlightFactor > 0f) {
                // When textured, the highlight uses 70% alpha with Lighten.
                drawRect(
                    color = if (textured) Color.White.copy(alpha = highlightFactor * 0.7f) else Color.White.copy(alpha = highlightFactor),
                    topLeft = Offset(x.toFloat(), yOffset),
                    size = IntSize(slitWidth, scaledSlitHeight).toSize(),
                    blendMode = if (textured) BlendMode.Lighten else DrawScope.DefaultBlendMode
                )
            }
        }
    }
}

/**
 * The asset stream is closed by use. An IOException from open propagates, and a null from
 * decodeStream on undecodable data becomes a NullPointerException through !!.
 */
@Throws(IOException::class)
fun loadImageBitmap(context: Context, assetPath: String): ImageBitmap {
    return context.assets.open(assetPath).use { inputStream: InputStream ->
        BitmapFactory.decodeStream(inputStream)!!.asImageBitmap()
    }
}
