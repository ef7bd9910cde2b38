package app.norrizo.parts

import androidx.annotation.DrawableRes
import androidx.datastore.preferences.core.Preferences

/**
 * When chosen, monochromatic designs open the color dialog; image is a drawable resource ID.
 */
data class Design(
	val product: Preferences.Key<Boolean>?,
	@DrawableRes val image: Int,
	val segments_x: Int,
	val segments_y: Int,
	val aspect_ratio: Float,
	val monochromatic: Boolean,
) {
	/**
	 * The form parts/AvailableDesigns.kt writes: width and height are the segment counts,
	 * imageScale the aspect ratio, colors marks a monochromatic design, and proVersion the product
	 * key that unlocks it (none for a free design).
	 */
	constructor(
		@DrawableRes image: Int,
		width: Int,
		height: Int,
		imageScale: Float,
		colors: Boolean,
		proVersion: Preferences.Key<Boolean>? = null,
	) : this(proVersion, image, width, height, imageScale, colors)
}
