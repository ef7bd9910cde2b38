/*
 * Holds ready-made composable lambdas for the create screen's buttons: the PRO label and icon, the
 * layer label, and the add-layer, save and share icons. Each lambda takes no arguments and keeps
 * no state, so callers can pass it as slot content. Only proText reads its label from string
 * resources; every icon draws a drawable and has an English literal as its accessibility
 * description.
 */
package app.norrizo.gui

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.norrizo.R

/**
 * Shared composable contents used by the create screen controls.
 */
object ComposableSingletonsCreateScreenControlsKt {
    /**
     * Resolves R.string.pro at composition time, so the label follows the current locale.
     */
    internal val proText: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.pro))
    }

    internal val proIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.pro),
            contentDescription = "Upgrade to PRO"
        )
    }

    /**
     * Unlike proText, this label is a literal, not a string resource.
     */
    internal val layerText: @Composable () -> Unit = {
        Text(text = "Layer")
    }

    /**
     * The description is read by accessibility services, because the icon has no visible text.
     */
    internal val addLayerIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.add),
            contentDescription = "Add Layer"
        )
    }

    internal val saveIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.save),
            contentDescription = "Save"
        )
    }

    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.share),
            contentDescription = "Share"
        )
    }
}
