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
     * Each val is built once with this object, so callers passing these as slot content reuse the
     * same lambda instance on every recomposition.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.pro))
    }

    /**
     * The contentDescription is the text accessibility services announce for this icon.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.pro),
            contentDescription = "Upgrade to PRO"
        )
    }

    /**
     * Unlike lambda-1, this label is a literal, not a string resource.
     */
    internal val `lambda-3`: @Composable () -> Unit = {
        Text(text = "Layer")
    }

    internal val `lambda-4`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.add),
            contentDescription = "Add Layer"
        )
    }

    internal val `lambda-5`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.save),
            contentDescription = "Save"
        )
    }

    internal val `lambda-6`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.share),
            contentDescription = "Share"
        )
    }
}
