package app.norrizo.screen

import androidx.compose.foundation.lazy.LazyListItemInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Has the shape of the suspend callback taking the scope, the dragged item and its target.
 */
private class ReorderableListMove : suspend (CoroutineScope, LazyListItemInfo, LazyListItemInfo) -> Unit {
    // Moves are not applied; the list keeps its order.
    override suspend fun invoke(
        scope: CoroutineScope,
        from: LazyListItemInfo,
        to: LazyListItemInfo
    ) {
    }
}
