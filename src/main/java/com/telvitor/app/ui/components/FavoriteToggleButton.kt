/*
 * Renders a circular heart toggle whose icon, tint and border are recomputed from the favorite
 * flag and the focus state on every recomposition. The caller owns the favorite state and must
 * flip it in onClick, because the button keeps none of its own. A single remembered interaction
 * source is passed to both the clickable and the shared focus style, and its collected focus state
 * picks the border color.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.telvitor.app.ui.theme.TelvitorColors

/**
 * Botão circular de alternância de favorito (coração).
 *
 * A borda usa [TelvitorColors.goldFocused] quando o botão está focado.
 *
 * Acessibilidade: o rótulo de conteúdo alterna entre "Favoritar" (estado não
 * favoritado) e "Favoritado" (estado favoritado).
 */
@Composable
fun FavoriteToggleButton(
    favorite: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
) {
    // Remembered so that the same source, and the focus it tracks, survives recomposition; the
    // clickable below emits its focus interactions into it.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = CircleShape
    val icon = if (favorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder
    val tint = if (favorite) {
        TelvitorColors.goldPrimary
    } else {
        TelvitorColors.textPrimary
    }
    val borderColor = if (isFocused) {
        TelvitorColors.goldFocused
    } else {
        // The unfocused border is the secondary text color at 30% opacity, a faint outline on the
        // 60%-opaque elevated surface.
        TelvitorColors.textSecondary.copy(alpha = 0.3f)
    }
    // Clip comes before background so the fill is drawn inside the circle; indication is null, so
    // no ripple is drawn on press.
    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .telvitorFocusStyle(
                interactionSource = interactionSource,
                shape = shape,
            )
            .background(TelvitorColors.surfaceDarkElevated.copy(alpha = 0.6f))
            .border(width = 1.dp, color = borderColor, shape = shape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .semantics {
                contentDescription = if (favorite) "Favoritado" else "Favoritar"
            },
        contentAlignment = Alignment.Center,
    ) {
        // The glyph is 46% of the button, about 22 dp at the default 48 dp; its own description is
        // null so the Box's label is the only one announced.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(size * 0.46f),
            tint = tint,
        )
    }
}
