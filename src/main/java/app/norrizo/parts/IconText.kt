/*
 * Draws a tappable row with a drawable icon at the start, an 8 dp gap and then the text, and calls
 * onClick when the row is tapped.
 */
package app.norrizo.parts

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Defines a text widget that consists of an icon followed by some text on the right.
 */
@Composable
fun IconText(@DrawableRes iconId: Int, text: String, onClick: () -> Unit) {
    
    // The modifier order matters: the top 5 dp padding sits outside the clickable area, so taps
    // there do nothing, while the inner 15 dp horizontal and 5 dp vertical padding lies inside it
    // and still counts as a tap.
    Row(modifier = Modifier
        .padding(top = 5.dp).clickable { onClick() }
        .padding(horizontal = 15.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) 
    {
        // The icon has no content description, so screen readers describe the row only by its
        // text.
        Icon(
            painter = painterResource(id = iconId),
            contentDescription = null, // decorative image
        )
        Spacer(modifier = Modifier.width(8.dp))

        Text(
            text = text
        )
    }
    
}
