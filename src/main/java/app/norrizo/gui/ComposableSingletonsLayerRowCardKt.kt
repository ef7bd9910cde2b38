/*
 * Provides the delete and drag-handle icons for a layer row card as argument-free composable
 * lambdas that callers can pass as slot content.
 */
package app.norrizo.gui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.norrizo.R

/**
 * Shared composable contents used by the layer row card.
 */
object ComposableSingletonsLayerRowCardKt {
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.delete),
            contentDescription = "Delete"
        )
    }

    /**
     * The description tells screen readers that this handle is used to reorder layers.
     */
    internal val dragIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.drag),
            contentDescription = "Reorder layer"
        )
    }
}
