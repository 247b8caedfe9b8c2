/*
 * Draws a fixed-proportion clickable tile with a "VER MAIS" label over a gold chevron. The outer
 * Box handles size and clicks. The inner Box takes its focus look from telvitorFocusStyle, which
 * is fed the same interaction source the click modifier reports to. Clicks and focus styling
 * therefore share one stream of interactions.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/** Card "Ver Mais" clicável. */
@Composable
fun SeeMoreCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = CardWidth,
) {
    // Remembered so clickable and telvitorFocusStyle keep sharing one instance across
    // recompositions. A fresh source on each recomposition would cut that link.
    val interaction = remember { MutableInteractionSource() }
    // One shape is passed to the focus style, the clip and the border so their outlines coincide.
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    // indication = null turns off the default click feedback, which leaves the inner focus style
    // as the only visual response. Width over height is 2/3, so the default 120.dp width gives a
    // 180.dp tall card.
    Box(
        modifier = modifier
            .width(width)
            .aspectRatio(0.6666667f)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters here. The focus style comes before clip, so the clip bounds only
        // the background and border added after it, not the focus styling.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .telvitorFocusStyle(
                    interactionSource = interaction,
                    shape = shape,
                    borderWidth = TelvitorDimens.focusBorderWidthCard,
                    focusScale = TelvitorDimens.focusScaleCard,
                    animationMillis = TelvitorDimens.focusAnimationMillisCard,
                )
                .clip(shape)
                .background(TelvitorColors.surfaceDark)
                .border(1.dp, TelvitorColors.surfaceDarkElevated, shape),
            contentAlignment = Alignment.Center,
        ) {
            // The padding keeps the two texts away from the card edges, and spacedBy places
            // spaceXs between them.
            Column(
                modifier = Modifier.padding(TelvitorDimens.spaceS),
                verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceXs),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The label is centered so that a wrapped line stays aligned on a narrow card.
                Text(
                    text = "VER MAIS",
                    style = MaterialTheme.typography.bodySmall,
                    color = TelvitorColors.textPrimary,
                    textAlign = TextAlign.Center,
                )
                // The larger headline style makes the chevron stand out below the smaller label.
                Text(
                    text = "›",
                    style = MaterialTheme.typography.headlineMedium,
                    color = TelvitorColors.goldPrimary,
                )
            }
        }
    }
}

/**
 * Default card width. Combined with the 2/3 aspect ratio, it sets the default card height to
 * 180.dp.
 */
private val CardWidth = 120.dp
