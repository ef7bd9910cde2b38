package app.norrizo.parts

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination

/**
 * The back stack holds at most the start destination plus the target, so Back returns to the
 * start.
 */
fun navigate(navController: NavController, where: String) {
    navController.navigate(where) {
        // Pop up to start destination to avoid just creating the same page
        popUpTo(navController.graph.findStartDestination().id)
        launchSingleTop = true // Avoid re-navigating to the same destination
    }
}
