@file:JvmName("LayerKt")

package app.norrizo.parts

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
