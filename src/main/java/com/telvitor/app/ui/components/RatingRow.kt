/*
 * Draws a quick rating bar with three chips for the values -1, 1 and 2, each mapped to an emoji
 * and an optional label. RatingRow reads the current value from the given RatingControl to choose
 * which chip is selected, and reports a tap back through onRate. RatingChip draws one chip: it
 * shares one interaction source between the focus style and the click handler, and swaps colors
 * and font weight when selected.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.domain.RatingLevel
import com.telvitor.app.ui.theme.TelvitorColors

/**
 * Defaults to null, so a read without a provider above it gets no control.
 */
val LocalRatingControl = compositionLocalOf<RatingControl?> { null }

/**
 * Barra de avaliação rápida (não é estrela): dar nota direto na tela de
 * detalhes.
 *
 * [compact] mantém só emoji nos botões.
 */
@Composable
fun RatingRow(
    control: RatingControl,
    compact: Boolean,
    modifier: Modifier = Modifier,
    /** Ligado ao primeiro botão, para que ele possa receber foco. */
    requester: FocusRequester? = null,
    chipModifier: Modifier = Modifier,
) {
    // focusGroup treats the three chips as one unit in focus traversal, so focus moving in from
    // outside goes to the group first.
    Row(
        modifier = modifier.focusGroup(),
        horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Sua avaliação",
            color = TelvitorColors.textSecondary,
            fontSize = 12.sp,
            modifier = Modifier.padding(end = 2.dp),
        )
        // Only this first chip gets the optional requester, so a caller can send focus straight to
        // it. Any rating other than -1, 1 or 2 leaves every chip unselected.
        RatingChip(
            emoji = "👎",
            label = if (compact) null else "Não é pra mim",
            selected = control.rating == RatingLevel.NOT_FOR_ME,
            onClick = { control.onRate(RatingLevel.NOT_FOR_ME) },
            modifier = chipModifier.then(
                if (requester != null) Modifier.focusRequester(requester) else Modifier
            ),
        )
        // Tapping always sends the chip's fixed value, even when that chip is already selected.
        RatingChip(
            emoji = "👍",
            label = if (compact) null else "Gostei",
            selected = control.rating == RatingLevel.LIKED,
            onClick = { control.onRate(RatingLevel.LIKED) },
            modifier = chipModifier,
        )
        RatingChip(
            emoji = "❤️",
            label = if (compact) null else "Amei!",
            selected = control.rating == RatingLevel.LOVED,
            onClick = { control.onRate(RatingLevel.LOVED) },
            modifier = chipModifier,
        )
    }
}

@Composable
private fun RatingChip(
    emoji: String,
    label: String?,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // Remembered so that focus and press state survive recomposition; the same instance drives
    // both telvitorFocusStyle and clickable.
    val interactionSource = remember { MutableInteractionSource() }
    // One shape is reused for focus style, background and border so their outlines match.
    val shape = RoundedCornerShape(20.dp)
    // Background, border and clickable come before padding, so the fill, the outline and the touch
    // area all cover the padded space. The ripple is off through indication = null.
    Row(
        modifier = modifier
            .telvitorFocusStyle(interactionSource, shape, true)
            .background(
                color = if (selected) TelvitorColors.goldPrimary.copy(alpha = 0.25f)
                else Color(0xFF2A2A2A),
                shape = shape,
            )
            .border(
                1.dp,
                if (selected) TelvitorColors.goldPrimary else Color.White.copy(alpha = 0.18f),
                shape,
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = emoji, fontSize = 14.sp)
        // In compact mode the label is null and only the emoji is drawn.
        if (label != null) {
            Text(
                text = label,
                color = if (selected) TelvitorColors.goldFocused else Color.White,
                fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}
