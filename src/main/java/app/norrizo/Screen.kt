/*
 * Pairs each top-level destination with a serializable route plus a title string and two icon
 * resources, one for the normal state and one for the active state. Each route type carries a
 * @SerialName tag, and asString maps a route instance back to that tag, ignoring any arguments it
 * holds.
 */
package app.norrizo

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SETTINGS, ANIMATE and PRO pass the same drawable for icon and icon_active, so their icon looks
 * the same whether or not it is active.
 */
enum class Screen(
    val route: Route,
    @param:StringRes val title: Int,
    @param:DrawableRes val icon: Int,
    @param:DrawableRes val icon_active: Int
) {
    CREATE(
        CreateRoute(
            template = null,
            encodingVersion = null
        ),
        R.string.create,
        R.drawable.flag,
        R.drawable.flag_filled,
    ),

    LIBRARY(
        LibraryRoute,
        R.string.library,
        R.drawable.folder,
        R.drawable.folder_filled,
    ),

    SETTINGS(
        SettingsRoute,
        R.string.settings,
        R.drawable.settings,
        R.drawable.settings,
    ),

    ANIMATE(
        AnimateRoute(null),
        R.string.animate,
        R.drawable.animation,
        R.drawable.animation
    ),

    CATALOGUE(
        CatalogueRoute,
        R.string.catalogue,
        R.drawable.catalogue,
        R.drawable.catalogue_filled
    ),

    PRO(
        ProRoute,
        R.string.pro,
        R.drawable.pro,
        R.drawable.pro
    );

    @Serializable

    @SerialName("library")
    object LibraryRoute : Route

    @SerialName("settings")
    @Serializable
    object SettingsRoute : Route

    @SerialName("animate")
    @Serializable
    data class AnimateRoute(val image: String? = null) : Route

    @SerialName("pro")
    @Serializable
    object ProRoute : Route

    @SerialName("catalogue")
    @Serializable
    object CatalogueRoute : Route

    /**
     * The fields serialize under the one-letter keys "v" and "t". Both default to null, which is
     * also what CREATE passes.
     */
    @SerialName("create")
    @Serializable
    data class CreateRoute(
        @SerialName("v")
        val encodingVersion: String? = null,
        @SerialName("t")
        val template: String? = null,
    ) : Route
}

fun Route.asString() = when (this) {
    is Screen.CreateRoute -> "create"
    is Screen.LibraryRoute -> "library"
    is Screen.SettingsRoute -> "settings"
    is Screen.AnimateRoute -> "animate"
    is Screen.ProRoute -> "pro"
    is Screen.CatalogueRoute -> "catalogue"
}
