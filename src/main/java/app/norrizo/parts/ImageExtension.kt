/*
 * Lists a fixed set of image file types, and each object holds its lowercase extension string,
 * which toString returns. fromExtension turns a string back into the matching object.
 */
package app.norrizo.parts

sealed class ImageExtension(val extension: String) {
    object PNG: ImageExtension(extension = "png")
    object JPG: ImageExtension(extension = "jpg")
    object WEBP: ImageExtension(extension = "webp")
    
    object GIF: ImageExtension(extension = "gif")
    
    // The app's own editable format.
    object EDITABLE: ImageExtension(extension = "norrizo")
    
    override fun toString(): String {
        return extension
    }
    
    companion object {
        fun fromExtension(extension: String): ImageExtension {
            // Matching ignores case, so "PNG" or "Png" gives PNG. Any other string, including
            // "jpeg", throws IllegalArgumentException.
            return when (extension.lowercase()) {
                PNG.extension -> PNG
                JPG.extension -> JPG
                WEBP.extension -> WEBP
                GIF.extension -> GIF
                EDITABLE.extension -> EDITABLE
                else -> throw IllegalArgumentException("Unsupported image extension: $extension")
            }
        }
    }
}
