/*
 * Holds helpers shared by the UI tests. They read the intents Robolectric recorded and find the
 * Create screen's controls and sheets by their semantics. They also turn a shared link back into
 * layers and give storage a device's layout. nextStartedIntent consumes the recorded intent, while
 * peekStartedIntent leaves it queued, so a peek followed by a next returns the same intent.
 */
package app.norrizo

import android.app.Application
import android.content.Intent
import android.os.Environment
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import app.norrizo.parts.Layer
import app.norrizo.parts.RestoreResult
import app.norrizo.parts.restoreTemplate
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The next activity the app started, as Robolectric recorded it. */
fun nextStartedIntent(): Intent? =
    shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity

fun peekStartedIntent(): Intent? =
    shadowOf(ApplicationProvider.getApplicationContext<Application>()).peekNextStartedActivity()

/** The Create screen's four round buttons hold no text; share is the last of them. */
fun ComposeTestRule.createButtons() = onAllNodes(hasClickAction() and hasContentDescription(""))

/** Taps share on the Create screen and decodes the link it hands the chooser. */
fun ComposeTestRule.sharedLayers(): List<Layer> {
    mainClock.advanceTimeBy(11_000) // a snackbar covers the buttons until it goes
    createButtons().onLast().performClick()
    waitForIdle()
    // Consumes the chooser, so a later call sees only intents started after it.
    val chooser = nextStartedIntent()!!
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val link = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    // After the prefix, the rest splits on slashes: the first part is the version and the second
    // the data, so v/d gives v and d, and fewer than two parts throws.
    val (version, data) = link.removePrefix("https://share.example/flag/").split("/")
    // A failed restore makes the cast throw, so a link the app cannot read back fails the calling
    // test.
    return (restoreTemplate(version, data) as RestoreResult.Success).layers
}

/** Opens the design sheet with the add button and picks the design at that index. */
fun ComposeTestRule.addDesign(index: Int) {
    onNodeWithText("Layer", useUnmergedTree = true).performClick()
    // The design grid composes lazily, so it is scrolled to the index before the tile with that
    // description can be found.
    onNode(hasScrollToIndexAction() and hasAnyAncestor(isDialog())).performScrollToIndex(index)
    onNodeWithContentDescription("Design $index").performClick()
    waitForIdle()
}

/** The colour sheet's recent colours, newest first. */
fun ComposeTestRule.recentColours(): SemanticsNodeInteractionCollection =
    onAllNodes(hasClickAction() and hasParent(hasScrollAction() and !hasScrollToIndexAction()) and hasAnyAncestor(isDialog()))

/** Sends the keyboard's Done key to the focused text field, as the soft keyboard does. */
fun AndroidComposeTestRule<*, MainActivity>.pressDone() = runOnUiThread {
    // View methods must run on the main thread; the editor action goes through the input
    // connection that the focused view opens, and it is not typed as a key event.
    activity.window.decorView.findFocus().onCreateInputConnection(EditorInfo())!!
        .performEditorAction(EditorInfo.IME_ACTION_DONE)
}

/** Dismisses the sheet on top, as a tap beside it does. */
fun ComposeTestRule.closeTopSheet() {
    // onLast takes the last close control in the tree, which is taken to be the top sheet's.
    onAllNodesWithContentDescription("Close sheet").onLast().performClick()
    waitForIdle()
}

/**
 * Lays Robolectric's external storage out as a device has it, the public folders under its root,
 * and drops the FileProvider roots an earlier test cached.
 */
fun deviceStorage() {
    // Points the public folders at the external storage root, where a device keeps them.
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    // The cache is a private static field reached by reflection; clearing it makes FileProvider
    // build its roots again from this test's paths.
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as HashMap<*, *>).clear()
}
