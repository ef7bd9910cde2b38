/*
 * Robolectric tests of the Animate flow. A PNG shared into MainActivity opens a screen whose
 * sliders, framerate and width choices set the frame count, the stepped preview and the exported
 * GIF. Further tests check the duration and frame rules, the size limit and the fallback image
 * loader directly. Gif parses saved files by walking the GIF block structure, so size and
 * per-frame delays can be checked. The UI tests step Compose's main clock by hand after launch,
 * advancing it inside each waitUntil poll.
 */
package app.norrizo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.norrizo.parts.ExportResult
import app.norrizo.parts.ImageExtension
import app.norrizo.parts.calculateGifDuration
import app.norrizo.parts.calculateGifFrames
import app.norrizo.parts.exportFlagWaveGif
import app.norrizo.parts.getPicturesDirectory
import app.norrizo.parts.saveScreenshot
import app.norrizo.screen.LoadImageAction
import androidx.compose.runtime.mutableFloatStateOf
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** What a GIF file holds: its size, and each frame's delay in hundredths of a second. */
private class Gif(bytes: ByteArray) {
    /**
     * Width and height are little-endian 16-bit values at bytes 6 to 9 of the GIF header; for
     * example, bytes 0x96 and 0x00 give 150.
     */
    val width = (bytes[6].toInt() and 0xff) or ((bytes[7].toInt() and 0xff) shl 8)
    val height = (bytes[8].toInt() and 0xff) or ((bytes[9].toInt() and 0xff) shl 8)
    val delays = mutableListOf<Int>()
    init {
        // Reads a byte as 0 to 255, since Kotlin bytes are signed.
        fun u(i: Int) = bytes[i].toInt() and 0xff
        // A colour table follows only when the packed byte's top bit is set. For low three bits n
        // it holds 3 bytes times 2^(n+1) entries; for example, n = 7 gives 3 × 256 = 768 bytes.
        fun table(packed: Int) = if (packed and 0x80 != 0) 3 * (2 shl (packed and 7)) else 0
        // Skips a chain of length-prefixed data sub-blocks and returns the index just past the
        // zero-length terminator.
        fun skipSubBlocks(start: Int): Int { var i = start; while (u(i) != 0) i += u(i) + 1; return i + 1 }
        // Blocks start after the 13-byte header and logical screen descriptor, plus any global
        // colour table, whose flags are in byte 10.
        var i = 13 + table(u(10))
        var delay = 0
        // Walks blocks until the trailer byte 0x3B.
        while (u(i) != 0x3B) {
            if (u(i) == 0x21) {
                // A graphic control extension carries the delay at offsets 4 and 5. The value
                // stays in delay and is given to every following image until another extension
                // replaces it.
                if (u(i + 1) == 0xF9) delay = u(i + 4) or (u(i + 5) shl 8)
                // Skips from the block-size byte through all of the extension's sub-blocks.
                i = skipSubBlocks(i + 2)
            } else { // 0x2C, an image
                // Records one delay per image descriptor, in hundredths of a second.
                delays += delay
                // Skips the 10-byte image descriptor, any local colour table and the one LZW
                // code-size byte, then the image data sub-blocks.
                i = skipSubBlocks(i + 10 + table(u(i + 9)) + 1)
            }
        }
    }
}

/**
 * The fixed 400 × 800 dp screen keeps capture coordinates stable, and native graphics mode makes
 * drawing produce real pixels for the bitmap comparisons.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnimateTest {
    /**
     * The rule is empty because shareImage launches the activity with its own intent.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Sliders are found as the nodes carrying progress-bar range info, in composition order.
     */
    private val sliders = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Every test here must launch through shareImage, since close expects a scenario.
     */
    @After fun close() = scenario!!.close()

    /**
     * Saves a blank 300 × 200 PNG and launches MainActivity with it as an ACTION_SEND stream, the
     * way another app shares an image; returns the saved file.
     */
    private fun shareImage(): File {
        deviceStorage()
        val file = saveScreenshot(context, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), ImageExtension.PNG)
        val intent = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            .setClassName("app.norrizo", MainActivity::class.java.name)
        rule.mainClock.autoAdvance = false // the waving preview never stops asking for frames
        scenario = ActivityScenario.launch(intent)
        rule.mainClock.advanceTimeBy(2_000)
        // Steps the clock 100 ms per poll, for up to 10 s, until the Animate controls' sliders
        // appear.
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeBy(100); rule.onAllNodes(sliders).fetchSemanticsNodes().isNotEmpty() }
        return file
    }

    @Test
    fun aSharedPngOpensAnimateWhoseControlsSetTheFrameCount() {
        shareImage()
        // 0.95 s at 24 fps is 22.8 frames, truncated to 22.
        rule.onNodeWithText("Render 22 frames").assertExists() // 0.95 s at 24 fps
        // The third slider at its maximum shortens the duration to 199 ms, and 199 × 24 / 1000 =
        // 4.776 gives 4 frames.
        rule.onAllNodes(sliders)[2].performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Render 4 frames").assertExists() // 0.199 s
        // Switching from 24 to 60 fps gives 199 × 60 / 1000 = 11.94, which is 11 frames.
        rule.onNodeWithText("24").performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("60").performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Render 11 frames").assertExists()

        // Choosing a new image must start the system photo picker.
        rule.onNodeWithContentDescription("Select image").performClick()
        rule.mainClock.advanceTimeBy(500)
        val pick = nextStartedIntent()!!
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.action)
        // Ten bytes that no decoder reads as an image, so loading must fail.
        val broken = File(context.cacheDir, "broken.png").apply { writeBytes(ByteArray(10)) }
        // Robolectric delivers the picker result straight to the activity, as if the broken file
        // had been chosen.
        scenario!!.onActivity { shadowOf(it).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(broken))) }
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeBy(100); rule.onAllNodes(hasText("Couldn't load your image")).fetchSemanticsNodes().isNotEmpty() }
        // Lets the error snackbar time out before the frame count is checked again.
        rule.mainClock.advanceTimeBy(5_000)
        rule.onNodeWithText("Render 11 frames").assertExists() // the shared image stays
    }

    @Test
    fun thePreviewAtTheChosenFramerateGoesOnFromTheWaveShown() {
        shareImage()
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.mainClock.advanceTimeByFrame() // the stepped preview starts
        // Draws the window into a 400 × 280 bitmap shifted up by 70 px, so only the band from y =
        // 70 to y = 350 is captured.
        fun preview() = Bitmap.createBitmap(400, 280, Bitmap.Config.ARGB_8888).also { bitmap ->
            scenario!!.onActivity { Canvas(bitmap).apply { translate(0f, -70f) }.let(it.window.decorView::draw) }
        }
        val shown = preview()
        // One Compose frame is about 16 ms while a 24 fps step is about 41.7 ms, so the stepped
        // preview must not have moved.
        rule.mainClock.advanceTimeByFrame() // less than a frame of 24 fps
        assertTrue(shown.sameAs(preview()))
    }

    @Test
    fun exportWritesAGifOfTheChosenWidthFramesAndDelay() {
        shareImage()
        // Changes the width from 1200 to 150, the size later checked in the saved file.
        rule.onNodeWithText("1200").performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("150").performClick()
        rule.mainClock.advanceTimeBy(500)
        // The default 0.95 s at 24 fps is confirmed as 22 frames before exporting.
        rule.onNodeWithText("Render 22 frames").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("Export GIF").performClick()
        // Lists GIFs on each call, so every call sees the directory as it is at that moment.
        val gifs = { getPicturesDirectory(context).listFiles()!!.filter { it.extension == "gif" } }
        // Polls for the "GIF saved" snackbar for up to 30 s, stepping the clock 100 ms each time.
        rule.waitUntil(30_000) {
            rule.mainClock.advanceTimeBy(100)
            rule.onAllNodes(hasText("GIF saved")).fetchSemanticsNodes().isNotEmpty()
        }
        val gif = Gif(gifs().single().readBytes())
        assertEquals(150 to 150, gif.width to gif.height)
        // Each frame lasts 1000 / 24 ≈ 41.7 ms, stored as 4 hundredths of a second.
        assertEquals(List(22) { 4 }, gif.delays) // 1000 / 24 ms
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("View").performClick()
        // Idling the main looper lets the View action start its intent before the check.
        rule.waitUntil { rule.mainClock.advanceTimeBy(100); shadowOf(Looper.getMainLooper()).idle(); peekStartedIntent() != null }
        // View opens the GIF through the app's content provider rather than by file path.
        assertEquals("content://app.norrizo.provider/pictures/${gifs().single().name}", nextStartedIntent()!!.data.toString())
    }
}

/**
 * Exercises the rules and loaders directly, without launching an activity.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnimateRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun durationShrinksWithTheSquareOfTheSpeedAndFramesTruncate() {
        // Speeds 0, 0.5 and 1 give 1200, 950 and 199 ms.
        assertEquals(listOf(1200, 950, 199), listOf(0f, 0.5f, 1f).map { calculateGifDuration(it) })
        // Frame counts truncate: 24 × 950 / 1000 = 22.8 gives 22, 60 × 950 / 1000 = 57, and 12 ×
        // 50 / 1000 = 0.6 gives 0.
        assertEquals(listOf(22, 57, 0), listOf(24 to 950, 60 to 950, 12 to 50).map { (fps, ms) -> calculateGifFrames(ms, fps) })
    }

    @Test
    fun aGifTooBigIsRefusedBeforeAnythingIsWritten() {
        val result = runBlocking {
            // A width of 9601 is refused, and the error names both dimensions as floats.
            exportFlagWaveGif(context, mutableFloatStateOf(0f), MainScope(), 24, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888),
                9601f, 100f, 1f, 1f, 0f, 0f, 0.5f, false)
        }
        assertEquals(ExportResult.Error("Dimensions too big: 9601.0 × 100.0"), result)
        // The size check comes before any file is created, so the pictures directory stays empty.
        assertTrue(getPicturesDirectory(context).listFiles().isNullOrEmpty())
    }

    @Test
    fun withoutAUriTheNewestStaticImageIsLoaded() {
        // Saves a blank image and backdates it by age minutes from a fixed instant, so the order
        // by modification time is known.
        fun image(width: Int, extension: ImageExtension, age: Int) =
            saveScreenshot(context, Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888), extension)
                .also { it.setLastModified(1_700_000_000_000L - age * 60_000L) }
        image(30, ImageExtension.PNG, 3)
        image(20, ImageExtension.JPG, 2)
        image(10, ImageExtension.PNG, 4)
        // The GIF is written after the others' backdated times, so it is the newest file, but it
        // holds no image and must be passed over.
        File(getPicturesDirectory(context), "newest.gif").writeBytes(ByteArray(10))
        val loaded = mutableStateOf<Bitmap?>(null)
        val done = mutableStateOf(false)
        runBlocking { LoadImageAction(context, null, loaded, SnackbarHostState(), done).run() }
        // Width 20 marks the JPG, two minutes old, the newest of the three static images.
        assertEquals(20, loaded.value!!.width)
        // done is set once loading has ended.
        assertTrue(done.value)
    }
}
