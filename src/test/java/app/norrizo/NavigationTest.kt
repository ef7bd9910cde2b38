/*
 * Drives MainActivity's navigation and checks that each item opens its screen by a text that only
 * that screen shows. item() finds a navigation entry by title among selectable nodes. open() taps
 * an entry and confirms both its selection and its content. Other tests cover the landscape rail
 * layout, the settings links, the tinting of the paid-design tiles and the case-blind parsing of
 * library tab names.
 */
package app.norrizo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.norrizo.constants.LibraryTab
import app.norrizo.parts.availableDesigns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NavigationTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Requiring a selectable node keeps screen titles or other texts with the same words from
     * matching.
     */
    private fun item(title: String) = rule.onNode(hasText(title) and isSelectable())

    private fun open(title: String, vararg shown: String) {
        item(title).performClick()
        item(title).assertIsSelected()
        shown.forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun itStartsOnCreateAndEachItemOpensItsScreen() {
        // The app launches on Create, whose layer list shows the Background layer.
        item("Create").assertIsSelected()
        rule.onNodeWithText("Background").assertExists()
        // The Library opens on its exported tab; with no files it shows its empty message, as do
        // the other two tabs.
        open("Library", "Nothing exported yet")
        rule.onNodeWithText("SAVED").performClick()
        rule.onNodeWithText("Nothing saved yet").assertExists()
        rule.onNodeWithText("ANIMATED").performClick()
        rule.onNodeWithText("No animations yet").assertExists()
        open("Animate", "Create a flag first")
        open("Settings", "NorriZo", "pennantworks.example", "Privacy policy")
        open("Catalogue", "Get inspired and learn to make awesome flags")
        open("Create", "Background")
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    fun inLandscapeARailStandsBesideTheCanvasAndTheLayers() {
        val create = item("Create").fetchSemanticsNode().boundsInRoot
        val library = item("Library").fetchSemanticsNode().boundsInRoot
        // In landscape the items stack in a rail, with Library below Create and at the same left
        // edge.
        assertTrue(library.top > create.top && library.left == create.left)
        val layers = rule.onNodeWithText("Background").fetchSemanticsNode().boundsInRoot
        // The layer panel starts past x = 400 and to the right of the rail, so it stands beside
        // the canvas rather than below it.
        assertTrue(layers.left > 400 && layers.left > create.right)
    }

    @Test
    fun settingsLinksOpenTheirAddresses() {
        item("Settings").performClick()
        rule.onNodeWithText("pennantworks.example").performClick()
        // Each link tap starts a VIEW intent; only its data is compared.
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("https://pennantworks.example")).data, nextStartedIntent()!!.data)
        rule.onNodeWithText("Privacy policy").performClick()
        assertEquals(Uri.parse("https://pennantworks.example/privacy"), nextStartedIntent()!!.data)
    }

    @Test
    fun theProButtonOpensTilesOfThePaidDesignsThatATapTints() {
        // The label lies inside a merged button, so only the unmerged tree holds it as its own
        // node.
        rule.onNodeWithText("PRO", useUnmergedTree = true).performClick()
        rule.onNodeWithText("UPGRADE").assertExists()
        rule.onNodeWithText("Unlock all designs forever").assertExists()
        // Designs with a product are the paid ones, which the sheet shows as tiles.
        val paid = availableDesigns.count { it.product != null }
        val grid = rule.onNode(hasScrollToIndexAction())
        grid.performScrollToIndex(paid - 1)
        // Scrolling to paid - 1 works and scrolling to paid throws, so the grid holds exactly one
        // tile per paid design.
        assertThrows(IllegalArgumentException::class.java) { grid.performScrollToIndex(paid) }
        grid.performScrollToIndex(0)
        val tile = rule.onAllNodesWithContentDescription("Flag symbol").onFirst()
        val centre = tile.fetchSemanticsNode().boundsInRoot.center
        // Draws the whole window into a bitmap and reads the pixel at the tile's centre.
        fun colour(): Int {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap.getPixel(centre.x.toInt(), centre.y.toInt())
        }
        val before = colour()
        tile.performClick()
        rule.waitForIdle()
        // The first tap must change the colour under the tile.
        assertNotEquals(before, colour())
        // An opaque tint of any red: on the light surface, only such a tint leaves the red low.
        assertTrue((1..20).any { tile.performClick(); rule.waitForIdle(); Color.red(colour()) < 128 })
    }

    @Test
    fun libraryTabsAreReadByNameInAnyCase() {
        assertEquals(LibraryTab.SAVED, LibraryTab("saved"))
        assertEquals(listOf(LibraryTab.ANIMATED, LibraryTab.EXPORTED), LibraryTab("Animated", "EXPORTED"))
        val fault = assertThrows(IllegalArgumentException::class.java) { LibraryTab("drafts") }
        assertEquals("not a LibraryTab: 'drafts'", fault.message)
    }
}
