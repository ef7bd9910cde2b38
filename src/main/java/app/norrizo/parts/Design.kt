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
)
