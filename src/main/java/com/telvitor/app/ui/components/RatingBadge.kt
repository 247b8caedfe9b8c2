/*
 * Shows a compact rating pill: a gold star followed by the rating rounded to one decimal, on a
 * translucent black rounded rectangle. It takes the raw Double and does its own formatting.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telvitor.app.ui.theme.TelvitorColors

@Composable
fun RatingBadge(rating: Double, modifier: Modifier = Modifier) {
    // One shape is shared by clip and background so their corners match exactly.
    val shape = RoundedCornerShape(6.dp)
    Row(
        modifier
            .clip(shape)
            .background(Color.Black.copy(alpha = 0.65f), shape)
            .padding(horizontal = 5.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null contentDescription makes the star decorative. Padding applied after size takes
        // 2dp from the icon's own 11dp box.
        Icon(
            imageVector = Icons.Filled.Star, contentDescription = null,
            modifier = Modifier.size(11.dp).padding(end = 2.dp), tint = TelvitorColors.goldPrimary,
        )
        // Uses the default locale, so 7.46 shows as "7.5", or as "7,5" where a comma is the
        // decimal mark.
        Text(
            text = "%.1f".format(rating),
            color = TelvitorColors.textPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
