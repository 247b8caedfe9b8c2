/*
 * Defines two private chip composables for a series details screen: a season chip that can take
 * focus and be clicked, and a genre chip that is only a label. The season chip passes one
 * interaction source to the focus style, its own focus tracking and the click handler, so all
 * three react to the same focus. Selection sets the fill and text colors, while focus only
 * animates the border.
 */
package com.telvitor.app.ui.series

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

// Season chip with focus styling; its border animates to gold while focused.
@Composable
private fun SeasonChip(
    seasonNumber: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // remember keeps one interaction source across recompositions. Without it, each recomposition
    // would make a new source and lose the tracked focus.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    // Fill and text colors depend only on selected, so a selected chip shows gold fill with
    // backgroundPrimary text whether or not it has focus.
    val bg = if (selected) TelvitorColors.goldPrimary else TelvitorColors.surfaceDark
    val fg = if (selected) TelvitorColors.backgroundPrimary else TelvitorColors.textPrimary
    // The border is always 2.dp wide and only its color changes, so the chip's size stays the same
    // when focus moves onto it or away.
    val borderColor by animateColorAsState(
        targetValue = if (focused) {
            TelvitorColors.goldFocused
        } else {
            Color.Transparent
        },
        animationSpec = tween(TelvitorDimens.focusAnimationMillis),
        label = "seasonChipBorder"
    )
    // clip comes before background and border so both are drawn within the rounded shape. padding
    // comes last, so it sits inside the border and the clickable area.
    Box(
        modifier = modifier
            .telvitorFocusStyle(interactionSource, shape, true)
            .clip(shape)
            .background(bg, shape)
            .border(
                width = 2.dp,
                color = borderColor,
                shape = shape
            )
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceS),
        contentAlignment = Alignment.Center
    ) {
        // The label is the season number prefixed with S; seasonNumber 3 renders as S3.
        Text(
            text = "S$seasonNumber",
            color = fg,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

@Composable
private fun SeriesGenreChip(label: String) {
    // The genre chip has no interaction source or click handler, so it never takes focus.
    Box(
        modifier = Modifier
            .background(TelvitorColors.surfaceDarkElevated, RoundedCornerShape(TelvitorDimens.radiusField))
            .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceXs),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = label,
            color = TelvitorColors.textPrimary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
