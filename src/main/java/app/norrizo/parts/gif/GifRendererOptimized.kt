/*
 * Builds the GifEncoder lazily on the first writeFrame, so a size of -1 can fall back to that
 * frame's bitmap size. The encoder keeps the stream passed with that first frame and writes every
 * later frame to it. Calls go prepareForWrite, then writeFrame once per frame, then finishWrite.
 */
package app.norrizo.parts.gif

import android.graphics.Bitmap
import com.squareup.gifencoder.GifEncoder
import com.squareup.gifencoder.ImageOptions
import java.io.OutputStream
import java.util.concurrent.TimeUnit

/**
 * Writes an animated GIF frame by frame through com.squareup.gifencoder. With loop set, the GIF
 * repeats for ever; otherwise it plays once.
 */
class GifRendererOptimized(private val loop: Boolean) {
    private var encoder: GifEncoder? = null
    private var width = -1
    private var height = -1

    /**
     * A width or height of -1 takes that size from the first frame.
     */
    fun prepareForWrite(out: OutputStream, width: Int, height: Int) {
        this.width = width
        this.height = height
        // Dropping the encoder makes the next writeFrame start a new GIF with its own header,
        // rather than append to the previous one.
        encoder = null
    }

    fun writeFrame(out: OutputStream, bitmap: Bitmap, delayMs: Int) {
        val gif = encoder ?: GifEncoder(
            out,
            if (width == -1) bitmap.width else width,
            if (height == -1) bitmap.height else height,
            if (loop) 0 else 1
        ).also { encoder = it }
        // A fresh ARGB buffer of this bitmap's size for every frame, read row by row with the
        // bitmap width as the stride.
        val pixels = IntArray(bitmap.width * bitmap.height)
        // The encoder reads the RGB bits of each ARGB pixel and leaves alpha aside.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Each frame carries its own delay, given in milliseconds; GIF itself stores delays in
        // hundredths of a second.
        gif.addImage(pixels, bitmap.width, ImageOptions().setDelay(delayMs.toLong(), TimeUnit.MILLISECONDS))
    }

    fun finishWrite(out: OutputStream) {
        // With no frame written the encoder is still null, so only the stream is closed.
        encoder?.finishEncoding()
        out.close()
    }
}
