/*
 * Renders layer lists off-screen into bitmaps, writes them as images or as zipped editable-flag
 * archives, and hands files or text to other apps through intents. saveEditableFlag and
 * loadEditableFlag form a pair. The save side stages "layers.txt" (a prefix line followed by the
 * data) and "preview.png" in internal storage, then zips both. The load side looks for exactly
 * those entry names. File.getMimeType walks a chain of guesses: it reads the stream content first,
 * then tries Files.probeContentType, then falls back to the content resolver or the extension map.
 */
package app.norrizo.parts

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

import app.norrizo.R
import app.norrizo.gui.ProcessedLayerData
import app.norrizo.gui.drawLayers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLConnection
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Draws onto a fresh width×height ImageBitmap through a standalone CanvasDrawScope with
 * left-to-right layout, then converts it to an Android Bitmap. The fixed size is wrapped in
 * mutableStateOf because drawLayers takes state holders.
 */
fun renderToBitmap(
    width: Int,
    height: Int,
    processedLayers: List<ProcessedLayerData>,
    density: Density,
): Bitmap {
    val bitmap = ImageBitmap(width, height)
    val canvas = Canvas(bitmap)
    val scope = CanvasDrawScope()
    scope.draw(density, LayoutDirection.Ltr, canvas, Size(
            width = width.toFloat(),
            height = height.toFloat()
        )) {
        // Brackets drawLayers so that any transform or clip it leaves on the canvas is undone
        // before the bitmap is returned.
        canvas.save()
        drawLayers(
            canvasWidth = mutableStateOf(width.toFloat()),
            canvasHeight = mutableStateOf(height.toFloat()),
            processedLayers = processedLayers,
            density = density,
        )
        canvas.restore()
    }

    return bitmap.asAndroidBitmap()
}

fun saveScreenshot(
    context: Context,
    image: Bitmap,
    extension: ImageExtension,
): File {
    // The name comes from the current millis plus the extension's string form, e.g. 1234 gives
    // "NorriZo_1234.<ext>". Two saves in the same millisecond share a name, and the earlier file
    // is deleted and replaced.
    val filename = "NorriZo_${System.currentTimeMillis()}.$extension"
    val dir = getPicturesDirectory(context)

    dir.mkdirs()
    val file = File(dir, filename)
    if (file.exists())
        file.delete()
    file.createNewFile()

    val fos = FileOutputStream(file)
    // Quality 97 affects JPEG and WEBP, while PNG is lossless and ignores it. Any other extension
    // writes nothing and leaves the new file empty.
    if (extension is ImageExtension.PNG)
        image.compress(
            Bitmap.CompressFormat.PNG, 97, fos
        )
    else if (extension is ImageExtension.JPG)
        image.compress(
            Bitmap.CompressFormat.JPEG, 97, fos
        )
    else if (extension is ImageExtension.WEBP)
        image.compress(
            @Suppress("DEPRECATION") Bitmap.CompressFormat.WEBP, 97, fos
        )
    fos.flush()
    fos.close()

    return file
}

/**
 * Only Android 10 exactly uses the app-specific external Pictures folder. Every other version uses
 * the public Pictures directory, and both paths end in a "NorriZo" subfolder.
 */
fun getPicturesDirectory(context: Context): File {
    return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
        File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "NorriZo")
    else File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NorriZo")
}

/**
 * getExternalFilesDir returns null when shared storage is unavailable, so callers receive null in
 * that case.
 */
fun getEditableFlagsDirectory(context: Context): File? {
    return context.getExternalFilesDir(null)
}

fun shareImage(context: Context, path: String, mime: String) {
    // Scanning first gives the file a media Uri, which is then shared from the completion
    // callback. The "Share" bundle is never put on this intent, so startActivity gets null
    // options.
    MediaScannerConnection.scanFile(context, arrayOf(path), arrayOf(mime)) { _, uri ->
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.designed_in_norrizo))
        shareIntent.type = mime
        context.startActivity(shareIntent, shareIntent.getBundleExtra("Share"))
    }
}

fun shareUrl(context: Context, url: String) {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.putExtra(Intent.EXTRA_TEXT, url)
    shareIntent.type = "text/plain"
    // Wrapped in a chooser with no title, so the user always picks the target app.
    context.startActivity(Intent.createChooser(shareIntent, null))
}

/**
 * Switches to the main dispatcher before launching the viewer and grants it read access to the
 * Uri. The type is always "image/png", whatever the file really is.
 */
suspend fun viewImage(context: Context, imageUri: Uri) = withContext(Dispatchers.Main) {
    val intent = Intent()
    intent.apply {
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        action = Intent.ACTION_VIEW
        setDataAndType(imageUri, "image/png")
    }
    context.startActivity(intent, intent.getBundleExtra("Share"))
}

fun mediaScan(
    context: Context,
    filePaths: Array<String>,
    fileMimes: Array<String>,
) {
    try {
        // Fire-and-forget: the completion callback ignores its results, and only Error throwables
        // are swallowed, while exceptions still propagate.
        MediaScannerConnection.scanFile(
            context,
            filePaths,
            fileMimes,
        ) { _, _ -> }
    } catch (_: Error) {
    }
}

/**
 * Directories return null without being opened. The stream is closed in finally on every path,
 * including when the fallback runs.
 */
fun File.getMimeType(context: Context): String? {

    if (this.isDirectory)
        return null

    val fileInputStream = FileInputStream(this)
    val mimeType = try {
        URLConnection.guessContentTypeFromStream(fileInputStream)
            ?: catchUrlMimeType(this, context)
    } catch (e: IOException) {
        catchUrlMimeType(this, context)
    } finally {
        fileInputStream.close()
    }

    return mimeType
}

private fun fallbackMimeType(context: Context, uri: Uri): String? {
    // Callers in this file pass Uri.fromFile, a file scheme, so only the extension branch runs
    // there. For example, "a.PNG" is lowercased to "png" and then looked up.
    return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        // content scheme must be handled by context.getContentResolver() instead
        context.contentResolver.getType(uri)
    } else {
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
    }
}

private fun catchUrlMimeType(file: File, context: Context): String? {
    val uri = Uri.fromFile(file)
    val path = Paths.get(uri.toString())

    return try {
        // Falls back both when the probe returns null and when it throws IOException.
        Files.probeContentType(path) ?: fallbackMimeType(context, uri)
    } catch (e: IOException) {
        fallbackMimeType(context, uri)
    }
}

fun isStaticImage(file: File): Boolean {

    // Compares the extension exactly, case-sensitively, with the three constants. The file itself
    // is never opened.
    return file.extension in listOf(
        ImageExtension.PNG.extension,
        ImageExtension.JPG.extension,
        ImageExtension.WEBP.extension,
    )
}

fun isGif(file: File): Boolean {

    return file.extension == ImageExtension.GIF.extension
}

fun saveEditableFlag(
    context: Context,
    layers: List<Layer>,
    preview: Bitmap,
): File {

    // compressLayerData yields the prefix and the data as a pair.
    val (prefix, data) = compressLayerData(layers)
    val filename = "Flag${System.currentTimeMillis()}.norrizo"
    val file = File(getEditableFlagsDirectory(context), filename)
    if (file.exists())
        file.delete()
    file.createNewFile()

    val fos = FileOutputStream(file)

    // The staging files use fixed names in internal storage and are overwritten on every save.
    // These names must match the entry names that loadEditableFlag matches.
    val dataFile = File(context.filesDir, "layers.txt")
    // Loading splits at the first newline, so the prefix must not contain '\n', while the data
    // may.
    dataFile.writeText("$prefix\n")
    dataFile.appendText(data)

    val previewFile = File(context.filesDir, "preview.png")
    FileOutputStream(previewFile).use { previewOut ->
        preview.compress(
            Bitmap.CompressFormat.PNG,
            90,
            previewOut,
        )
    }

    val files = arrayOf(dataFile, previewFile)

    // Each staging file becomes one entry named after it. use closes the zip stream after the last
    // entry.
    ZipOutputStream(fos).use { zipOut ->

        for (f in files) {
            FileInputStream(f).use { fis ->
                val zipEntry = ZipEntry(f.name)
                zipOut.putNextEntry(zipEntry)
                fis.copyTo(zipOut)
                zipOut.closeEntry()
            }
        }
    }
    fos.close()

    return file
}

fun loadEditableFlag(
    context: Context,
    zipFile: File,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
): Pair<Pair<String?, String?>, Bitmap?> {
    // Any entry missing from the archive leaves its value null, and unrecognized entry names are
    // skipped.
    var prefix: String? = null
    var data: String? = null
    var preview: Bitmap? = null

    ZipInputStream(FileInputStream(zipFile)).use { zis ->
        var entry = zis.nextEntry
        while (entry != null) {
            when (entry.name) {
                "layers.txt" -> {
                    // limit = 2 keeps newlines inside the data intact. Text without a newline
                    // gives one part and leaves both prefix and data null.
                    val text = zis.reader().readText().split('\n', limit = 2)
                    Log.e("DATA", text.toString())
                    if (text.size == 2) {
                        prefix = text[0]
                        data = text[1]
                    }
                }
                "preview.png" -> {
                    val bytes = zis.readBytes()
                    // decodeByteArray yields null for bytes it cannot decode.
                    preview = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }
            }
            zis.closeEntry()
            entry = zis.nextEntry
        }
    }

    return (prefix to data) to preview
}

fun isEditableFlag(file: File): Boolean {

    return file.extension == ImageExtension.EDITABLE.extension
}
