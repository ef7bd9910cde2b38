/*
 * Robolectric UI tests of the Create screen: adding designs through the design sheet, committing
 * colours, and editing a layer row by slider, typed value, reset, preview, drag and delete.
 * Further tests cover the recent-colour list, the PRO lock, and the rules of chooseDesign and
 * processLayers called directly. After each action the UI tests read the app's shared layer list
 * rather than pixels. A fixed 400 × 800 dp screen keeps the colour-wheel click coordinates stable.
 */
package app.norrizo

import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.norrizo.gui.getImageBitmapFromDrawable
import app.norrizo.gui.processLayers
import app.norrizo.parts.Layer
import app.norrizo.parts.SettingsKeys
import app.norrizo.parts.availableDesigns
import app.norrizo.parts.chooseDesign
import app.norrizo.parts.saveSetting
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateLayersTest {
    /**
     * Launches MainActivity before each test.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private val sliders = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    @Test
    fun aPickedDesignGoesOnTopAndTheColourSheetCommitsItsColour() {
        // Design 6 is monochromatic, so picking it opens the colour sheet over the design sheet.
        rule.addDesign(6)
        rule.recentColours().assertCountEquals(4)
        rule.recentColours()[2].performClick() // newest first: white, yellow, red, blue
        rule.closeTopSheet()
        // Closing the colour sheet closes the design sheet under it as well.
        rule.onAllNodes(isDialog()).assertCountEquals(0)
        rule.onNodeWithText("Layer 1").assertExists()
        val layers = rule.sharedLayers()
        // The new design is layer 0, on top of the background, which is design 0.
        assertEquals(listOf(availableDesigns[6].image, availableDesigns[0].image), layers.map { it.image })
        assertEquals(Color.Red.toArgb(), layers[0].color)

        // The layers survive recreation of the activity.
        rule.activityRule.scenario.recreate()
        assertEquals(layers, rule.sharedLayers())
        rule.onAllNodesWithContentDescription("Layer preview")[1].performClick() // the background
        rule.recentColours()[0].performClick() // red, a known colour, moved to the newest end
        rule.closeTopSheet()
        assertEquals(Color.Red.toArgb(), rule.sharedLayers()[1].color)
    }

    @Test
    fun aRowEditsItsLayerBySliderTypedValueResetPreviewRemovalAndDrag() {
        rule.addDesign(6)
        rule.closeTopSheet()
        // The values asserted below come in slider order: scale, posX, posY and rotation.
        rule.onNodeWithText("Layer 1").performClick()
        rule.onAllNodes(sliders).assertCountEquals(4)
        rule.onAllNodes(sliders)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0.25f) }
        val fields = rule.onAllNodes(hasSetTextAction())
        // 150 is above the field's range and is clamped to 100.0, stored as posX 1.
        fields[1].performTextReplacement("150")
        rule.pressDone()
        fields[1].assertTextEquals("100.0")
        // Text that is not a number leaves the value at 50.0, which is posY 0.5.
        fields[2].performTextReplacement("abc")
        rule.pressDone()
        fields[2].assertTextEquals("50.0")
        // 20 is stored as rotation 0.2, a hundredth of the typed value.
        fields[3].performTextReplacement("20")
        rule.pressDone()
        var layer = rule.sharedLayers()[0]
        assertEquals(listOf(0.25f, 1f, 0.5f, 0.2f), listOf(layer.scale, layer.posX, layer.posY, layer.rotation))
        // The Rotate button sets the rotation to 0.5.
        rule.onNodeWithContentDescription("Rotate").performClick()
        assertEquals(0.5f, rule.sharedLayers()[0].rotation)

        rule.onAllNodesWithContentDescription("Layer preview").onFirst().performClick()
        rule.recentColours()[0].performClick() // white
        rule.closeTopSheet()
        assertEquals(Color.White.toArgb(), rule.sharedLayers()[0].color)

        // Dragging the top row's handle 20 × 8 = 160 px down moves it below the background row.
        rule.onAllNodesWithContentDescription("Reorder layer").onFirst().performTouchInput {
            down(center)
            repeat(20) { moveBy(Offset(0f, 8f)) }
            up()
        }
        rule.waitForIdle()
        assertEquals(listOf(availableDesigns[0].image, availableDesigns[6].image), rule.sharedLayers().map { it.image })
        // Deletes the design, now in second place, leaving only the background.
        rule.onAllNodesWithContentDescription("Delete")[1].performClick()
        assertEquals(listOf(availableDesigns[0].image), rule.sharedLayers().map { it.image })
    }

    @Test
    fun recentColoursKeepTheNewestTenAndWhite() {
        // Clicks a point on the colour wheel 70 px from (200, 630), at an angle of 0.6 × step
        // radians. Steps 0 to 9 reach at most 5.4 rad, less than a full turn, so every pick lands
        // on a different point.
        fun pickFromWheel(step: Int) {
            rule.onNodeWithContentDescription("Layer preview").performClick()
            rule.onAllNodes(isRoot()).onLast().performTouchInput {
                click(Offset(200f + 70f * cos(step * 0.6f), 630f + 70f * sin(step * 0.6f)))
            }
            rule.closeTopSheet()
        }
        repeat(9) { pickFromWheel(it) } // 4 + 9 colours: the three oldest go, white stays
        rule.onNodeWithContentDescription("Layer preview").performClick()
        rule.recentColours().assertCountEquals(10)
        rule.closeTopSheet()
        pickFromWheel(9) // white is the oldest now: it goes, and comes back
        rule.onNodeWithContentDescription("Layer preview").performClick()
        // Eleven entries: the ten newest colours, plus white added back at the end.
        rule.recentColours().assertCountEquals(11)
        // White sits last and is reached by scrolling.
        rule.recentColours().onLast().performScrollTo().performClick()
        rule.closeTopSheet()
        assertEquals(Color.White.toArgb(), rule.sharedLayers()[0].color)
    }

    @Test
    fun aPaidDesignLeadsToTheProScreenUntilTheFullVersionIsSet() {
        // Design 80 is paid, so without the setting its tap opens the PRO screen.
        rule.addDesign(80)
        rule.onNodeWithText("UPGRADE").assertExists()
        val context = ApplicationProvider.getApplicationContext<Application>()
        try {
            // Setting the flag unlocks paid designs through the settings flow that the sheet
            // collects.
            runBlocking { saveSetting(context, SettingsKeys.PRO_VERSION, true) }
            rule.onNodeWithText("Create").performClick()
            rule.waitForIdle()
            // After returning to Create, no PRO screen is left.
            rule.onNodeWithText("PRO", useUnmergedTree = true).assertDoesNotExist()
            rule.addDesign(80)
            rule.closeTopSheet()
            assertEquals(availableDesigns[80].image, rule.sharedLayers()[0].image)
        } finally {
            // Sets the flag back to false even if an assertion above fails.
            runBlocking { saveSetting(context, SettingsKeys.PRO_VERSION, false) }
        }
    }

    @Test
    fun chooseDesignTakesTheLowestFreeNumberAndOpensTheColourSheetOnlyForMonochromaticDesigns() {
        // Three layers whose numbers are 0, 1 and 3, as the result below shows.
        val layers = mutableStateListOf(Layer.LAYER_BACKGROUND, Layer.LAYER_DEBUG, Layer.LAYER_DEBUG_B)
        val index = mutableIntStateOf(-10)
        val edited = mutableStateOf(Layer.LAYER_BACKGROUND)
        val colourOpen = mutableStateOf(false)
        chooseDesign(availableDesigns[6], index, edited, layers, colourOpen)
        // The new layer goes first with number 2, the lowest number not in use.
        assertEquals(listOf(2, 0, 1, 3), layers.map { it.number })
        assertEquals(0, index.intValue)
        assertEquals(true, colourOpen.value)
        colourOpen.value = false
        // Design 65 is not monochromatic, so the colour sheet stays shut.
        chooseDesign(availableDesigns[65], index, edited, layers, colourOpen)
        // Numbers 0 to 3 are now taken, so the next one is 4.
        assertEquals(4, layers[0].number)
        assertEquals(-8, index.intValue)
        assertEquals(false, colourOpen.value)
    }

    @Test
    fun processLayersFitsWideDesignsToTheWidthAndNarrowOnesToTheHeight() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val wide = Layer.LAYER_BACKGROUND.copy(image = availableDesigns[1].image) // 3:1
        val narrow = Layer.LAYER_BACKGROUND.copy(image = availableDesigns[4].image) // 1:2
        // A 600 × 400 canvas, with the second layer being edited at scale 0.3.
        val processed = processLayers(mutableStateListOf(wide, narrow), 1, narrow.copy(scale = 0.3f), 600f, 400f, mutableMapOf<Int, ImageBitmap>(), context)
        // The 3:1 design fits the 600 width as 600 × 200, and the 1:2 design fits the 400 height
        // as 200 × 400.
        assertEquals(listOf(600f to 200f, 200f to 400f), processed.map { it.imageWidth to it.imageHeight })
        assertEquals(listOf(false, true), processed.map { it.isCurrentlyEdited })
        assertEquals(0.3f, processed[1].scaleX)
        // The layer's bitmap is rendered at the fitted size.
        assertEquals(600 to 200, processed[0].imageBitmap.width to processed[0].imageBitmap.height)
        // Rasterises the drawable at exactly the requested 30 × 20.
        val raster = getImageBitmapFromDrawable(context, R.drawable.textile, 30, 20)
        assertEquals(30 to 20, raster.width to raster.height)
    }
}
