/*
 * Robolectric tests of saving and opening flags: image export at a chosen format and size followed
 * by a View intent, and the zipped editable flag with its reader. They also cover flag links
 * opened by a VIEW intent, and the compact encoding that restoreTemplate reads back, including its
 * error messages. twoLayers is the fixture for the encoding and file round trips.
 */
package app.norrizo

import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color as AndroidColor
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.norrizo.parts.Layer
import app.norrizo.parts.RestoreResult
import app.norrizo.parts.availableDesigns
import app.norrizo.parts.compressLayerData
import app.norrizo.parts.getEditableFlagsDirectory
import app.norrizo.parts.getPicturesDirectory
import app.norrizo.parts.loadEditableFlag
import app.norrizo.parts.restoreTemplate
import app.norrizo.parts.saveEditableFlag
import app.norrizo.parts.toURLBase64
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.zip.ZipFile

/**
 * A red layer of design 6 over the background, so the round trips carry two layers of different
 * designs.
 */
private val twoLayers = listOf(
    Layer(1, availableDesigns[6].image, Color.Red.toArgb(), 0.2f, 0.7f, 0.5f, 0.25f, false),
    Layer.LAYER_BACKGROUND,
)

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportShareLinkTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Application>()

    // Opens the export sheet from the second-to-last create button, picks a format and, for
    // images, a width, then saves and returns the newest file. A null width means the editable
    // flag, which is saved in its own directory.
    private fun export(format: String, width: Int?, button: String): File {
        rule.mainClock.advanceTimeBy(5_000) // the last export's snackbar goes
        val buttons = rule.createButtons().fetchSemanticsNodes().size
        rule.createButtons()[buttons - 2].performClick()
        rule.onNodeWithText(format).performClick()
        // Sizes read as the width by two thirds of it, for example 1200 × 800 or 600 × 400.
        if (width != null) rule.onNodeWithText("$width × ${width * 2 / 3}").performClick()
        rule.onNodeWithText(button).performClick()
        // The previous snackbar has gone, so exactly one "Flag saved" marks this save.
        rule.waitUntil(10_000) { rule.onAllNodesWithTextCount("Flag saved") == 1 }
        val dir = if (width == null) getEditableFlagsDirectory(context)!! else getPicturesDirectory(context)
        // The newest file by modification time is the one just written.
        return dir.listFiles()!!.maxBy { it.lastModified() }
    }

    @Test
    fun theExportSheetWritesAnImageOfTheChosenSizeAndViewOpensIt() {
        deviceStorage()
        rule.addDesign(6)
        rule.recentColours()[2].performClick() // red
        rule.closeTopSheet()
        val image = export("PNG", 1200, "Save PNG")
        assertEquals("png", image.extension)
        val bitmap = BitmapFactory.decodeFile(image.path)
        // A width of 1200 gives 1200 × 800.
        assertEquals(1200 to 800, bitmap.width to bitmap.height)
        assertEquals(AndroidColor.RED, bitmap.getPixel(600, 400)) // the red ellipse over the white background
        assertEquals(AndroidColor.WHITE, bitmap.getPixel(2, 2))
        rule.onNodeWithText("View").performClick()
        rule.waitForIdle()
        val view = nextStartedIntent()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/png", view.type)
        // View hands out a content URI of the app's provider, with the PNG type.
        assertEquals(Uri.parse("content://app.norrizo.provider/pictures/${image.name}"), view.data)

        val jpg = export("JPG", 600, "Save JPG")
        assertEquals("jpg" to 600, jpg.extension to BitmapFactory.decodeFile(jpg.path).width)
        val webp = export("WEBP", 600, "Save WEBP").readBytes()
        // A WebP file is a RIFF container with the WEBP form type at bytes 8 to 11.
        assertEquals("RIFF" to "WEBP", String(webp, 0, 4) to String(webp, 8, 4))
    }

    @Test
    fun editLaterWritesAZipOfTheLayersAndAPreview() {
        // Saves the editable flag of the starting screen, which holds only the background.
        val flag = export("Edit later", null, "Save")
        assertEquals("norrizo", flag.extension)
        // The .norrizo file is a zip holding the layers text and a preview image.
        assertEquals(setOf("layers.txt", "preview.png"), ZipFile(flag).entries().toList().map { it.name }.toSet())
        val (template, preview) = loadEditableFlag(context, flag, MainScope(), SnackbarHostState())
        // The stored template restores to the background alone.
        assertEquals(listOf(Layer.LAYER_BACKGROUND), restoreTemplate(template.first!!, template.second!!).layersOrNull())
        // The preview is 600 wide.
        assertEquals(600, preview!!.width)
    }

    @Test
    fun shareSendsTheChooserALinkThatHoldsTheLayers() {
        // A fresh Create screen shares only the background layer.
        assertEquals(listOf(Layer.LAYER_BACKGROUND), rule.sharedLayers())
    }

    @Test
    fun saveEditableFlagIsReadBackByLoadEditableFlag() {
        val preview = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888)
        val file = saveEditableFlag(context, twoLayers, preview)
        val (template, image) = loadEditableFlag(context, file, MainScope(), SnackbarHostState())
        // The stored template is the same version and data pair that compressLayerData gives.
        assertEquals(compressLayerData(twoLayers), template.first to template.second)
        assertEquals(30 to 20, image!!.width to image.height)
    }
}

/**
 * The layers of a success, or null for an error.
 */
private fun RestoreResult.layersOrNull() = (this as? RestoreResult.Success)?.layers
/**
 * Counts the nodes whose text is this string.
 */
private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
    onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlagLinkTest {
    /**
     * The rule is empty because each test launches MainActivity itself with its own intent.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun close() = scenario!!.close()

    /**
     * Sends a VIEW intent carrying the link straight to MainActivity.
     */
    private fun open(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            .setClassName("app.norrizo", MainActivity::class.java.name)
        scenario = ActivityScenario.launch(intent)
        rule.waitForIdle()
    }

    @Test
    fun aFlagLinkOpensCreateWithItsLayers() {
        val (version, data) = compressLayerData(twoLayers)
        // v holds the encoding version and t the URL-safe Base64 layer data.
        open("https://deeplink.example/flag?v=$version&t=$data")
        rule.onNodeWithText("Flag opened").assertExists()
        assertEquals(twoLayers, rule.sharedLayers())
    }

    @Test
    fun aBrokenLinkSaysWhyAndLeavesTheBackground() {
        // With 21 bytes under version A, the error is shown and the layers stay the background
        // alone.
        open("https://deeplink.example/flag?v=A&t=${ByteArray(21).toURLBase64()}")
        rule.onNodeWithText("Missing data about flag").assertExists()
        assertEquals(listOf(Layer.LAYER_BACKGROUND), rule.sharedLayers())
    }
}

/**
 * Plain JVM tests of compressLayerData and restoreTemplate, with no activity or Robolectric
 * runner.
 */
class FlagEncodingTest {
    @Test
    fun layersSurviveCompressionAndRestoration() {
        val (version, data) = compressLayerData(twoLayers)
        // The current encoding is version A.
        assertEquals("A", version)
        assertEquals(twoLayers, restoreTemplate(version, data).layersOrNull())
    }

    @Test
    fun restoreTemplateNamesEachFault() {
        val data = compressLayerData(twoLayers).second
        // Version B is not recognised.
        assertTrue((restoreTemplate("B", data) as RestoreResult.Error).message.startsWith("Unrecognized encoding."))
        // An asterisk is not a URL-safe Base64 character.
        assertEquals(RestoreResult.Error("Invalid encoding or empty data"), restoreTemplate("A", "not*base64"))
        assertEquals(RestoreResult.Error("Missing data about flag"), restoreTemplate("A", ByteArray(23).toURLBase64()))
        // 22 bytes whose first two are 0x7f restore to no known layer.
        val unknown = ByteArray(22).also { it[0] = 0x7f; it[1] = 0x7f }
        assertEquals(RestoreResult.Error("No valid layers to open"), restoreTemplate("A", unknown.toURLBase64()))
    }

    @Test
    fun aLayerWithAnUnknownDesignIsSkipped() {
        // The layer's byte form; the unknown copy, whose first two bytes are 0x7f, is placed
        // before it.
        val known = twoLayers[0].toByteArray()!!
        val unknown = known.copyOf().also { it[0] = 0x7f; it[1] = 0x7f }
        // Only the known layer comes back; the unknown one is skipped rather than causing an
        // error.
        assertEquals(listOf(twoLayers[0]), restoreTemplate("A", (unknown + known).toURLBase64()).layersOrNull())
    }
}
