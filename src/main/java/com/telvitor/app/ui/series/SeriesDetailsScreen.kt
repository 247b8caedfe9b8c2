/*
 * Renders one episode preview card for a series details screen. The card is a fixed-width column
 * with a 16:9 clickable thumbnail and the episode title below it, plus a duration line when the
 * duration is known. The thumbnail stacks three layers: an image or a fallback glyph, an
 * episode-number badge, and an optional progress bar built from the saved playback position. A
 * single interaction source is shared by the focus styling and the click handling, so focus and
 * press feedback come from the same state.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvitor.app.ui.components.LocalRatingControl
import com.telvitor.app.ui.components.RatingRow
import com.telvitor.app.ui.movies.DetailsButtonStyle
import com.telvitor.app.ui.movies.DetailsActionButton
import com.telvitor.app.ui.theme.interFamily
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.telvitor.app.domain.SeriesDetails
import com.telvitor.app.ui.theme.plusJakartaFamily
import com.telvitor.app.ui.movies.detailsSidePad
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import com.telvitor.app.domain.SeriesExtraDetails
import com.telvitor.app.ui.movies.formatRatingLabel

/**
 * Fixes the card's width, so the title and the progress bar are measured against 260dp.
 */
private val EpisodePreviewCardWidth = 260.dp

@Composable
internal fun EpisodePreviewCard(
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
                    imageUrl ?: series.posterUrl,
                    null,
                    Modifier.fillMaxSize(),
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

// Season chip with focus styling; its border animates to gold while focused.
@Composable
internal fun SeasonChip(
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

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SeriesPlotAndActions(
    plot: String?,
    plotPreview: String,
    isPlotExpandable: Boolean,
    isPlotExpanded: Boolean,
    onTogglePlot: () -> Unit,
    isCompact: Boolean,
    playButtonLabel: String,
    onPlayClick: () -> Unit,
    onTrailerClick: (() -> Unit)?,
    onDetailsClick: () -> Unit,
    isInMyList: Boolean,
    onMyListClick: () -> Unit,
    firstActionFocusRequester: FocusRequester,
    firstActionBringIntoViewRequester: BringIntoViewRequester,
    downFocusRequester: FocusRequester,
    mobileUpNavigationFocusRequester: FocusRequester?,
    compactActionLabels: Boolean,
) {
    // A null or blank plot becomes a fixed placeholder, so the plot text is never empty.
    val fullPlot = plot?.takeIf { it.isNotBlank() }
        ?: "Descri\u00e7\u00e3o n\u00e3o dispon\u00edvel."
    // The "..."-suffixed preview appears only when a real plot exists, is expandable and is
    // collapsed. For example, a blank plot with isPlotExpandable true still shows the full
    // placeholder.
    val displayedPlot = when {
        plot.isNullOrBlank() || !isPlotExpandable || isPlotExpanded -> fullPlot
        else -> "$plotPreview..."
    }
    Column(
        modifier = Modifier
            .padding(top = 14.dp)
            .widthIn(max = 680.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When expanded there is no line limit. When collapsed, the limit is 3 lines on a compact
        // screen (isCompact) and 4 otherwise, ending in an ellipsis.
        Text(
            text = displayedPlot,
            color = Color(0xFFF5F5F5).copy(alpha = 0.88f),
            fontSize = 15.sp,
            lineHeight = 24.sp,
            maxLines = if (isPlotExpanded) Int.MAX_VALUE else if (isCompact) 3 else 4,
            overflow = TextOverflow.Ellipsis,
            fontFamily = interFamily,
        )

        // The toggle is shown only for expandable plots, and its label switches with
        // isPlotExpanded.
        if (isPlotExpandable) {
            // One interaction source feeds both telvitorFocusStyle and clickable, so focus and
            // press states drive the custom style. Passing indication = null removes the default
            // ripple.
            val plotToggleInteraction = remember { MutableInteractionSource() }
            val plotToggleShape = RoundedCornerShape(TelvitorDimens.radiusField)
            Text(
                text = if (isPlotExpanded) "Ver menos" else "Ver mais...",
                modifier = Modifier
                    .padding(top = TelvitorDimens.spaceXs)
                    .telvitorFocusStyle(
                        interactionSource = plotToggleInteraction,
                        shape = plotToggleShape,
                        false,
                    )
                    .clickable(
                        interactionSource = plotToggleInteraction,
                        indication = null,
                        onClick = onTogglePlot,
                    )
                    .padding(horizontal = TelvitorDimens.spaceXs, vertical = 2.dp),
                color = TelvitorColors.goldPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = interFamily,
            )
        }
    }

    // A null control means no rating row is drawn and no extra focus stop is added below the
    // actions.
    val ratingControl = LocalRatingControl.current
    // The requester is remembered so the actions' down target and the RatingRow keep the same
    // instance across recompositions.
    val ratingFocusRequester = remember { FocusRequester() }
    // With a rating row below, moving down from the actions lands on it.
    val ratingFocusProperties: FocusProperties.() -> Unit = remember(
        ratingControl,
        downFocusRequester,
        mobileUpNavigationFocusRequester,
    ) {
        {
            // This lambda is rebuilt only when the control, the down target or the up override
            // changes, because remember is keyed on those three values.
            down = if (ratingControl != null) ratingFocusRequester else downFocusRequester
            // Without an override, moving up uses Compose's default focus search.
            if (mobileUpNavigationFocusRequester != null) {
                up = mobileUpNavigationFocusRequester
            }
        }
    }
    // Every action button shares this modifier, so moving down behaves the same from any of them.
    val actionsModifier = Modifier.focusProperties(ratingFocusProperties)

    // focusGroup treats the buttons as one unit during focus traversal.
    Row(
        horizontalArrangement = Arrangement.spacedBy(if (compactActionLabels) 8.dp else 12.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .padding(top = 16.dp)
            .focusGroup(),
    ) {
        // Only an exact leading "▶ " is stripped, since the icon already shows play. Other labels
        // pass through unchanged.
        val buttonLabel = playButtonLabel.removePrefix("▶ ")
        // Only this button carries firstActionFocusRequester and the bring-into-view requester.
        // That makes it the target of the rating row's up move and the element the caller can
        // scroll to.
        DetailsActionButton(
            label = buttonLabel,
            icon = Icons.Filled.PlayArrow,
            style = DetailsButtonStyle.Primary,
            onClick = onPlayClick,
            modifier = Modifier
                .focusRequester(firstActionFocusRequester)
                .bringIntoViewRequester(firstActionBringIntoViewRequester)
                .then(actionsModifier),
            compactLabel = compactActionLabels,
        )

        // Whether this button appears depends on onTrailerClick being non-null, not on isCompact,
        // which only affects the plot's line limit.
        if (onTrailerClick != null) {
            DetailsActionButton(
                label = "Trailer",
                icon = Icons.Outlined.OpenInNew,
                style = DetailsButtonStyle.Secondary,
                onClick = onTrailerClick,
                modifier = actionsModifier,
                compactLabel = compactActionLabels,
            )
        }

        DetailsActionButton(
            label = "Detalhes",
            icon = Icons.Outlined.Info,
            style = DetailsButtonStyle.Secondary,
            onClick = onDetailsClick,
            modifier = actionsModifier,
            compactLabel = compactActionLabels,
        )

        // The label and icon both switch on isInMyList, while the click callback stays the same.
        DetailsActionButton(
            label = if (isInMyList) "Na lista" else "Minha lista",
            icon = if (isInMyList) Icons.Filled.Check else Icons.Filled.Add,
            style = DetailsButtonStyle.Outline,
            onClick = onMyListClick,
            modifier = actionsModifier,
            compactLabel = compactActionLabels,
        )
    }

    // Moving up from the rating row always returns to the first action, even if focus arrived from
    // another button.
    if (ratingControl != null) {
        RatingRow(
            control = ratingControl,
            compact = compactActionLabels,
            modifier = Modifier.padding(top = 10.dp),
            requester = ratingFocusRequester,
            chipModifier = Modifier.focusProperties {
                down = downFocusRequester
                up = firstActionFocusRequester
            },
        )
    }
}

/**
 * Draws seasons and episodes for one series and sends all choices back through the callbacks, so
 * the caller must update seasonNumber for the tabs and cards to change. The viewListRequester is
 * attached to the "Ver lista" link, and the downRequester is attached to whichever season tab is
 * selected.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SeasonsEpisodesSection(
    details: SeriesDetails,
    seasonNumber: Int,
    playback: Map<Int, PlaybackProgress>,
    onSeasonSelected: (Int) -> Unit,
    onViewList: () -> Unit,
    onEpisodeClick: (EpisodeItem) -> Unit,
    viewListRequester: FocusRequester,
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
                    .focusRequester(viewListRequester)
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
            items(
                count = seasons.size,
                key = SeasonsItemKey({ it }, seasons),
                contentType = SeasonsContentType(SeasonsNullContentType, seasons),
            ) { index ->
                val s = seasons[index]
                val isSelected = s == seasonNumber
                val pillSource = remember { MutableInteractionSource() }
                // Only the selected tab attaches downRequester, so a focus move that targets it
                // lands on the current season. Down from a tab searches on to the episode row. If
                // no tab matches seasonNumber, no tab holds downRequester. The clickable and focus
                // style come before clip, background and padding, so they cover the whole pill.
                Text(
                    text = "Temporada $s",
                    modifier = Modifier
                        .then(if (isSelected) Modifier.focusRequester(downRequester) else Modifier)
                        .telvitorFocusStyle(
                            interactionSource = pillSource,
                            shape = RoundedCornerShape(TelvitorDimens.radiusPill)
                        )
                        .clickable(interactionSource = pillSource, indication = null) { onSeasonSelected(s) }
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
            items(
                count = currentEps.size,
                key = EpisodesItemKey({ it.id }, currentEps),
                contentType = EpisodesContentType(EpisodesNullContentType, currentEps),
            ) { index ->
                EpisodeItemContent(currentEps, details, playback, onEpisodeClick)(this, index)
            }
        }
    }
}

/**
 * Drawn by SimilarSeriesItem; every entry in items gets one slot in the row, and an empty list
 * leaves the heading above an empty row.
 */
@Composable
internal fun SimilarSeriesRow(
    items: List<SeriesItem>,
    onSeries: (SeriesItem) -> Unit,
) {
    Column(
        modifier = Modifier.padding(top = TelvitorDimens.spaceL),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Mais como esta",
            modifier = Modifier.padding(horizontal = detailsSidePad(), vertical = TelvitorDimens.spaceS),
            color = TelvitorColors.textPrimary,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = plusJakartaFamily,
        )
        // Same side pad as the heading, so the first item lines up under the heading's text but
        // still scrolls to the screen edge.
        LazyRow(
            contentPadding = PaddingValues(horizontal = detailsSidePad()),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        ) {
            // Keys must be unique: LazyRow rejects two items with the same id. Each card calls
            // onSeries with its series when clicked.
            items(
                count = items.size,
                key = SimilarSeriesKeyLookup({ it.id }, items),
                contentType = SimilarSeriesContentTypeLookup(SimilarSeriesNullContentType, items),
            ) { index ->
                SimilarSeriesItemContent(items, onSeries)(this, index)
            }
        }
    }
}

/**
 * The key is inserted into the path as-is, so it must already be a bare video id with no
 * characters needing escaping.
 */
private fun youtubeThumbnailUrl(videoKey: String): String =
    "https://img.youtube.com/vi/$videoKey/hqdefault.jpg"

@Composable
internal fun SeriesMoreInfoDialog(
    series: SeriesItem,
    extra: SeriesExtraDetails,
    categoryName: String?,
    onDismiss: () -> Unit,
) {
    // The OK button and a dismiss request both call onDismiss, so the caller must stop showing the
    // dialog through its own state.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("OK")
            }
        },
        title = { Text(series.title) },
        text = {
            Column {
                if (categoryName != null) {
                    SeriesInfoLine(label = "Categoria", value = categoryName)
                }
                extra.director?.let { SeriesInfoLine(label = "Direção", value = it) }
                // An empty cast list is skipped so no bare "Elenco: " line appears; names are
                // joined with ", ", so ["A", "B"] shows "A, B".
                if (extra.castNames.isNotEmpty()) {
                    SeriesInfoLine(label = "Elenco", value = extra.castNames.joinToString(", "))
                }
                extra.genre?.let { SeriesInfoLine(label = "Gênero", value = it) }
                // A null label from formatRatingLabel leaves out the rating line.
                val ratingText = formatRatingLabel(extra.rating)
                if (ratingText != null) {
                    SeriesInfoLine(label = "Avaliação", value = ratingText)
                }
            }
        },
    )
}

@Composable
private fun SeriesInfoLine(
    label: String,
    value: String,
) {
    // Label and value share one Text, so "Gênero" with "Drama" shows "Gênero: Drama".
    Text(
        text = "$label: $value",
        style = MaterialTheme.typography.bodyMedium,
        color = TelvitorColors.textSecondary,
        modifier = Modifier.padding(vertical = TelvitorDimens.spaceXs),
    )
}
