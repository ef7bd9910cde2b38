package app.norrizo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.norrizo.ui.theme.NorriZoTheme

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // installSplashScreen must run before super.onCreate so the splash theme is handled before the
    // activity's window and content are set up.
    installSplashScreen()
    super.onCreate(savedInstanceState)
    // Отрисовка UI через Compose (Composable-функцию) устанавливается в onCreate()
    // как содержимое активности. Отрисовка начинается в этот момент и остается активной
    // все время существования активити
    setContent {
      NorriZoTheme {
        Surface(
          modifier = Modifier.fillMaxSize(),
          color = MaterialTheme.colorScheme.surface
        ) {
          // The intent is read once here; it is not observable state, so changing it does not
          // recompose.
          MainScreen(intent)
        }
      }
    }
  }
}
