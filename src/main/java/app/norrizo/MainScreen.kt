/*
 * Lays out the app's top level: a navigation suite listing five screens around a Scaffold that
 * shows the navigation graph and a snackbar. The back stack entry drives which item is
 * highlighted, and clicking an unselected item navigates through the same NavHostController that
 * NavGraph receives.
 */
package app.norrizo

import android.content.Intent
import android.content.res.Configuration
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.WindowAdaptiveInfo
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffoldDefaults
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

/**
 * Descendants read the snackbar state here; the factory supplies a SnackbarHostState only where no
 * provider sets one.
 */
val LocalSnackbarHostState: ProvidableCompositionLocal<SnackbarHostState> =
    compositionLocalOf { SnackbarHostState() }

@Composable
fun MainScreen(intent: Intent?) {
  val navController: NavHostController = rememberNavController()
  val screens: List<Screen> = listOf(Screen.CREATE, Screen.LIBRARY, Screen.ANIMATE, Screen.SETTINGS, Screen.CATALOGUE)
  // Recomposes on every back stack change; null until a destination is on the stack.
  val navBackStackEntry: NavBackStackEntry? by navController.currentBackStackEntryAsState()
  val currentDestination: NavDestination? = navBackStackEntry?.destination
  val adaptiveInfo: WindowAdaptiveInfo = currentWindowAdaptiveInfo()
  // Re-provides the current value so the snackbar slot and the screens below read one shared
  // instance.
  CompositionLocalProvider(LocalSnackbarHostState provides LocalSnackbarHostState.current) {
    val configuration: Configuration = LocalConfiguration.current
    // В альбомной ориентации всегда боковая навигация, иначе — по размеру окна
    val navType: NavigationSuiteType = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      NavigationSuiteType.NavigationRail
    } else {
      NavigationSuiteScaffoldDefaults.calculateFromAdaptiveInfo(adaptiveInfo)
    }
    NavigationSuiteScaffold(
      navigationSuiteItems = {
        screens.forEach { screen ->
          val selected: Boolean =
            currentDestination?.hierarchy?.any { it.hasRoute(screen.route::class) } == true
          // Selected when the destination or any enclosing graph has the screen route's class;
          // with no entry yet, no item is selected.
          item(
            selected = selected,
            onClick = {
              if (!selected) {
                navController.navigate(screen.route) {
                  // Clears everything above the start destination S: open LIBRARY, then ANIMATE,
                  // and the stack holds S and ANIMATE, not three entries.
                  popUpTo(navController.graph.findStartDestination().id)
                  // Reuses the top entry instead of pushing a duplicate copy.
                  launchSingleTop = true
                }
              }
            },
            icon = {
              Icon(painterResource(screen.icon), stringResource(screen.title))
            },
            label = {
              Text(stringResource(screen.title))
            }
          )
        }
      },
      layoutType = navType
    ) {
      // NavGraph shares navController, so its destinations drive the highlighting above.
      Scaffold(snackbarHost = ComposableSingletonsMainScreen.snackbarHost) { _ ->
        NavGraph(intent, navController)
      }
    }
  }
}
