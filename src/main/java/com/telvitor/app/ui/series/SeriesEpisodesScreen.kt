/*
 * Renders the series episodes screen for a Loading, Error or Content state and reports every user
 * action through callbacks, keeping no state of its own beyond scroll position and focus. In
 * Content, the series title sits above two side-by-side lists: a fixed-width season column and a
 * wider episode column. The episode column shows only the episodes of the state's selectedSeason,
 * so the highlighted season and its episodes change only when a new state arrives after
 * onSeasonSelected. Each episode card looks up saved playback progress by episode id, both to draw
 * a progress bar and to pass a resume position to onEpisodeClick.
 */
package com.telvitor.app.ui.series

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.telvitor.app.data.repository.computeProgressPercent
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.components.BackdropImage
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Picks the body from the state subtype. Only the Error branch uses onRetry and onBack. Content is
 * delegated with just the season and episode callbacks.
 */
@Composable
fun SeriesEpisodesScreen(
    state: SeriesEpisodesUiState,
    onSeasonSelected: (Int) -> Unit,
    onEpisodeClick: (EpisodeItem, resumePositionMs: Long) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit
) {
    TelvitorScreen(contentAlignment = Alignment.TopStart) {
        when (state) {
            is SeriesEpisodesUiState.Loading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { TelvitorLoading() }
            }
            is SeriesEpisodesUiState.Error -> {
                Column(
                    modifier = Modifier.fillMaxSize().padding(TelvitorDimens.spaceXl),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The message comes straight from the Error state. The retry and back buttons
                    // are stacked below it with growing top padding.
                    TelvitorErrorMessage(state.message)
                    TelvitorButton(
                        text = "TENTAR NOVAMENTE",
                        onClick = onRetry,
                        modifier = Modifier.padding(top = TelvitorDimens.spaceM)
                    )
                    TelvitorOutlineButton(
                        text = "VOLTAR",
                        onClick = onBack,
                        modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                    )
                }
            }
            is SeriesEpisodesUiState.Content -> {
                SeriesEpisodesContent(
                    content = state,
                    onSeasonSelected = onSeasonSelected,
                    onEpisodeClick = onEpisodeClick
                )
            }
        }
    }
}

@Composable
private fun SeriesEpisodesContent(
    content: SeriesEpisodesUiState.Content,
    onSeasonSelected: (Int) -> Unit,
    onEpisodeClick: (EpisodeItem, resumePositionMs: Long) -> Unit
) {
    val details = content.details
    // Keyed on the map instance, so the sort runs again only when a new map arrives. For example,
    // keys {3, 1, 2} give the list [1, 2, 3].
    val seasons = remember(details.episodesBySeason) { details.episodesBySeason.keys.sorted() }
    val selectedSeason = content.selectedSeason
    // If selectedSeason is not a key in the map, orEmpty yields an empty list. The episode column
    // is then blank while the season list is still shown.
    val seasonEpisodes = details.episodesBySeason[selectedSeason].orEmpty()
    // This state belongs to the episode column only. The season column keeps its own scroll
    // position, so a season change does not move it.
    val listState = rememberLazyListState()

    // Ao trocar de temporada, a lista de episodios volta ao topo.
    LaunchedEffect(selectedSeason) {
        // Also runs on the first composition, where the list is already at index 0, so only later
        // season changes visibly scroll.
        listState.scrollToItem(0)
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = details.series.title,
            style = MaterialTheme.typography.headlineMedium,
            color = TelvitorColors.goldPrimary,
            modifier = Modifier.padding(
                horizontal = TelvitorDimens.spaceXl,
                vertical = TelvitorDimens.spaceL
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            LazyColumn(
                modifier = Modifier
                    .width(220.dp)
                    .fillMaxHeight(),
                contentPadding = PaddingValues(
                    horizontal = TelvitorDimens.spaceM,
                    vertical = TelvitorDimens.spaceS
                ),
                verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS)
            ) {
                // Season numbers serve as item keys. They are unique because they come from map
                // keys.
                items(seasons, key = { it }) { season ->
                    SeasonListItem(
                        season = season,
                        isSelected = season == selectedSeason,
                        onClick = { onSeasonSelected(season) }
                    )
                }
            }

            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                state = listState,
                contentPadding = PaddingValues(TelvitorDimens.spaceM),
                verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM)
            ) {
                // Episode ids are the item keys. A LazyColumn requires unique keys, so two
                // episodes with the same id in one season would break the list.
                items(seasonEpisodes, key = { it.id }) { episode ->
                    val progress = content.episodeProgress[episode.id]
                    LargeEpisodeCard(
                        item = episode,
                        series = details.series,
                        progress = progress,
                        onClick = {
                            onEpisodeClick(episode, content.episodeProgress[episode.id]?.positionMs ?: 0L)
                        }
                    )
                }
            }
        }
    }
}

@Composable
private fun SeasonListItem(
    season: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // One interaction source is shared by the focus style, the border animation and the clickable,
    // so all three react to the same focus.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    // Selection and focus are independent. Selection sets the gold fill and dark text, while focus
    // animates the border to goldFocused over focusAnimationMillis. A selected item that is also
    // focused shows both.
    val backgroundColor = if (isSelected) TelvitorColors.goldPrimary else TelvitorColors.surfaceDark
    val textColor = if (isSelected) TelvitorColors.backgroundPrimary else TelvitorColors.textPrimary
    val borderColor by animateColorAsState(
        targetValue = if (isFocused) TelvitorColors.goldFocused else Color.Transparent,
        animationSpec = tween(TelvitorDimens.focusAnimationMillis),
        label = "seasonListBorder"
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(backgroundColor, shape)
            .border(2.dp, borderColor, shape)
            .telvitorFocusStyle(interactionSource, shape, false)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceM)
    ) {
        Text(
            text = "Temporada $season",
            style = MaterialTheme.typography.bodyLarge,
            color = textColor,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun LargeEpisodeCard(
    item: EpisodeItem,
    series: SeriesItem,
    progress: PlaybackProgress?,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    // Prefers the episode still, then the series backdrop. The poster is passed separately as a
    // further image source.
    val imageUrl = item.stillImageUrl ?: series.backdropUrl
    // Null when there is no progress record. In that case the bar below is not drawn.
    val progressPercent = progress?.let { computeProgressPercent(it.positionMs, it.durationMs) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .telvitorFocusStyle(interactionSource, shape, false, TelvitorDimens.focusBorderWidthCard)
            .clip(shape)
            .background(TelvitorColors.surfaceDark, shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
    ) {
        Box(
            modifier = Modifier
                .width(220.dp)
                .aspectRatio(16f / 9f)
        ) {
            // The placeholder appears only when the still, backdrop and poster are all null.
            // Otherwise BackdropImage is called, possibly with a null imageUrl when only the
            // poster exists.
            if (imageUrl == null && series.posterUrl == null) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(TelvitorColors.surfaceDarkElevated),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "\uD83C\uDF7F",
                        style = MaterialTheme.typography.headlineMedium
                    )
                }
            } else {
                // The arguments are positional, so their order must match BackdropImage's
                // parameter list.
                BackdropImage(
                    imageUrl,
                    series.posterUrl,
                    Modifier.fillMaxSize(),
                    Alignment.Center,
                    0,
                    1f,
                    1f,
                    Alignment.Center,
                    0.dp
                )
            }

            // Icone de play centralizado sobre a imagem
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(TelvitorColors.backgroundPrimary.copy(alpha = 0.5f), CircleShape)
                    .padding(TelvitorDimens.spaceS)
            ) {
                Text(
                    text = "\u25B6",
                    color = TelvitorColors.textPrimary,
                    style = MaterialTheme.typography.titleMedium
                )
            }

            // Barra de progresso de reproducao na base da imagem
            if (progressPercent != null) {
                // A 6dp translucent track spans the full image width, and the inner box fills part
                // of it.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(6.dp)
                        .background(TelvitorColors.backgroundPrimary.copy(alpha = 0.6f))
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progressPercent.coerceIn(0f, 1f))
                            .background(TelvitorColors.goldPrimary)
                    )
                }
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .padding(TelvitorDimens.spaceM)
        ) {
            // Prefixes the episode number. For example, number 3 with the title "Pilot" shows "3.
            // Pilot", cut with an ellipsis past one line.
            Text(
                text = "${item.episodeNumber}. ${item.title}",
                style = MaterialTheme.typography.bodyLarge,
                color = TelvitorColors.textPrimary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Null or blank plots produce no text, so the metadata line moves up under the title.
            item.plot?.takeIf { it.isNotBlank() }?.let { plot ->
                Text(
                    text = plot,
                    style = MaterialTheme.typography.bodySmall,
                    color = TelvitorColors.textSecondary,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceXs),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Integer division drops the leftover seconds. For example, 2730 seconds shows
            // "45min". A null or non-positive duration is left out.
            val duration = item.durationSecs?.takeIf { it > 0 }?.let { "${it / 60}min" }
            // A blank air date is dropped as well. When both values are missing, the meta line is
            // not drawn at all.
            val meta = listOfNotNull(duration, item.airDate?.takeIf { it.isNotBlank() })
            if (meta.isNotEmpty()) {
                // Joins the parts with a separator. With only one part present, no separator
                // appears.
                Text(
                    text = meta.joinToString(" \u2022 "),
                    style = MaterialTheme.typography.bodySmall,
                    color = TelvitorColors.textSecondary,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceXs)
                )
            }
        }
    }
}
