/*
 * Launches the app for a look rather than a check: it builds the start intent from a system
 * property, steps the Compose clock by hand and saves the settled window as an image.
 */
package app.norrizo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: launches MainActivity as Android does, with the intent named by -Dintent if one is
 * given (an https link is sent as VIEW, a PNG file's path as SEND of image/png), lets it settle
 * for three seconds of its clock and writes a screenshot of its window to target/start.png.
 * Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    /**
     * An empty rule owns no activity; it only supplies the clock for the compositions of the one
     * ActivityScenario launches.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val given = System.getProperty("intent").orEmpty()
        // For example, an absent property gives the launcher intent, a value starting with http
        // gives a VIEW of it, and flag.png gives a SEND whose stream is that file resolved against
        // the working folder.
        val intent = when {
            given.isEmpty() -> Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            given.startsWith("http") -> Intent(Intent.ACTION_VIEW, Uri.parse(given))
            else -> Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(given).absoluteFile))
        }
        deviceStorage()
        // Naming the class makes the intent explicit, so it reaches MainActivity whatever its
        // action.
        intent.setClassName("app.norrizo", MainActivity::class.java.name)
        rule.mainClock.autoAdvance = false // the waving flag asks for frames for ever
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            repeat(30) {
                rule.mainClock.advanceTimeBy(100)
                Thread.sleep(20) // work on other threads, such as loading an image
            }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working folder, and outputStream throws if target is
                // missing.
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: target/start.png (${view.width}×${view.height})")
            }
        }
    }
}
