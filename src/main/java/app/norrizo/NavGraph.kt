/*
 * Builds the Compose navigation host that maps each route type to its screen composable and passes
 * the shared controller so screens can navigate on their own. The create and animate destinations
 * also accept deep links, and the animate destination can take an image shared through the
 * launching intent.
 */
package app.norrizo

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.net.toUri
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import app.norrizo.screen.AnimateScreen
import app.norrizo.screen.CatalogueScreen
import app.norrizo.screen.CreateScreen
import app.norrizo.screen.LibraryScreen
import app.norrizo.screen.SettingsScreen
import app.norrizo.screen.UpgradeScreen

@Composable
fun NavGraph(intent: Intent?, navController: NavHostController) {
    // Starts on the create route with its default arguments, and every transition in and out is a
    // 500 ms fade.
    NavHost(
        navController = navController,
        startDestination = Screen.CreateRoute(),
        enterTransition = { fadeIn(animationSpec = tween(500)) },
        exitTransition = { fadeOut(animationSpec = tween(500)) },
    ) {
        composable<Screen.CreateRoute>(
            deepLinks = listOf(
                navDeepLink<Screen.CreateRoute>(basePath = "https://deeplink.example/flag")
            )
        ) {
            // Decodes the typed route arguments from the back stack entry, including values
            // supplied by a matching deep link.
            val args = it.toRoute<Screen.CreateRoute>()

            CreateScreen(
                navController = navController,
                encodingVersion = args.encodingVersion,
                template = args.template,
            )
        }
        composable<Screen.AnimateRoute>(
            deepLinks = listOf(
                // Opens this screen when any app shares a PNG image
                navDeepLink {
                    action = Intent.ACTION_SEND
                    mimeType = "image/png"
                }
            )
        ) {
            val args = it.toRoute<Screen.AnimateRoute>()
            // Remembered so the extra is read once for this entry; it is null when there is no
            // intent or no stream extra.
            val image = remember { intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) }
            // A non-empty image argument wins, while null or an empty string falls back to the
            // shared stream, so image = "" uses the intent's Uri.
            val imageUri = remember { args.image?.takeIf(String::isNotEmpty)?.toUri() ?: image }
            AnimateScreen(imageUri)
        }
        composable<Screen.SettingsRoute> {
            SettingsScreen(navController = navController)
        }
        composable<Screen.LibraryRoute> {
            LibraryScreen(navController = navController)
        }
        composable<Screen.ProRoute> {
            UpgradeScreen(navController = navController)
        }
        composable<Screen.CatalogueRoute> {
            CatalogueScreen(navController = navController)
        }
    }
}
