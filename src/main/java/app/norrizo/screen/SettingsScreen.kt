/*
 * Shows a centered settings column inside a Scaffold: a layered app icon, the app name, and
 * tappable rows that open web pages through the platform URI handler. Each tap on the icon adds
 * one to a remembered counter and plays a long-press haptic. That counter feeds the visibility
 * condition of a further entry, whose action sets it back to zero. The Android context is read
 * only to check that an activity can be found before the privacy page opens.
 */
package app.norrizo.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import app.norrizo.R
import app.norrizo.parts.IconText
import app.norrizo.parts.getActivity

import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(navController: NavController) {
    // Used only in the privacy row's click handler, as a gate before opening the link.
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Kept across recompositions by remember, but it starts again at zero whenever this screen
    // leaves the composition.
    var iconClicked by remember { mutableIntStateOf(0) }

    // The content-padding argument is discarded, so the Column does not apply the Scaffold's
    // insets. Only the fixed 70dp bottom padding shifts the layout.
    Scaffold(modifier = Modifier.padding(bottom = 70.dp)) { _ ->

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .fillMaxSize()
        ) {

            // Stacks two images. The Box takes the size of the larger 86dp foreground, and the
            // 64dp background is centered inside it.
            Box(contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(id = R.drawable.ic_launcher_background),
                    "App icon",
                    Modifier
                        .align(Alignment.Center)
                        .clickable {
                            iconClicked += 1
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                        .size(64.dp)
                        .clip(RoundedCornerShape(15.dp))
                )
                // Drawn after the background, so it sits on top. It has no click handler of its
                // own.
                Image(
                    painter = painterResource(id = R.drawable.ic_launcher_foreground),
                    "App icon",
                    Modifier.size(86.dp)
                )
            }
            Text(stringResource(R.string.app_name), fontSize = 30.sp)
            Spacer(Modifier.height(30.dp))
            IconText(R.drawable.web, "pennantworks.example") {
                uriHandler.openUri("https://pennantworks.example")
            }
            // The purchase-removal entry is currently always hidden
            AnimatedVisibility(iconClicked >= 5 && false) {
                IconText(R.drawable.delete, "Remove purchases") {
                    scope.launch {
                        iconClicked = 0
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            IconText(R.drawable.privacy, stringResource(R.string.privacy_policy)) {
                // The URL opens only when the context resolves to an activity; otherwise the tap
                // does nothing.
                context.getActivity()?.let {
                    uriHandler.openUri("https://pennantworks.example/privacy")
                }
            }
        }
    }
}
