/*
 * Exercises the Library screen on files written by the app's own save and export routines. files()
 * gives storage a device's layout and writes two saved flags, two still images and two GIFs with
 * staggered modification times. It returns each pair oldest first. The UI tests open the Library,
 * pick a tab, and tap rows or grid images. They read back what the app did from Robolectric's
 * recorded intents, from its media-scan paths and from the files left on disk. Each test calls
 * files() before opening the Library, and the last test calls the loaders directly.
 */
package app.norrizo

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.norrizo.parts.ImageExtension
import app.norrizo.parts.Layer
import app.norrizo.parts.availableDesigns
import app.norrizo.parts.getEditableFlagsDirectory
import app.norrizo.parts.getPicturesDirectory
import app.norrizo.parts.gif.GifRendererOptimized
import app.norrizo.parts.saveEditableFlag
import app.norrizo.parts.saveScreenshot
import app.norrizo.screen.loadLibraryImages
import app.norrizo.screen.loadSavedFlags
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

/**
 * Runs under Robolectric on a 400 by 800 dp portrait screen, with native graphics so bitmaps and
 * views really draw.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LibraryTest {
    /**
     * Starts MainActivity before each test body, so the app is already on screen when files()
     * writes to storage.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A fresh 60 by 40 bitmap is fully transparent; it serves as thumbnail, screenshot and GIF
     * frame alike.
     */
    private val image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
    /**
     * Ends with the background layer like the first saved flag but has one more layer in front, so
     * the two saved files differ in their layers.
     */
    private val flagLayers = listOf(Layer(1, availableDesigns[6].image, -1, 0.5f, 0.5f, 1f, 0.5f, false), Layer.LAYER_BACKGROUND)

    /** Two of each kind, made by the app's own export code, the second one newer. */
    private fun files(): Map<String, List<File>> {
        // Runs first so the pictures folder resolves under the external storage root and
        // FileProvider forgets roots from earlier tests.
        deviceStorage()
        // A saved file's name holds the millisecond, so the next save waits for a new one.
        fun aged(file: File, age: Int) = file.also { it.setLastModified(1_700_000_000_000L - age * 60_000L); Thread.sleep(2) }
        // Creates the pictures folder if needed and writes a one-frame GIF there under the given
        // name.
        fun gif(name: String) = File(getPicturesDirectory(context).apply { mkdirs() }, name).also { file ->
            val out = file.outputStream()
            // The renderer is called in order: prepare, one frame, then finish.
            GifRendererOptimized(true).run { prepareForWrite(out, -1, -1); writeFrame(out, image, 40); finishWrite(out) }
        }
        // Each list is oldest first, so screens that show newest first are compared against
        // reversed().
        return mapOf(
            "saved" to listOf(aged(saveEditableFlag(context, listOf(Layer.LAYER_BACKGROUND), image), 2), aged(saveEditableFlag(context, flagLayers, image), 1)),
            "exported" to listOf(aged(saveScreenshot(context, image, ImageExtension.PNG), 2), aged(saveScreenshot(context, image, ImageExtension.JPG), 1)),
            "animated" to listOf(aged(gif("a.gif"), 2), aged(gif("b.gif"), 1)),
        )
    }

    /** Taps a grid image once it has loaded and so has a size. */
    private fun tapImage(index: Int) {
        val image = rule.onNodeWithContentDescription("Your flag $index")
        // Waits up to 5 seconds, because a click on a node that has not been measured yet would
        // land on nothing.
        rule.waitUntil(5_000) { image.fetchSemanticsNode().size.height > 0 }
        image.performClick()
    }

    /**
     * Matches only clickables inside the dialog, so the grid behind it never shifts the indexes.
     */
    private fun dialogButtons() = rule.onAllNodes(hasClickAction() and hasAnyAncestor(isDialog())) // delete, animate, share, open

    @Test
    fun theSavedTabListsFlagsNewestFirstAndOpensSharesAndDeletesThem() {
        val saved = files().getValue("saved")
        rule.onNodeWithText("Library").performClick()
        rule.onNodeWithText("SAVED").performClick()
        // Sorting by each row's top edge puts the semantics nodes in the order seen on screen, top
        // to bottom.
        val names = rule.onAllNodes(hasText("Flag", substring = true)).fetchSemanticsNodes()
            .sortedBy { it.boundsInRoot.top }.map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text }
        // Newest first, so saved[1] heads the list.
        assertEquals(saved.reversed().map { it.name }, names)

        // The first Share sits on the top row, saved[1]; the app answers with a chooser whose
        // wrapped intent carries the link as text.
        rule.onAllNodesWithContentDescription("Share").onFirst().performClick()
        val link = nextStartedIntent()!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertEquals(true, link.startsWith("https://vexillo.example/flag/A/"))

        // The first Delete again hits the top row, so saved[1] must be gone from disk and from the
        // list.
        rule.onAllNodesWithContentDescription("Delete").onFirst().performClick()
        rule.waitForIdle()
        assertFalse(saved[1].exists())
        rule.onAllNodesWithText(saved[1].name).assertCountEquals(0)
        // Opening the remaining older flag and sharing it yields only the background layer, which
        // shows that the kept file is the one loaded.
        rule.onNodeWithText(saved[0].name).performClick()
        assertEquals(listOf(Layer.LAYER_BACKGROUND), rule.sharedLayers())
    }

    @Test
    fun theExportedTabOpensTheDialogOfTheTappedImage() {
        // The Library opens on the exported tab, so no tab is tapped here; grid index 0 is the
        // newest image, exported[1].
        val exported = files().getValue("exported")
        rule.onNodeWithText("Library").performClick()
        tapImage(0)
        rule.onNodeWithText("Preview").assertExists()
        dialogButtons()[2].performClick() // share: its intent comes in the media scan's answer,
        rule.waitForIdle() // which Robolectric's scanner never sends; the file reaches the scanner
        // Only the tapped image was handed to the scanner.
        assertEquals(setOf(exported[1].path), ShadowMediaScannerConnection.getSavedPaths())
        dialogButtons()[3].performClick()
        rule.waitForIdle()
        val view = nextStartedIntent()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The open button views the file through the provider's pictures root, named after the
        // file.
        assertEquals("content://app.norrizo.provider/pictures/${exported[1].name}", view.data.toString())
        dialogButtons()[0].performClick()
        rule.waitForIdle()
        assertFalse(exported[1].exists())
        // With one image left, only index 0 remains.
        rule.onNodeWithContentDescription("Your flag 1").assertDoesNotExist()
        // Index 0 is now the older image, exported[0].
        tapImage(0)
        rule.onNodeWithText("Preview").assertExists()
        rule.mainClock.autoAdvance = false // the waving preview never stops asking for frames
        dialogButtons()[1].performClick()
        // Two seconds on the paused clock are enough for the animate button to bring up text
        // containing Render.
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("Render", substring = true).assertExists()
    }

    @Test
    fun theAnimatedTabOpensTheDialogOfTheTappedGif() {
        val animated = files().getValue("animated")
        rule.onNodeWithText("Library").performClick()
        rule.onNodeWithText("ANIMATED").performClick()
        // Grid index 1 is the second tile, and the open button must view animated[0], the older
        // GIF, so this tab also lists newest first.
        tapImage(1)
        dialogButtons()[3].performClick()
        rule.waitForIdle()
        assertEquals("content://app.norrizo.provider/pictures/${animated[0].name}", nextStartedIntent()!!.data.toString())
    }

    @Test
    fun loadingKeepsEachKindNewestFirst() {
        val files = files()
        val exported = arrayListOf<File>()
        val animated = arrayListOf<File>()
        val loading = mutableStateOf(true)
        // runBlocking holds the test until the loader has filled the lists and cleared the loading
        // flag.
        runBlocking { loadLibraryImages(getPicturesDirectory(context), arrayListOf(), exported, animated, arrayListOf(), loading) }
        assertEquals(files.getValue("exported").reversed(), exported)
        // Only membership is compared for GIFs; their order is left to the UI test above.
        assertEquals(files.getValue("animated").toSet(), animated.toSet())
        assertFalse(loading.value)
        val saved = mutableStateListOf<File>()
        runBlocking { loadSavedFlags(getEditableFlagsDirectory(context), arrayListOf(), saved) }
        // The snapshot list is copied to a plain list and compared element by element with the
        // saved files, newest first.
        assertEquals(files.getValue("saved").reversed(), saved.toList())
    }
}
