/*
 * Draws a focusable, clickable row with an icon and a label whose colors animate with focus. One
 * MutableInteractionSource is shared by clickable, which reports focus interactions into it, and
 * by collectIsFocusedAsState, which turns them into isFocused. Three animateColorAsState calls
 * then fade the fill, the content tint and the border over TelvitorDimens.focusAnimationMillis.
 * When focused, the row has a gold fill, background-colored content and no outline. When
 * unfocused, it has a transparent fill, primary text color and an elevated-surface outline.
 */
package com.telvitor.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

@Composable
fun TelvitorPrimaryActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector = Icons.Filled.PlayArrow,
    height: Dp = 52.dp
) {
    // The source is remembered so it survives recomposition; a new one each time would drop the
    // focus state that clickable reports into it.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    // This becomes true when clickable gains focus through the shared source, and it drives all
    // three color targets below.
    val isFocused by interactionSource.collectIsFocusedAsState()

    val background by animateColorAsState(
        targetValue = if (isFocused) TelvitorColors.goldPrimary else Color.Transparent,
        animationSpec = tween(TelvitorDimens.focusAnimationMillis),
        label = "assistirContainer"
    )
    // The icon and the text share this color, so both switch to the dark background color while
    // the fill is gold.
    val textColor by animateColorAsState(
        targetValue = if (isFocused) TelvitorColors.backgroundPrimary else TelvitorColors.textPrimary,
        animationSpec = tween(TelvitorDimens.focusAnimationMillis),
        label = "assistirContent"
    )

    // The outline shows only while unfocused and fades out as the gold fill fades in, so the
    // focused button has no 1dp edge.
    val borderColor by animateColorAsState(
        targetValue = if (isFocused) Color.Transparent else TelvitorColors.surfaceDarkElevated,
        animationSpec = tween(TelvitorDimens.focusAnimationMillis),
        label = "assistirBorder"
    )

    // Order matters here. clip comes before background so the fill stays inside the rounded shape.
    // padding comes last so it insets only the content, not the fill, the border or the clickable
    // area. Because indication is null, the animated colors are the only visible feedback.
    Row(
        modifier = modifier
            .height(height)
            .clip(shape)
            .background(background, shape)
            .telvitorFocusStyle(
                interactionSource = interactionSource,
                shape = shape,
                borderWidth = 0.dp
            )
            .border(1.dp, borderColor, shape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = TelvitorDimens.spaceM),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative and has no content description, so the text label carries the
        // meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = textColor,
            modifier = Modifier.size(16.dp)
        )
        Text(
            text = text,
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = TelvitorDimens.spaceXs)
        )
    }
}
