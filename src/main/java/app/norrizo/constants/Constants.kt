/*
 * Shared values for parsing floats, grid segment counts, amplitude and aspect ratios, offer length
 * and GIF export options.
 */
package app.norrizo.constants

val REGEX_FLOAT = "(\\d*\\.?\\d*)".toRegex()

const val fullscreenSegmentsX = 120

const val fullscreenSegmentsY = 80

const val BASE_AMPLITUDE_DENOMINATOR = 7f

const val ASPECT_RATIO = 1.5f

/**
 * Six minutes, in seconds.
 */
const val secsOfExtraOffer = 6 * 60

val GIFFrameratesAvailable: List<Int> = listOf(60, 50, 30, 24, 18, 12)

val GIFWidthsAvailable= listOf(1200, 600, 300, 150)
