/*
 * Shows an upgrade screen: a grid of design images that can be bought, with a prompt to unlock
 * them, under a top bar that can show a countdown for an offer. Only designs with a non-null
 * product become grid cells, and each cell keeps its own tint, which a tap replaces with a random
 * colour. The outer border is yellow when the remembered free-user flag is true and the system
 * on-surface colour otherwise. QuickActions reads the seconds left once and formats them as hours,
 * minutes and seconds, showing nothing once the offer has ended.
 */
package app.norrizo.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.norrizo.LocalSnackbarHostState
import app.norrizo.R
import app.norrizo.billing.secsTillOfferEnd
import app.norrizo.constants.ASPECT_RATIO
import app.norrizo.parts.availableDesigns
import app.norrizo.parts.getSystemOnSurfaceColor
import java.util.Random

@Composable
fun UpgradeScreen(navController: NavController) {
    val context = LocalContext.current
    val snackbarHostState = LocalSnackbarHostState.current

    // Remembered so every tap in every cell draws from the same generator instead of a new one
    // being made on each recomposition.
    val random = remember { Random() }
    // Read once here so each cell can start its tint from the theme's on-surface colour.
    val flagLineColor = MaterialTheme.colorScheme.onSurface

    Scaffold(
        modifier = Modifier.padding(bottom = 100.dp),
        topBar = { MyTopAppBar(title = "UPGRADE", actions = { QuickActions() }) },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { innerPadding ->

        val isFreeUser = remember {
            // Starts false, so the border uses the on-surface colour until this flag becomes true.
            mutableStateOf(false)
        }

        // The order of modifiers matters here: the 60dp top and 10dp paddings sit outside the
        // rounded border, and the last 10dp padding keeps the grid and text 10dp inside it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 60.dp)
                .padding(10.dp)
                .border(
                    width = 2.dp,
                    color = if (isFreeUser.value) Color.Yellow else getSystemOnSurfaceColor(
                        context
                    ),
                    shape = RoundedCornerShape(10.dp),
                )
                .padding(10.dp),
        ) {

            // Fits as many columns as allow each at least 120dp, so a grid 400dp wide gets 3
            // columns of about 133dp. The weight lets it take the height left after the text
            // column is measured.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(120.dp),
                modifier = Modifier.weight(3f),
            ) {

                availableDesigns.forEach { design ->
                    if (design.product != null) {
                        item {
                            // Each cell remembers its own colour state, so a tap recolours only
                            // that image.
                            val imageColor = remember { mutableStateOf(flagLineColor) }

                            // The tint filter paints every non-transparent pixel of the image in
                            // the chosen colour.
                            Image(
                                painterResource(design.image),
                                "Flag symbol",
                                modifier = Modifier
                                    .aspectRatio(ASPECT_RATIO)
                                    .fillMaxWidth()
                                    .padding(5.dp)
                                    .border(
                                        BorderStroke(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)),
                                    )
                                    .clickable {
                                        // Red, green and blue are each drawn from 0 to 255, the
                                        // full range Color's Int constructor accepts; alpha stays
                                        // opaque.
                                        imageColor.value = Color(
                                            random.nextInt(256), random.nextInt(256), random.nextInt(256),
                                            255
                                        )
                                    },
                                colorFilter = ColorFilter.tint(imageColor.value),
                            )
                        }
                    }
                }

            }

            Column(
                modifier = Modifier
                    .padding(horizontal = 5.dp)
            ) {
                // The text is centred across the full width, below a 20dp gap under the grid.
                Text(
                    text = stringResource(R.string.unlock_all_designs_forever),
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .fillMaxWidth(),
                    textAlign = TextAlign.Center
                )

                Row(
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                }
            }

        }
    }

}

/**
 * Wraps TopAppBar with a plain text title and passes the given actions through unchanged.
 */
@Composable
fun MyTopAppBar(title: String, actions: @Composable RowScope.() -> Unit) {
    TopAppBar(title = { Text(title) }, actions = actions)
}

/**
 * The evening offer's time left, shown while the offer runs.
 */
@Composable
fun QuickActions() {
    // Computed once when first composed and kept across recompositions.
    val secs = remember { secsTillOfferEnd() }
    // When the offer has ended, or the count is zero or negative, nothing is shown.
    if (secs > 0) {
        // For 3725 seconds, the hours are 3725 / 3600 = 1, the minutes are 3725 / 60 % 60 = 2 and
        // the seconds are 3725 % 60 = 5, giving "1:02:05". The hours are not padded to two digits.
        Text(
            "${stringResource(R.string.off_now)} ${secs / 3600}:%02d:%02d".format(secs / 60 % 60, secs % 60),
            modifier = Modifier.padding(end = 10.dp)
        )
    }
}
