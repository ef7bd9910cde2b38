/*
 * Converts Int, Short and Float values to and from byte arrays, and byte arrays to and from
 * URL-safe Base64 text. Int and Short are stored least significant byte first, while Float uses
 * ByteBuffer's default big-endian order.
 */
package app.norrizo.parts

import java.nio.ByteBuffer
import java.util.Base64

fun Int.toByteArray(offset: Int = 0): ByteArray {
    val ret = ByteArray(4)
    
    // Byte 0 takes the lowest 8 bits, so 0x12345678 becomes 78 56 34 12.
    ret[offset + 0] = (this).toByte()
    ret[offset + 1] = (this shr 8).toByte()
    ret[offset + 2] = (this shr 16).toByte()
    ret[offset + 3] = (this shr 24).toByte()
    
    return ret
}
fun ByteArray.toInt(offset: Int = 0): Int {
    // Masking with 0xFF stops sign extension, so the byte -1 adds 255 instead of all ones; for
    // example, FF 00 00 00 reads back as 255.
    return (this[offset + 0].toInt() and 0xFF) or
            ((this[offset + 1].toInt() and 0xFF) shl 8) or
            ((this[offset + 2].toInt() and 0xFF) shl 16) or
            ((this[offset + 3].toInt() and 0xFF) shl 24)
}

fun Short.toByteArray(offset: Int = 0): ByteArray {
    val ret = ByteArray(2)
    
    ret[offset + 0] = (this).toByte()
    ret[offset + 1] = (this.toInt() shr 8).toByte()
    
    return ret
}
fun ByteArray.toShort(offset: Int = 0): Short {
    // The final toShort keeps the low 16 bits, so FF FF reads back as -1.
    return ((this[offset + 0].toInt() and 0xFF) or
            ((this[offset + 1].toInt() and 0xFF) shl 8)).toShort()
}

fun Float.toByteArray(): ByteArray {
    val ret = ByteArray(4)
    ByteBuffer.wrap(ret).putFloat(this)
    
    return ret
}
fun ByteArray.toFloat(): Float {
    // Reads the first four bytes in big-endian order, which matches Float.toByteArray.
    return ByteBuffer.wrap(this).float
}

fun ByteArray.toURLBase64(): String {
    // Standard Base64 with '+', '/' and '=' swapped for URL-safe characters.
    return Base64.getEncoder().encode(this).toString(Charsets.UTF_8).replace('+', '-').replace('/', '_').replace('=', '~')
}
/**
 * Undoes the character swaps made by toURLBase64 before decoding, and returns null instead of
 * throwing when the decoder rejects the input.
 */
fun String.fromURLBase64(): ByteArray? {
    return try {
        Base64.getDecoder().decode(
            this.replace('-', '+').replace('_', '/').replace('~', '=')
        )
    } catch (e: IllegalArgumentException) {
        null
    }
}
