package app.norrizo

import androidx.compose.material3.SnackbarHost
import androidx.compose.runtime.Composable

/**
 * One shared lambda; the host state comes from LocalSnackbarHostState where it composes.
 */
internal object ComposableSingletonsMainScreen {
  // Переиспользуемая лямбда для слота snackbarHost (singleton)
  val snackbarHost: @Composable () -> Unit = {
    SnackbarHost(LocalSnackbarHostState.current)
  }
}
