/*
 * Renders one episode preview card for a series details screen. The card is a fixed-width column
 * with a 16:9 clickable thumbnail and the episode title below it, plus a duration line when the
 * duration is known. The thumbnail stacks three layers: an image or a fallback glyph, an
 * episode-number badge, and an optional progress bar built from the saved playback position. A
 * single interaction source is shared by the focus styling and the click handling, so focus and
 * press feedback come from the same state.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvitor.app.data.repository.computeProgressPercent
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.components.BackdropImage
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Fixes the card's width, so the title and the progress bar are measured against 260dp.
 */
private val EpisodePreviewCardWidth = 260.dp

@Composable
private fun EpisodePreviewCard(
    episode: EpisodeItem,
    series: SeriesItem,
    progress: PlaybackProgress?,
    onClick: () -> Unit,
) {
    // The focus style and clickable both use this source, so a focused card gets the focus border
    // and scale. Since clickable passes indication null, the focus style is the only visual
    // feedback.
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    // Uses the episode still when it exists and falls back to the series backdrop.
    val imageUrl = episode.stillImageUrl ?: series.backdropUrl
    // Stays null when no progress is stored, which hides the progress bar below.
    val percent = progress?.let { computeProgressPercent(it.positionMs, it.durationMs) }

    Column(
        modifier = Modifier.width(EpisodePreviewCardWidth),
        verticalArrangement = Arrangement.Top,
    ) {
        // The clip comes after the focus style and before the background, so the dark fill and the
        // image are cut to the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .telvitorFocusStyle(
                    interactionSource = interaction,
                    shape = shape,
                    borderWidth = TelvitorDimens.focusBorderWidthCard,
                    focusScale = TelvitorDimens.focusScaleCard,
                    animationMillis = TelvitorDimens.focusAnimationMillisCard,
                )
                .clip(shape)
                .background(TelvitorColors.surfaceDark)
                .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        ) {
            // Draws an image when any of the three URLs is present, with the poster passed as the
            // last fallback. When all three are null, a centered text glyph is shown instead.
            if (imageUrl != null || series.posterUrl != null) {
                BackdropImage(
                    imageUrl = imageUrl,
                    posterFallbackUrl = series.posterUrl,
                    modifier = Modifier.fillMaxSize(),
                    Alignment.Center,
                    0,
                    1f,
                    1f,
                    Alignment.Center,
                    0.dp,
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("\uD83C\uDF7F", style = MaterialTheme.typography.headlineMedium)
                }
            }

            // Badge do episódio + indicador de continuar.
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(TelvitorDimens.spaceXs)
                    .background(
                        TelvitorColors.backgroundPrimary.copy(alpha = 0.7f),
                        RoundedCornerShape(TelvitorDimens.radiusField),
                    )
                    .padding(horizontal = TelvitorDimens.spaceS, vertical = TelvitorDimens.spaceXs),
            ) {
                // Pads the number to two digits: 3 becomes "E03", 12 stays "E12", and 123 gives
                // "E123".
                Text(
                    "E${episode.episodeNumber.toString().padStart(2, '0')}",
                    color = TelvitorColors.textPrimary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Draws a 6dp translucent track along the bottom edge, with a gold fill inside it.
            if (percent != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(6.dp)
                        .background(TelvitorColors.backgroundPrimary.copy(alpha = 0.6f)),
                ) {
                    // The percent is clamped to 0..1, so out-of-range values give an empty or a
                    // full bar. For example, 0.4 fills 104dp of the 260dp track.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(percent.coerceIn(0f, 1f))
                            .background(TelvitorColors.goldPrimary),
                    )
                }
            }
        }

        // Keeps the title to one line with an ellipsis, so all cards in a row stay the same
        // height.
        Text(
            text = episode.title,
            style = MaterialTheme.typography.bodyMedium,
            color = TelvitorColors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TelvitorDimens.spaceXs),
        )
        // Hides the line when the duration is null or not positive. Integer division rounds down,
        // so 2700 seconds shows "45min" and 59 seconds shows "0min".
        episode.durationSecs?.takeIf { it > 0 }?.let {
            Text(
                "${it / 60}min",
                style = MaterialTheme.typography.bodySmall,
                color = TelvitorColors.textSecondary,
            )
        }
    }
}
