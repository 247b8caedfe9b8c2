/*
 * Renders the seasons-and-episodes block of the series details screen as a header row, a
 * horizontal row of season tabs and a horizontal row of episode cards for the chosen season. The
 * caller owns all state: it passes the selected season number, the saved playback map and the
 * focus requesters, and it gets back season, list and episode choices through callbacks. Focus
 * starts at the "Ver lista" link, moves down to the selected season tab and goes back up to the
 * hero when Up is pressed. Each episode card combines the details' watched set with the playback
 * map to show a progress bar and a watched badge.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesDetails
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.theme.plusJakartaFamily

/**
 * Draws seasons and episodes for one series and sends all choices back through the callbacks, so
 * the caller must update seasonNumber for the tabs and cards to change. The seasonsRequester is
 * attached to the "Ver lista" link, and the downRequester is attached to whichever season tab is
 * selected.
 */
@Composable
private fun SeasonsEpisodesSection(
    details: SeriesDetails,
    seasonNumber: Int,
    playback: Map<Int, PlaybackProgress>,
    onSeasonSelected: (Int) -> Unit,
    onViewList: () -> Unit,
    onEpisodeClick: (EpisodeItem) -> Unit,
    seasonsRequester: FocusRequester,
    episodesRequester: FocusRequester,
    downRequester: FocusRequester,
    onUpToHero: () -> Unit
) {
    // Season numbers come from the map keys sorted ascending, so keys {3, 1, 2} show as tabs 1, 2,
    // 3. The list is sorted again only when a different episodesBySeason map instance arrives.
    val seasons = remember(details.episodesBySeason) {
        details.episodesBySeason.keys.sorted()
    }
    // A season number with no entry in the map gives an empty list, so the episode row draws no
    // cards instead of failing.
    val currentEps = details.episodesBySeason[seasonNumber] ?: emptyList()

    Column(modifier = Modifier.padding(top = TelvitorDimens.spaceL)) {
        // Episodes title and View List link
        Row(
            modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title takes weight 1f, so it fills the free width and pushes the link to the
            // right edge.
            Text(
                text = "Temporadas & Episódios",
                color = TelvitorColors.textPrimary,
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = plusJakartaFamily,
                modifier = Modifier.weight(1f)
            )
            
            // The same interaction source goes to telvitorFocusStyle and to clickable, so both
            // read the same focus and press state. The indication is null, so the default ripple
            // is not drawn.
            val source = remember { MutableInteractionSource() }
            // Only the KeyDown of DirectionUp is handled here: it calls onUpToHero and returns
            // true, so Compose does not run its own focus search for that press. Every other key
            // returns false and passes through. Down is sent to downRequester, which the selected
            // season tab holds.
            Text(
                text = "Ver lista >",
                color = TelvitorColors.goldPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .focusRequester(seasonsRequester)
                    .focusProperties { down = downRequester }
                    .onPreviewKeyEvent { e ->
                        if (e.type == KeyEventType.KeyDown && e.key == Key.DirectionUp) { onUpToHero(); true } else false
                    }
                    .telvitorFocusStyle(
                        source,
                        RoundedCornerShape(TelvitorDimens.radiusField),
                        false
                    )
                    .clickable(interactionSource = source, indication = null, onClick = onViewList)
                    .padding(horizontal = TelvitorDimens.spaceXs, vertical = 2.dp)
            )
        }
        
        // Season Tabs (Horizontal)
        LazyRow(
            contentPadding = PaddingValues(horizontal = TelvitorDimens.spaceXl),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS)
        ) {
            // Season numbers are map keys and so are unique, which lets them serve as stable
            // LazyRow keys.
            items(seasons, key = { it }) { s ->
                val isSelected = s == seasonNumber
                // Only the selected tab attaches downRequester, so a focus move that targets it
                // lands on the current season. Every tab also sends Down to that requester. If no
                // tab matches seasonNumber, no tab holds downRequester. The clickable and focus
                // style come before clip, background and padding, so they cover the whole pill.
                Text(
                    text = "Temporada $s",
                    modifier = Modifier
                        .then(if (isSelected) Modifier.focusRequester(downRequester) else Modifier)
                        .focusProperties { down = downRequester }
                        .telvitorFocusStyle(
                            shape = RoundedCornerShape(TelvitorDimens.radiusPill)
                        )
                        .clickable { onSeasonSelected(s) }
                        .clip(RoundedCornerShape(TelvitorDimens.radiusPill))
                        .background(
                            if (isSelected) {
                                // The selected tab gets a gold gradient, no border and black text.
                                Brush.horizontalGradient(
                                    listOf(TelvitorColors.goldPrimary, TelvitorColors.goldLight)
                                )
                            } else {
                                // Unselected tabs get a surface gradient, a 1dp stroke border and
                                // white text.
                                Brush.horizontalGradient(
                                    listOf(TelvitorColors.bgSurface, TelvitorColors.bgElevated)
                                )
                            }
                        )
                        .border(
                            width = if (isSelected) 0.dp else 1.dp,
                            color = TelvitorColors.strokeDefault,
                            shape = RoundedCornerShape(TelvitorDimens.radiusPill)
                        )
                        .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceS),
                    color = if (isSelected) Color.Black else Color.White,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        
        // Episode Cards (Horizontal)
        LazyRow(
            contentPadding = PaddingValues(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceM),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM)
        ) {
            // Episodes are keyed by id, so ids must be unique within a season. Compose lazy lists
            // reject duplicate keys.
            items(currentEps, key = { it.id }) { ep ->
                Column(
                    modifier = Modifier
                        .width(160.dp)
                        .clip(RoundedCornerShape(TelvitorDimens.radiusSheet))
                        .background(TelvitorColors.bgSurface)
                        .clickable { onEpisodeClick(ep) }
                ) {
                    // The 92dp thumbnail area rounds only its top corners, which match the card's
                    // radiusSheet, so the image meets the text block below with a straight edge.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(92.dp)
                            .clip(RoundedCornerShape(topStart = TelvitorDimens.radiusSheet, topEnd = TelvitorDimens.radiusSheet))
                            .background(TelvitorColors.bgElevated)
                    ) {
                        // A null poster becomes an empty string, so the request always has
                        // non-null data.
                        val epPoster = ep.poster.orEmpty()
                        // The decode size is based on the full screen width, not the 160dp card
                        // width. For example, a 960dp screen at density 2.0 gives 1920 px.
                        val widthDp = androidx.compose.ui.platform.LocalConfiguration.current.screenWidthDp.dp
                        val density = LocalDensity.current
                        val context = LocalContext.current
                        val widthPx = with(density) { widthDp.toPx().toInt() }
                        // The request is rebuilt only when the poster or the pixel width changes.
                        // The context is captured but is not a key.
                        val episodeReq = remember(epPoster, widthPx) {
                            ImageRequest.Builder(context)
                                .data(epPoster)
                                .crossfade(true)
                                .size(widthPx)
                                .build()
                        }
                        // Crop scaling fills the thumbnail box and cuts off any overflow. A null
                        // description marks the image as decorative.
                        AsyncImage(
                            model = episodeReq,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize()
                        )
                        // This duration badge sits in the top-end corner on a 70% black chip, so
                        // it stays readable over bright images.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(TelvitorDimens.spaceXs)
                                .clip(RoundedCornerShape(TelvitorDimens.radiusChip))
                                .background(Color.Black.copy(alpha = 0.7f))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            // The duration is divided by 60 and shown with an "m" suffix. If
                            // duration is an integer, the division truncates, so 2730 shows as
                            // "45m".
                            Text(
                                text = "${(ep.duration / 60)}m",
                                color = Color.White,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // A watched mark takes priority over any saved progress.
                        val isWatched = ep.id in details.watchedIds
                        val saved = playback[ep.id]
                        val progress = saved?.progress ?: 0f
                        // A card counts as in progress only when a saved entry exists, the episode
                        // is not watched and its progress is above 0.01. So 0.005 shows no bar,
                        // while 0.4 shows a bar 40% wide.
                        val isInProgress = saved != null && !isWatched && progress > 0.01f
                        // Cards that are neither watched nor in progress draw no track at all.
                        if (isWatched || isInProgress) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomStart)
                                    .fillMaxWidth()
                                    .height(4.dp)
                                    .background(Color.White.copy(alpha = 0.2f))
                            ) {
                                // Watched episodes fill the whole bar. Otherwise the width is the
                                // saved progress fraction.
                                val fraction = if (isWatched) 1f else progress
                                Box(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .fillMaxWidth(fraction)
                                        .background(TelvitorColors.goldPrimary)
                                )
                            }
                            
                            // The checkmark badge in the top-start corner appears only for watched
                            // episodes, not for partly watched ones.
                            if (isWatched) {
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopStart)
                                        .padding(TelvitorDimens.spaceXs)
                                        .size(16.dp)
                                        .clip(RoundedCornerShape(TelvitorDimens.radiusChip))
                                        .background(TelvitorColors.goldPrimary),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // "Assistido" is the label accessibility services read for the
                                    // watched badge.
                                    Icon(
                                        imageVector = Icons.Default.Check,
                                        contentDescription = "Assistido",
                                        modifier = Modifier.size(10.dp),
                                        tint = Color.Black
                                    )
                                }
                            }
                        }
                    }
                    
                    // The text block sits below the thumbnail inside the same rounded card.
                    Column(
                        modifier = Modifier.padding(TelvitorDimens.spaceS)
                    ) {
                        // The label uses the episode number from the data, not the card's position
                        // in the row.
                        Text(
                            text = "Episódio ${ep.episode}",
                            color = TelvitorColors.textPrimary,
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Bold
                        )
                        // minLines = 2 reserves two lines even for short names, so cards in the
                        // row keep the same height.
                        Text(
                            text = ep.name,
                            color = TelvitorColors.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                            minLines = 2
                        )
                    }
                }
            }
        }
    }
}
