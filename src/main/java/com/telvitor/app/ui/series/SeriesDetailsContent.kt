/*
 * Renders the top of a series details page: a backdrop that fades into the page background, a
 * poster beside genre chips, title and rating/year/season metadata, and the plot plus action
 * buttons. The plot and buttons sit beside the poster, or are stacked under it on narrow screens.
 * Sizes come from the current configuration's screen width and height, read on each composition.
 * Genre chips, rating label, truncated plot and watch label are kept in remember blocks keyed on
 * their inputs, so they are rebuilt only when those inputs change. Directional focus is wired
 * through an invisible anchor in the meta column, the caller-supplied down target and a back pill
 * drawn on top of everything.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.ui.components.LocalRatingControl
import com.telvitor.app.ui.components.RatingControl
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.movies.CastMemberUi
import com.telvitor.app.ui.theme.TelvitorDimens
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.telvitor.app.core.DevicePerformance
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesExtraDetails
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.components.BackdropImage
import com.telvitor.app.ui.components.withTmdbSize
import com.telvitor.app.ui.movies.DetailsBackPill
import com.telvitor.app.ui.movies.DetailsChip
import com.telvitor.app.ui.movies.DetailsMetaItem
import com.telvitor.app.ui.movies.buildGenreChips
import com.telvitor.app.ui.movies.detailsSidePad
import com.telvitor.app.ui.movies.formatRatingLabel
import com.telvitor.app.ui.movies.truncateDescription
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.bebasNeueFamily
import com.telvitor.app.ui.theme.interFamily

/**
 * Entry point that dispatches on the state type and forwards the callbacks unchanged to the
 * content list. onRate and onCastClick default to no-ops, so callers that do not support rating or
 * cast navigation may leave them out.
 */
@Composable
fun SeriesDetailsScreen(
    state: SeriesDetailsUiState,
    onWatchClick: (EpisodeItem, Long) -> Unit,
    onEpisodeClick: (EpisodeItem, Long) -> Unit,
    onSeasonSelected: (Int) -> Unit,
    onSeeAllEpisodesClick: () -> Unit,
    onSimilarClick: (SeriesItem) -> Unit,
    onToggleDescription: () -> Unit,
    onToggleFavorite: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onRate: (Int) -> Unit = {},
    onCastClick: (CastMemberUi) -> Unit = {},
    onTrailerClick: (String) -> Unit
) {
    // The screen aligns its content to the top start, so the loading branch needs its own
    // full-size Box to center the spinner.
    TelvitorScreen(
        contentAlignment = Alignment.TopStart,
        backgroundColor = TelvitorColors.backgroundSecondary
    ) {
        // Branches on the runtime type of the state, and each branch fills the whole screen area.
        when (state) {
            is SeriesDetailsUiState.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    TelvitorLoading()
                }
            }

            is SeriesDetailsUiState.Error -> {
                // The error panel is centered on both axes and inset by spaceXl, so the message
                // and the two buttons stack in the middle of the screen.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(TelvitorDimens.spaceXl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    TelvitorErrorMessage(message = state.message)
                    // The retry button is not full width and calls onRetry, which leaves reloading
                    // to the caller.
                    TelvitorButton(
                        text = "TENTAR NOVAMENTE",
                        onClick = onRetry,
                        modifier = Modifier.padding(top = TelvitorDimens.spaceM),
                        fillMaxWidth = false
                    )
                    TelvitorOutlineButton(
                        text = "VOLTAR",
                        onClick = onBack,
                        modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                    )
                }
            }

            is SeriesDetailsUiState.Content -> {
                // Binds the smart-cast Content state to a local name so the lambdas below capture
                // it.
                val content = state
                // Publishes the current rating and onRate as a RatingControl to every composable
                // below this point. Any descendant that reads LocalRatingControl can then show or
                // submit a rating without it being passed down each call.
                CompositionLocalProvider(
                    LocalRatingControl provides RatingControl(content.rating) { level -> level?.let(onRate) }
                ) {
                    SeriesDetailsScreenContent(
                        content,
                        onWatchClick,
                        onEpisodeClick,
                        onSeasonSelected,
                        onSeeAllEpisodesClick,
                        onSimilarClick,
                        onToggleDescription,
                        onToggleFavorite,
                        onCastClick,
                        onTrailerClick,
                        onBack,
                    )()
                }
            }
        }
    }
}

/**
 * Maps the loaded content state onto the list sections (hero, seasons and episodes, similar, cast)
 * and forwards each user callback to the section that triggers it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SeriesDetailsContent(
    content: SeriesDetailsUiState.Content,
    onWatchClick: (EpisodeItem, Long) -> Unit,
    onEpisodeClick: (EpisodeItem, Long) -> Unit,
    onSeasonSelected: (Int) -> Unit,
    onSeeAllEpisodesClick: () -> Unit,
    onSimilarClick: (SeriesItem) -> Unit,
    onToggleDescription: () -> Unit,
    onToggleFavorite: () -> Unit,
    onCastClick: (CastMemberUi) -> Unit,
    onTrailerClick: (String) -> Unit,
    onBack: () -> Unit,
) {
    val watchFocusRequester = remember { FocusRequester() }
    val watchBringIntoViewRequester = remember { BringIntoViewRequester() }
    val verListaFocusRequester = remember { FocusRequester() }
    val firstSeasonFocusRequester = remember { FocusRequester() }
    val showInfoDialog = remember { mutableStateOf(false) }
    val details = content.details
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val heroTopAnchorFocusRequester = remember { FocusRequester() }

    // Focus the top anchor of the hero section whenever the shown series changes.
    LaunchedEffect(details.series.id) {
        heroTopAnchorFocusRequester.requestFocus()
    }

    LazyColumn(
        state = listState,
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
    ) {
        item(key = "hero") {
            SeriesHeroItem(
                listState,
                coroutineScope,
                details,
                content,
                onToggleDescription,
                onWatchClick,
                onToggleFavorite,
                watchFocusRequester,
                watchBringIntoViewRequester,
                verListaFocusRequester,
                heroTopAnchorFocusRequester,
                onBack,
                showInfoDialog,
                onTrailerClick,
            )(this)
        }

        // When no season has episodes, the seasons row is not added.
        if (details.episodesBySeason.isNotEmpty()) {
            item(key = "seasons_episodes") {
                SeasonsEpisodesItem(
                    details,
                    content,
                    onSeasonSelected,
                    onSeeAllEpisodesClick,
                    onEpisodeClick,
                    verListaFocusRequester,
                    watchFocusRequester,
                    firstSeasonFocusRequester,
                    coroutineScope,
                    listState,
                )(this)
            }
        }

        if (content.similar.isNotEmpty()) {
            item(key = "similar") {
                SimilarSeriesItem(content, onSimilarClick)(this)
            }
        }

        if (content.cast.isNotEmpty()) {
            item(key = "cast") {
                CastRowItem(content, onCastClick)(this)
            }
        }

        // Empty space below the last row.
        item(key = "bottom_spacer") {
            Spacer(modifier = Modifier.height(32.dp))
        }
    }

    // The dialog sits outside the LazyColumn.
    if (showInfoDialog.value) {
        SeriesMoreInfoDialog(
            series = details.series,
            extra = details.extra,
            categoryName = content.categoryName,
            onDismiss = { showInfoDialog.value = false }
        )
    }
}

// ── Hero ──────────────────────────────────────────────────────────────────────

private val HeroHeightFraction = 0.60f
private val HeroImageWidthFraction = 0.55f
private val HeroHeightMin = 280.dp
private val HeroHeightMax = 520.dp
/**
 * Screens shorter than this height count as compact, which shrinks the poster to 150dp and the
 * title to 44sp unless the phone-width rule applies first.
 */
private val HeroCompactThreshold = 650.dp
private val HeroHeightMinCompact = 240.dp
private val HeroHeightMaxCompact = 270.dp

/**
 * The four focus requesters connect this hero to the rest of the screen. heroFocus is the
 * invisible entry anchor, watchFocus is the watch button's requester and where pressing down
 * leads, and belowActionsFocus (the target below the actions) and bringIntoView are passed to the
 * plot and actions block. seasonCount decides between a season count and a run-time label.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SeriesDetailsHero(
    item: SeriesItem,
    details: SeriesExtraDetails,
    fallbackGenre: String?,
    progress: PlaybackProgress?,
    plotExpanded: Boolean,
    onTogglePlot: () -> Unit,
    onWatchClick: () -> Unit,
    onInfoClick: () -> Unit,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    watchFocus: FocusRequester,
    bringIntoView: BringIntoViewRequester,
    belowActionsFocus: FocusRequester,
    heroFocus: FocusRequester,
    seasonCount: Int,
    onBackClick: () -> Unit,
    onTrailerClick: (() -> Unit)?,
) {
    val genres = remember(details.genre) { buildGenreChips(details.genre) }
    val rating = remember(details.rating) { formatRatingLabel(details.rating) }
    // The plot helper returns a text and truncated-flag pair. A null plot yields (null, false), so
    // no expand toggle is offered.
    val (plotText, plotTruncated) = remember(details.plot) {
        details.plot?.let { truncateDescription(it) } ?: (null to false)
    }
    val watchLabel = remember(progress) { buildWatchButtonLabel(progress) }
    val config = LocalConfiguration.current
    val screenHeightDp = config.screenHeightDp.dp
    // Widths under 600dp are phones. In the when below the phone branch is tested first, so a
    // phone always gets the 104dp poster whatever its height.
    val isPhone = config.screenWidthDp < 600
    val isCompact = screenHeightDp < HeroCompactThreshold
    val heroPad = detailsSidePad()
    // The backdrop offset is 28% of screen height clamped to 120–260dp. For example, 800dp gives
    // 224dp, 1080dp gives 302 clamped to 260, and 400dp gives 112 raised to 120.
    val heroHeight = (screenHeightDp * 0.28f).coerceIn(120.dp, 260.dp)
    val posterWidth = when {
        isPhone -> 104.dp
        isCompact -> 150.dp
        else -> 200.dp
    }
    // Uses the same phone-before-compact precedence as the poster width: 36sp, then 44sp,
    // otherwise 56sp.
    val titleFontSize = if (isPhone) 36.sp else if (isCompact) 44.sp else 56.sp
    val poster = item.posterUrl
    val context = LocalContext.current

    // Focus target of the back pill; the hero focus anchor moves up to it.
    val backFocus = remember { FocusRequester() }

    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The backdrop is 230dp taller than the spacer below, so the image continues behind the
        // poster row. With a 224dp offset the backdrop box is 454dp tall.
        Box(Modifier.fillMaxWidth().height(230.dp + heroHeight).align(Alignment.TopStart)) {
            BackdropImage(
                backdropUrl = (item.backdropUrl ?: poster)?.withTmdbSize("w1280"),
                logoUrl = null,
                modifier = Modifier.fillMaxSize(),
            )
            // The gradient overlay darkens the image slightly at the top, 40% then 30% at the
            // middle, and is fully opaque at the bottom, so the backdrop blends into the page
            // colour.
            Box(
                Modifier.matchParentSize().background(
                    Brush.verticalGradient(
                        0.00f to TelvitorColors.backgroundSecondary.copy(alpha = 0.40f),
                        0.45f to TelvitorColors.backgroundSecondary.copy(alpha = 0.30f),
                        1.00f to TelvitorColors.backgroundSecondary,
                    )
                )
            )
        }

        Column(Modifier.fillMaxWidth()) {
            // Pushes the content down by the same offset, so the poster row overlaps the lower
            // 230dp of the backdrop.
            Spacer(Modifier.height(heroHeight))

            // Poster + meta side by side; on phones the plot and actions are stacked below the row.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = heroPad),
                horizontalArrangement = Arrangement.spacedBy(if (isPhone) 14.dp else 28.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The surfaceDark fill and border keep a rounded 2:3 placeholder visible while the
                // image loads or when there is no poster.
                Box(
                    Modifier
                        .width(posterWidth)
                        .aspectRatio(2f / 3f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(TelvitorColors.surfaceDark)
                        .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(16.dp)),
                ) {
                    // When posterUrl is null no image is requested and only the placeholder shows.
                    // Otherwise the w500 size variant is requested.
                    poster?.withTmdbSize("w500")?.let { url ->
                        val req = remember(url, context) {
                            ImageRequest.Builder(context)
                                .data(url)
                                .crossfade(DevicePerformance.fadeMs(200))
                                .build()
                        }
                        AsyncImage(model = req, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                }
                Column(Modifier.weight(1f)) {
                    // This zero-height focusable is where heroFocus lands. It takes focus without
                    // drawing anything. Pressing down moves to watchFocus, and pressing up moves to
                    // the back pill through backFocus.
                    Box(Modifier.height(0.dp).focusRequester(heroFocus).focusProperties { down = watchFocus; up = backFocus }.focusable())
                    // fallbackGenre is used only when no chips were built from details. If it is
                    // also null, only the type badge remains.
                    val heroGenres = if (genres.isNotEmpty()) genres else listOfNotNull(fallbackGenre)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        DetailsChip(label = "Série", isTypeBadge = true)
                        // Phones show at most two genre chips after the badge, and other screens
                        // show four.
                        heroGenres.take(if (isPhone) 2 else 4).forEach { g -> DetailsChip(label = g, isTypeBadge = false) }
                    }
                    // lineHeight equals the font size so stacked lines sit tight. With softWrap
                    // off, lines break only at newlines in the title, and overflow is ellipsized.
                    Text(
                        text = item.title,
                        color = TelvitorColors.textPrimary,
                        fontSize = titleFontSize,
                        fontWeight = FontWeight.Black,
                        fontFamily = bebasNeueFamily,
                        letterSpacing = (-0.6).sp,
                        lineHeight = titleFontSize,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        modifier = Modifier.padding(top = 10.dp),
                    )
                    Row(
                        modifier = Modifier.padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A null rating label hides the star and value entirely. The leading space
                        // in the text separates the value from the icon.
                        rating?.let {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.Star, null, Modifier.size(18.dp), tint = TelvitorColors.goldPrimary)
                                Text(" $it", color = TelvitorColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily)
                            }
                        }
                        // A null or blank year is omitted instead of showing an empty item.
                        details.year?.takeIf { it.isNotBlank() }?.let { DetailsMetaItem(icon = Icons.Outlined.CalendarToday, label = it) }
                        // Only one Schedule item is ever shown. A positive count is pluralised,
                        // for example 1 gives "1 temporada" and 3 gives "3 temporadas". Zero or a
                        // negative count falls back to the episode run-time label, which is
                        // skipped if blank.
                        if (seasonCount > 0) {
                            val lbl = if (seasonCount == 1) "1 temporada" else "$seasonCount temporadas"
                            DetailsMetaItem(icon = Icons.Outlined.Schedule, label = lbl)
                        } else {
                            details.episodeRunTimeLabel?.takeIf { it.isNotBlank() }?.let { DetailsMetaItem(icon = Icons.Outlined.Schedule, label = it) }
                        }
                    }
                    // Wider screens place plot and actions in the meta column beside the poster.
                    // Phones render the same block after the row, at full width and stacked.
                    // Exactly one of the two calls runs.
                    if (!isPhone) {
                        SeriesPlotAndActions(
                            details.plot, plotText.orEmpty(), plotTruncated, plotExpanded, onTogglePlot,
                            isCompact, watchLabel, onWatchClick, onTrailerClick, onInfoClick,
                            isFavorite, onToggleFavorite,
                            watchFocus, bringIntoView, belowActionsFocus, backFocus, compactActionLabels = false,
                        )
                    }
                }
            }

            if (isPhone) {
                Column(Modifier.fillMaxWidth().padding(horizontal = heroPad)) {
                    SeriesPlotAndActions(
                        details.plot, plotText.orEmpty(), plotTruncated, plotExpanded, onTogglePlot,
                        isCompact, watchLabel, onWatchClick, onTrailerClick, onInfoClick,
                        isFavorite, onToggleFavorite,
                        watchFocus, bringIntoView, belowActionsFocus, backFocus, compactActionLabels = true,
                    )
                }
            }
        }

        // The back pill is the last child of the outer Box, so it is drawn above the backdrop and
        // content. It carries backFocus, which the hero anchor and the actions use as their up
        // target, and its own down target is watchFocus.
        DetailsBackPill(
            onBackClick = onBackClick,
            modifier = Modifier.align(Alignment.TopStart)
                .padding(start = heroPad, top = if (isPhone) 12.dp else 28.dp)
                .focusRequester(backFocus)
                .focusProperties { down = watchFocus },
        )
    }
}
