/*
 * Holds reusable composable lambdas for the player screen: a retry button label, a back-press exit
 * hint and an empty placeholder. Each one is a value with a receiver type rather than a function,
 * so it can be passed directly where a RowScope or AnimatedVisibilityScope content slot is
 * expected.
 */
package com.telvitor.app.ui.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

internal val TryAgainLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "TENTAR NOVAMENTE",
        color = TelvitorColors.goldPrimary,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Draws a rounded card with a translucent dark background and a gold border at 60% opacity. Clip
 * and border use the same radiusField shape, so their corners line up.
 */
internal val BackHintPopup: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(TelvitorDimens.radiusField))
            .background(TelvitorColors.backgroundPrimary.copy(alpha = 0.88f))
            .border(
                width = 1.dp,
                color = TelvitorColors.goldPrimary.copy(alpha = 0.60f),
                shape = RoundedCornerShape(TelvitorDimens.radiusField),
            )
            .padding(horizontal = TelvitorDimens.spaceL, vertical = TelvitorDimens.spaceM),
    ) {
        Text(
            text = "Pressione VOLTAR novamente para sair",
            color = TelvitorColors.textPrimary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Fills a Row slot with an empty Text in the secondary colour, so the slot shows no characters.
 */
internal val EmptyPlaceholder: @Composable RowScope.() -> Unit = {
    Text(text = "", color = TelvitorColors.textSecondary)
}
