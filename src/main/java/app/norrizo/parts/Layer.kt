package app.norrizo.parts

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.norrizo.R

/**
 * Layer represents one layer of design in the flag
 *
 * Values:
 * [number] - Position of the layer in the flag. Smaller -> farther back, e.g. `0` will always be at the bottom
 * [image] - Resource ID of layer's image
 * [color] - Layer's color in `ARGB_8888` format
 * [posX] - +- `0.0`, 0 is a left edge of the basic dimensions, bigger than `0.5` is outside the screen on the right
 * [posY] - +- `0.0`, 0 is an upper edge of the basic dimensions, bigger than `0.5` is outside the screen on the bottom
 * [scale] - Layer's scale as a factor, only postive numbers that make sense, usually `<1.0` to `5.0`
 * [rotation] - Layer's rotation, compensation for randomisation, `0.5` is unedited
 * [optionsOpen] - Is the buttons for this layer shown in UI?
 */
data class Layer(
    val number: Int,
    val image: Int,
    var color: Int,
    var posX: Float,
    var posY: Float,
    var scale: Float,
    var rotation: Float,
    val optionsOpen: Boolean
) : Parcelable {
    /**
     * Save attributes to a Parcel to pass between Android activities
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order must match the read order in createFromParcel, since a Parcel carries no
        // field names.
        parcel.writeInt(number)
        parcel.writeInt(image)
        parcel.writeInt(color)
        parcel.writeFloat(posX)
        parcel.writeFloat(posY)
        parcel.writeFloat(scale)
        parcel.writeFloat(rotation)
        // optionsOpen is written as 1 or -1, and createFromParcel treats any value above 0 as
        // true.
        parcel.writeInt(if (optionsOpen) 1 else -1)
    }

    /**
     * Convert the layer to a `ByteArray`
     */
    fun toByteArray(): ByteArray? {
        // Find index of stored image
        val imageId = findDesignIndexById(image) ?: return null
        // Verify that image index is within short range
        if (imageId > Short.MAX_VALUE) return null

        // The image is stored as its index in the design list, not as its resource ID, and the
        // index must fit in a Short.
        val imageIndex = imageId.toShort().toByteArray()
        val layerColor = color.toByteArray()
        val layerScale = scale.toByteArray()
        val layerPosX = posX.toByteArray()
        val layerPosY = posY.toByteArray()
        val layerRotation = rotation.toByteArray()
        // Layout is 22 bytes: index 2, color 4, scale 4, posX 4, posY 4, rotation 4. Scale comes
        // before position here, unlike the constructor, and toLayer reads in this order.
        return byteArrayOf(
            imageIndex[0], imageIndex[1],
            layerColor[0], layerColor[1], layerColor[2], layerColor[3],
            layerScale[0], layerScale[1], layerScale[2], layerScale[3],
            layerPosX[0], layerPosX[1], layerPosX[2], layerPosX[3],
            layerPosY[0], layerPosY[1], layerPosY[2], layerPosY[3],
            layerRotation[0], layerRotation[1], layerRotation[2], layerRotation[3],
        )
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR exposes it as the static field that the Parcelable framework
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<Layer> {
        /**
         * Create a layer
         * @param parcel Data to get back values from
         */
        override fun createFromParcel(parcel: Parcel) : Layer {
            // Arguments follow the constructor order, which matches the write order in
            // writeToParcel.
            return Layer(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt() > 0
            )
        }

        override fun newArray(size: Int): Array<Layer?> = arrayOfNulls(size)

        const val NONEXISTENT_INDEX = -10

        /**
         * Number 0 keeps the background at the bottom. Rotation 0.5 is unedited. It needs
         * availableDesigns to be non-empty when this object is initialised.
         */
        val LAYER_BACKGROUND = Layer(0, availableDesigns[0].image, Color.White.toArgb(),0.5f, 0.5f,1f, 0.5f, false)
        /**
         * Debug layers use numbers 1 to 3, so they stack above the background in this order.
         */
        val LAYER_DEBUG = Layer(1, R.drawable.cl_circle, Color.Gray.toArgb(), .5f, .5f, 0.8f, 0.5f, false)
        val LAYER_DEBUG_A = Layer(2, R.drawable.cl_full, Color.Yellow.toArgb(), 0.25f, 0.25f, 0.5f, 0.5f, false)
        val LAYER_DEBUG_B = Layer(3, R.drawable.cl_full, Color.Blue.toArgb(), 0.75f, 0.75f, 0.5f, 0.5f, false)
    }
}

/**
 * Needs at least 22 bytes in the layout written by toByteArray. Shorter input throws. optionsOpen
 * is always restored as false.
 */
fun List<Byte>.toLayer(number: Int): Layer? {
    val layerImageIndex = (
        byteArrayOf(
            this[0],
            this[1]
        )
    ).toShort()
    val layerColor = (byteArrayOf(
            this[2],
            this[3],
            this[4],
            this[5]
        )).toInt()
    // Scale is read before posX and posY to match toByteArray, although the constructor takes it
    // after them.
    val layerScale = (byteArrayOf(
            this[6],
            this[7],
            this[8],
            this[9]
        )).toFloat()
    val layerPosX = (byteArrayOf(
            this[10],
            this[11],
            this[12],
            this[13]
        )).toFloat()
    val layerPosY = (byteArrayOf(
            this[14],
            this[15],
            this[16],
            this[17]
        )).toFloat()
    val layerRotation = (
        byteArrayOf(
            this[18],
            this[19],
            this[20],
            this[21]
        )
    ).toFloat()
    // If layer index is out of known index range, don't open it
    if (layerImageIndex < 0 || availableDesigns.size <= layerImageIndex) return null
    // The range check above keeps this index inside availableDesigns.
    val layerImage = availableDesigns[layerImageIndex.toInt()].image
    return Layer(
        number,
        layerImage,
        layerColor,
        layerPosX,
        layerPosY,
        layerScale,
        layerRotation,
        false
    )
}

/**
 * Encode layers into a template string
 * @param layers Flag layers to save
 * @return Pair<CurrentEncoding, Template String>
 */
fun compressLayerData(layers: List<Layer>): Pair<String, String> {
    // Layers are written in reverse. restoreTemplate reads the chunks from last to first, so the
    // list comes back in its original order.
    var template = byteArrayOf()
    layers.reversed().forEach {
        val buffer = it.toByteArray()
        // A layer whose design can't be indexed is dropped silently, leaving one 22-byte chunk
        // fewer.
        if (buffer != null) template += buffer
    }
    // "A" is the only encoding tag restoreTemplate accepts.
    return Pair("A", template.toURLBase64())
}
