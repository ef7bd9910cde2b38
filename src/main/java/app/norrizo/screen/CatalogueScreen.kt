/*
 * Lays out the catalogue screen as one top-aligned, horizontally centred column: a spacer, an
 * icon, a title and subtitle, another spacer, then a full-width card.
 */
package app.norrizo.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.norrizo.R

@Composable
fun CatalogueScreen(
    navController: NavController
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(100.dp))

        // A null content description marks the icon as decorative, so accessibility services do
        // not announce it.
        Icon(
            painter = painterResource(R.drawable.catalogue),
            contentDescription = null,
            modifier = Modifier.size(48.dp)
        )

        Text(text = "Catalogue", fontSize = 30.sp)

        Text(text = "Get inspired and learn to make awesome flags")

        Spacer(modifier = Modifier.height(100.dp))

        // The padding comes after fillMaxWidth, so the card spans the screen width and its surface
        // is inset 10 dp from each edge.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
        ) {

        }
    }
}
