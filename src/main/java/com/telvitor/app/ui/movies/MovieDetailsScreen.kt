/*
 * Renders the movie details screen from a MovieDetailsUiState: a centred spinner, an error panel
 * with retry and back, or a list of hero, similar titles and cast, with the "Detalhes" dialog
 * outside the list. Also holds the details widgets the series details screen shares (chips, meta
 * items, action buttons, back pill, side padding, cast row).
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.ui.components.BackdropImage
import com.telvitor.app.ui.components.LocalRatingControl
import com.telvitor.app.ui.components.RatingControl
import com.telvitor.app.ui.components.RatingRow
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.components.withTmdbSize
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.theme.bebasNeueFamily
import com.telvitor.app.ui.theme.interFamily
import kotlinx.coroutines.CoroutineScope

/**
 * Picks one of three layouts from uiState. The Content branch first provides a RatingControl built
 * from the state's rating, then calls right away, with (), the content that
 * MovieDetailsScreenContent returns. onPlay is wired as that content's watch callback.
 */
@Composable
fun MovieDetailsScreen(
    uiState: MovieDetailsUiState,
    onPlay: (MovieItem) -> Unit,
    onSimilarMovieClick: (MovieItem) -> Unit,
    onToggleDescriptionExpanded: () -> Unit,
    onToggleFavorite: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    onRatingSubmit: (Int) -> Unit = {},
    onCastMemberClick: (CastMemberUi) -> Unit = {},
    onTrailerClick: (String) -> Unit,
) {
    // Top-start alignment lets the Content layout start at the top edge. The Loading and Error
    // branches fill the screen and centre themselves.
    TelvitorScreen(contentAlignment = Alignment.TopStart, backgroundColor = TelvitorColors.backgroundSecondary) {
        when (uiState) {
            is MovieDetailsUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The spinner sits centred on the full screen, because the Box above fills it.
                TelvitorLoading()
            }
            is MovieDetailsUiState.Error -> Column(
                Modifier.fillMaxSize().padding(TelvitorDimens.spaceXl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // Shows the message the Error state carries, with retry and back buttons stacked
                // below it.
                TelvitorErrorMessage(message = uiState.message)
                // fillMaxWidth = false keeps retry as wide as its label, in line with the VOLTAR
                // outline button under it.
                TelvitorButton(
                    text = "TENTAR NOVAMENTE",
                    onClick = onRetry,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceM),
                    fillMaxWidth = false,
                )
                TelvitorOutlineButton(text = "VOLTAR", onClick = onBack, modifier = Modifier.padding(top = TelvitorDimens.spaceS))
            }
            is MovieDetailsUiState.Content -> CompositionLocalProvider(
                LocalRatingControl provides RatingControl(uiState.rating) { level -> level?.let(onRatingSubmit) }
            ) {
                // Anything below reads the rating control from LocalRatingControl. Its callback
                // passes a level to onRatingSubmit only when the level is non-null, so a null
                // level never reaches the caller.
                MovieDetailsScreenContent(
                    state = uiState,
                    onWatchClick = onPlay,
                    onSimilarClick = onSimilarMovieClick,
                    onToggleDescription = onToggleDescriptionExpanded,
                    onToggleFavorite = onToggleFavorite,
                    onCastClick = onCastMemberClick,
                    onTrailerClick = onTrailerClick,
                    onBack = onBack,
                )()
            }
        }
    }
}

/**
 * Owns the per-screen state that the hero and the dialog need: list state, coroutine scope, three
 * focus-related requesters and the Detalhes flag. It hands all of it to the list builder and draws
 * the dialog outside the LazyColumn, so the dialog never scrolls with the list.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MovieDetailsContent(
    state: MovieDetailsUiState.Content,
    onWatchClick: () -> Unit,
    onSimilarClick: (MovieItem) -> Unit,
    onToggleDescription: () -> Unit,
    onToggleFavorite: () -> Unit,
    onCastClick: (CastMemberUi) -> Unit,
    onTrailerClick: (String) -> Unit,
    onBack: () -> Unit,
) {
    // The list state and scope are passed to the hero item as heroListState and heroScrollScope,
    // so the hero can work with this list's scroll position.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // In MovieDetailsHero this requester sits on the Assistir button. It is the target of "down"
    // from both the invisible top anchor and the back pill.
    val watchFocusRequester = remember { FocusRequester() }
    val watchBringIntoViewRequester = remember { BringIntoViewRequester() }
    // Attached to the hero's zero-height anchor, so the first focus lands above the buttons
    // without highlighting any of them.
    val heroTopAnchorFocusRequester = remember { FocusRequester() }
    // Kept as a MutableState object, not a delegated var, so the same holder can be passed down to
    // the list and read here to show the dialog.
    val showMoreInfo = remember { mutableStateOf(false) }
    // Keyed on movie.id, so opening another title, for example a similar one, moves the focus back
    // to that hero's anchor. runCatching absorbs the failure that requestFocus throws when the
    // anchor is not placed yet.
    LaunchedEffect(state.movie.id) { runCatching { heroTopAnchorFocusRequester.requestFocus() } }

    // statusBarsPadding keeps the hero's back pill and backdrop clear of the system status bar.
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        // The list builder gets every piece of state and callback in a fixed order and returns a
        // function. That function is applied to this LazyListScope, which is what adds the items.
        MovieDetailsListContent(
            state, listState, scope, onToggleDescription, onWatchClick, onToggleFavorite, watchFocusRequester,
            watchBringIntoViewRequester, heroTopAnchorFocusRequester, onBack, showMoreInfo, onTrailerClick,
            onSimilarClick, onCastClick,
        )(this)
    }

    // The dialog shows only while the flag is true, and dismissing it sets the flag back to false.
    if (showMoreInfo.value) {
        MovieMoreInfoDialog(state, onDismiss = { showMoreInfo.value = false })
    }
}

/**
 * Lays out the details list in [listScope]: the hero, the similar titles and the cast when there
 * are any, and a bottom spacer. The callbacks and the "Detalhes" flag come typed as
 * MovieDetailsListContent holds them; the casts give back the types MovieDetailsContent passed.
 */
@OptIn(ExperimentalFoundationApi::class)
@Suppress("UNCHECKED_CAST")
internal fun movieDetailsListContent(
    content: MovieDetailsUiState.Content,
    listState: LazyListState,
    scope: CoroutineScope,
    onToggleDescription: Function0<*>,
    onWatchClick: Function0<*>,
    onToggleFavorite: Function0<*>,
    watchFocusRequester: FocusRequester,
    watchBringIntoViewRequester: BringIntoViewRequester,
    heroTopAnchorFocusRequester: FocusRequester,
    onBack: Function0<*>,
    showMoreInfo: MutableState<*>,
    onTrailerClick: Function1<*, *>,
    onSimilarClick: Function1<*, *>,
    onCastClick: Function1<*, *>,
    listScope: LazyListScope,
) {
    // The hero item object is built once per call, before any item is added. Each cast only
    // restores the function or state type at the place where it is passed on.
    val hero = MovieDetailsHeroItem(
        heroListState = listState,
        heroScrollScope = scope,
        content = content,
        onToggleDescription = onToggleDescription as () -> Unit,
        onWatchClick = onWatchClick as () -> Unit,
        onToggleFavorite = onToggleFavorite as () -> Unit,
        watchFocusRequester = watchFocusRequester,
        watchBringIntoViewRequester = watchBringIntoViewRequester,
        heroTopAnchorFocusRequester = heroTopAnchorFocusRequester,
        onBack = onBack as () -> Unit,
        showMoreInfoState = showMoreInfo as MutableState<Boolean>,
        onTrailerClick = onTrailerClick as (String) -> Unit,
    )
    // Every item has a fixed string key, so each section keeps its identity and scroll position
    // when the similar titles or cast appear or disappear.
    with(listScope) {
        // The hero is always the first item, whatever the state holds.
        item(key = "hero") { with(hero) { invoke() } }
        // The similar titles section is added only when the list has entries, so an empty list
        // leaves no heading.
        if (content.similar.isNotEmpty()) {
            val similar = MovieDetailsSimilarSection(content, onSimilarClick as (MovieItem) -> Unit)
            item(key = "similar") { with(similar) { invoke() } }
        }
        // The cast section is added only when there is at least one member.
        if (content.cast.isNotEmpty()) {
            val cast = MovieDetailsCastSection(content, onCastClick as (CastMemberUi) -> Unit)
            item(key = "cast") { with(cast) { invoke() } }
        }
        // A 32 dp spacer at the end keeps the last row off the bottom edge when the list is
        // scrolled fully down.
        item(key = "bottom_spacer") { Spacer(Modifier.height(32.dp)) }
    }
}

/**
 * Draws the hero in three layers of one Box. The backdrop with its gradient is at the back, the
 * poster and info row sits over it, pushed down by a spacer, and the back pill is on top. Focus
 * links join the hidden anchor, the back pill and Assistir.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MovieDetailsHero(
    movie: MovieItem,
    details: com.telvitor.app.domain.MovieDetails,
    categoryName: String?,
    descriptionExpanded: Boolean,
    onToggleDescription: () -> Unit,
    onWatchClick: () -> Unit,
    onMoreInfoClick: () -> Unit,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    watchFocusRequester: FocusRequester,
    watchBringIntoViewRequester: BringIntoViewRequester,
    topAnchorFocusRequester: FocusRequester,
    onBack: () -> Unit,
    onTrailerClick: (() -> Unit)?,
) {
    // details.genre wins over movie.genre. The chips are recomputed only when either source
    // changes.
    val genres = remember(details.genre, movie.genre) { buildGenreChips(details.genre ?: movie.genre) }
    // A null label from formatRatingLabel hides the star block below.
    val rating = remember(details.rating, movie.rating) { formatRatingLabel(details.rating ?: movie.rating) }
    // truncateDescription gives a (preview, truncated) pair. A missing plot gives (null, false),
    // which hides both the text and the Ver mais toggle.
    val (plotText, plotTruncated) = remember(details.plot) {
        details.plot?.let { truncateDescription(it) } ?: (null to false)
    }
    val config = LocalConfiguration.current
    // Below 600 dp of width the phone layout is used, with a narrower poster, a smaller title,
    // fewer chips and compact buttons.
    val isPhone = config.screenWidthDp < 600
    val heroPad = detailsSidePad()
    // The hero height is 28% of the screen height, clamped to 120–260 dp. For example, a 720 dp
    // tall screen gives 201.6 dp, and a 1080 dp screen gives 302.4 dp, clamped to 260 dp.
    val heroHeight = (config.screenHeightDp.dp * 0.28f).coerceIn(120.dp, 260.dp)
    val posterWidth = if (isPhone) 104.dp else 200.dp
    val titleFontSize = if (isPhone) 36.sp else 56.sp
    val backFocus = remember { FocusRequester() }
    val ratingControl = LocalRatingControl.current

    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The backdrop reaches 230 dp below the spacer height, so the poster and info row overlap
        // its lower part.
        Box(Modifier.fillMaxWidth().height(230.dp + heroHeight)) {
            // Falls back to the poster when there is no backdrop and requests the "w1280" size.
            // With both missing, a null URL is passed.
            BackdropImage((details.backdropUrl ?: movie.posterUrl)?.withTmdbSize("w1280"), null, Modifier.fillMaxSize())
            // The overlay dims the top to 40% and the middle to 30%, then becomes solid background
            // at the bottom, so the image blends into the page behind the text.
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
            // This spacer matches heroHeight, so the info row starts at the same height the
            // backdrop math uses.
            Spacer(Modifier.height(heroHeight))
            Row(
                Modifier.fillMaxWidth().padding(horizontal = heroPad),
                horizontalArrangement = Arrangement.spacedBy(if (isPhone) 14.dp else 28.dp),
            ) {
                // The poster frame keeps its 2:3 shape and dark fill even when there is no poster
                // URL.
                Box(
                    Modifier.width(posterWidth).aspectRatio(2f / 3f).clip(RoundedCornerShape(16.dp))
                        .background(TelvitorColors.surfaceDark)
                        .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(16.dp)),
                ) {
                    movie.posterUrl?.withTmdbSize("w500")?.let { url ->
                        AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                }
                Column(Modifier.weight(1f)) {
                    // Invisible entry anchor: takes the first focus, down leads to the play button.
                    Box(Modifier.height(0.dp).focusRequester(topAnchorFocusRequester)
                        .focusProperties { down = watchFocusRequester; up = backFocus }.focusable())
                    // When no genre chips can be built, the category name becomes the only chip.
                    // With no category either, only the "Filme" badge shows.
                    val heroGenres = genres.ifEmpty { listOfNotNull(categoryName) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        DetailsChip(label = "Filme", isTypeBadge = true)
                        // The type badge always comes first, followed by at most 2 genre chips on
                        // phones or 4 elsewhere.
                        heroGenres.take(if (isPhone) 2 else 4).forEach { DetailsChip(label = it, isTypeBadge = false) }
                    }
                    // lineHeight equal to the font size keeps two-line titles tight, and longer
                    // titles end in an ellipsis.
                    Text(
                        text = movie.title,
                        color = TelvitorColors.textPrimary,
                        fontSize = titleFontSize,
                        fontWeight = FontWeight.Black,
                        fontFamily = bebasNeueFamily,
                        lineHeight = titleFontSize,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 10.dp),
                    )
                    Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The star and label show only when a rating label exists.
                        rating?.let {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.Star, null, Modifier.size(18.dp), tint = TelvitorColors.goldPrimary)
                                Text(" $it", color = TelvitorColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily)
                            }
                        }
                        (details.year ?: movie.year)?.takeIf { it.isNotBlank() }?.let { DetailsMetaItem(icon = Icons.Outlined.CalendarToday, label = it) }
                        // Duration comes only from details, with no fallback to movie, and a blank
                        // label is skipped.
                        details.durationLabel?.takeIf { it.isNotBlank() }?.let { DetailsMetaItem(icon = Icons.Outlined.Schedule, label = it) }
                    }
                    // Collapsed, it shows the truncated preview. Expanded, it shows the full
                    // details.plot.
                    plotText?.let { preview ->
                        Text(
                            text = if (descriptionExpanded) details.plot.orEmpty() else preview,
                            color = Color(0xFFF5F5F5).copy(alpha = 0.88f),
                            fontSize = 15.sp,
                            lineHeight = 24.sp,
                            fontFamily = interFamily,
                            modifier = Modifier.padding(top = 14.dp).widthIn(max = 680.dp),
                        )
                        // The Ver mais/Ver menos toggle is offered only when truncation actually
                        // cut the text.
                        if (plotTruncated) {
                            val toggleInteraction = remember { MutableInteractionSource() }
                            Text(
                                text = if (descriptionExpanded) "Ver menos" else "Ver mais...",
                                modifier = Modifier.padding(top = TelvitorDimens.spaceXs)
                                    .telvitorFocusStyle(toggleInteraction, RoundedCornerShape(TelvitorDimens.radiusField), false)
                                    .clickable(toggleInteraction, null, onClick = onToggleDescription)
                                    .padding(horizontal = TelvitorDimens.spaceXs, vertical = 2.dp),
                                color = TelvitorColors.goldPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = interFamily,
                            )
                        }
                    }
                    Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(if (isPhone) 8.dp else 12.dp)) {
                        // Assistir carries both the watch focus requester and the bring-into-view
                        // requester, so focus moved there from the anchor or the back pill can
                        // scroll it into view.
                        DetailsActionButton(
                            label = "Assistir",
                            icon = Icons.Filled.PlayArrow,
                            style = DetailsButtonStyle.Primary,
                            onClick = onWatchClick,
                            modifier = Modifier.focusRequester(watchFocusRequester).bringIntoViewRequester(watchBringIntoViewRequester),
                            compactLabel = isPhone,
                        )
                        // The trailer button is left out entirely when there is no trailer
                        // callback.
                        if (onTrailerClick != null) {
                            DetailsActionButton("Trailer", Icons.Outlined.OpenInNew, DetailsButtonStyle.Secondary, onTrailerClick, compactLabel = isPhone)
                        }
                        // Detalhes calls onMoreInfoClick, which in this screen's flow is what
                        // makes the "Detalhes" dialog appear.
                        DetailsActionButton("Detalhes", Icons.Outlined.Info, DetailsButtonStyle.Secondary, onMoreInfoClick, compactLabel = isPhone)
                        // The label and icon follow isFavorite: "Na lista" with a check when the
                        // title is a favourite, "Minha lista" with a plus otherwise.
                        DetailsActionButton(
                            label = if (isFavorite) "Na lista" else "Minha lista",
                            icon = if (isFavorite) Icons.Filled.Check else Icons.Filled.Add,
                            style = DetailsButtonStyle.Outline,
                            onClick = onToggleFavorite,
                            compactLabel = isPhone,
                        )
                    }
                    // The rating row shows only when an enclosing LocalRatingControl is provided,
                    // as MovieDetailsScreen does in the Content state.
                    if (ratingControl != null) {
                        RatingRow(control = ratingControl, compact = isPhone, modifier = Modifier.padding(top = 10.dp))
                    }
                }
            }
        }
        // Declared last in the Box, so it draws above the backdrop. It holds backFocus, which the
        // anchor's "up" points to, and its own "down" leads to Assistir.
        DetailsBackPill(
            onBackClick = onBack,
            modifier = Modifier.align(Alignment.TopStart)
                .padding(start = heroPad, top = if (isPhone) 12.dp else 28.dp)
                .focusRequester(backFocus)
                .focusProperties { down = watchFocusRequester },
        )
    }
}

/**
 * Builds one line per field that is present and skips nulls. Year and rating fall back to the
 * movie's values, and an empty cast list adds no Elenco line. For example, genre "Drama" plus year
 * "2020" alone gives two lines.
 */
@Composable
private fun MovieMoreInfoDialog(state: MovieDetailsUiState.Content, onDismiss: () -> Unit) {
    val d = state.details
    val lines = listOfNotNull(
        d.genre?.let { "Gênero: $it" },
        (d.year ?: state.movie.year)?.let { "Ano: $it" },
        d.durationLabel?.let { "Duração: $it" },
        d.country?.let { "País: $it" },
        d.director?.let { "Direção: $it" },
        d.castNames.takeIf { it.isNotEmpty() }?.let { "Elenco: ${it.joinToString(", ")}" },
        d.ageRating?.let { "Classificação: $it" },
        formatRatingLabel(d.rating ?: state.movie.rating)?.let { "Nota: $it" },
        state.categoryName?.let { "Categoria: $it" },
    )
    // Both an outside dismiss and the Fechar button call onDismiss, which clears the dialog flag.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fechar", color = TelvitorColors.goldPrimary) } },
        title = { Text(state.movie.title, color = TelvitorColors.textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                lines.forEach { Text(it, color = TelvitorColors.textSecondary, fontSize = 14.sp) }
            }
        },
        containerColor = TelvitorColors.surfaceDarkElevated,
    )
}

/** Horizontal page padding of the details screens: narrower on phones (< 600 dp). */
@Composable
fun detailsSidePad(): Dp = if (LocalConfiguration.current.screenWidthDp < 600) 16.dp else 48.dp

@Composable
fun DetailsChip(label: String, isTypeBadge: Boolean) {
    // RoundedCornerShape(50) means 50% corners, giving a pill. The type badge is gold with black
    // text, and genre chips are translucent white.
    Text(
        text = label,
        color = if (isTypeBadge) Color.Black else TelvitorColors.textPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = interFamily,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (isTypeBadge) TelvitorColors.goldPrimary else Color.White.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

@Composable
fun DetailsMetaItem(icon: ImageVector, label: String) {
    // The leading space in the label text is the only gap between the icon and the text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(16.dp), tint = TelvitorColors.textSecondary)
        Text(" $label", color = TelvitorColors.textSecondary, fontSize = 14.sp, fontFamily = interFamily)
    }
}

@Composable
fun DetailsActionButton(
    label: String,
    icon: ImageVector,
    style: DetailsButtonStyle,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compactLabel: Boolean = false,
) {
    val interaction = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusButton)
    // Each style sets a background and foreground pair. Outline has a transparent fill and gets a
    // border below.
    val (bg, fg) = when (style) {
        DetailsButtonStyle.Primary -> TelvitorColors.goldPrimary to Color.Black
        DetailsButtonStyle.Secondary -> Color.White.copy(alpha = 0.12f) to TelvitorColors.textPrimary
        DetailsButtonStyle.Outline -> Color.Transparent to TelvitorColors.textPrimary
    }
    // The caller's modifier comes first, so a focusRequester or bringIntoViewRequester passed in
    // applies to this clickable row.
    Row(
        modifier = modifier
            .telvitorFocusStyle(interaction, shape)
            .clip(shape)
            .background(bg)
            .then(if (style == DetailsButtonStyle.Outline) Modifier.border(1.dp, Color.White.copy(alpha = 0.4f), shape) else Modifier)
            .clickable(interaction, null, onClick = onClick)
            .padding(horizontal = if (compactLabel) 12.dp else 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // When compact, the text may be hidden, so the icon takes the label as its content
        // description. Otherwise the visible text names the button.
        Icon(icon, contentDescription = if (compactLabel) label else null, modifier = Modifier.size(18.dp), tint = fg)
        // In compact mode only the Primary button keeps its text. On phones Assistir stays
        // labelled, while Trailer, Detalhes and the list button show only icons.
        if (!compactLabel || style == DetailsButtonStyle.Primary) {
            Text(label, color = fg, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = interFamily)
        }
    }
}

@Composable
fun DetailsBackPill(onBackClick: () -> Unit, modifier: Modifier = Modifier) {
    val interaction = remember { MutableInteractionSource() }
    // The back pill uses a translucent black pill, so it stays readable over any backdrop.
    Row(
        modifier = modifier
            .telvitorFocusStyle(interaction, RoundedCornerShape(50))
            .clip(RoundedCornerShape(50))
            .background(Color.Black.copy(alpha = 0.45f))
            .clickable(interaction, null, onClick = onBackClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null, Modifier.size(18.dp), tint = TelvitorColors.textPrimary)
        Text(" Voltar", color = TelvitorColors.textPrimary, fontSize = 14.sp, fontFamily = interFamily)
    }
}

/**
 * Keys are rebuilt only when the cast list changes. For example, two members both named "Ana" at
 * positions 0 and 3 get the distinct keys "0-Ana" and "3-Ana".
 */
@Composable
fun CastRow(cast: List<CastMemberUi>, onCastClick: (CastMemberUi) -> Unit, modifier: Modifier = Modifier) {
    // The director may repeat a cast name, so the key joins index and name.
    val keys = remember(cast) { cast.mapIndexed { index, member -> "$index-${member.name}" } }
    Column(modifier.padding(top = 24.dp)) {
        DetailsSectionTitle("Elenco")
        // The side padding sits inside the row's content, so the first card lines up with the page
        // margin while the row still scrolls edge to edge.
        LazyRow(contentPadding = PaddingValues(horizontal = detailsSidePad()), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            items(
                count = cast.size,
                key = CastRowKey({ it!! }, keys),
                contentType = CastRowContentType(CastRowDefaultContentType, cast),
            ) { index ->
                CastRowItemContent(cast, index, onCastClick)
            }
        }
    }
}

@Composable
fun CastCard(member: CastMemberUi, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    // Each card is a fixed 110 dp wide and focusable through the shared focus style. The whole
    // card is the click target.
    Column(
        modifier = Modifier.width(110.dp)
            .telvitorFocusStyle(interaction, RoundedCornerShape(12.dp))
            .clickable(interaction, null, onClick = onClick)
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(80.dp).clip(CircleShape).background(TelvitorColors.surfaceDark), contentAlignment = Alignment.Center) {
            // Shows the profile photo when there is a URL, and otherwise falls back to initials on
            // the dark circle.
            if (member.profileImageUrl != null) {
                AsyncImage(model = member.profileImageUrl, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                // Takes the first letter of each of the first two non-blank words, in upper case.
                // "maria da silva" gives "MD", and a blank name gives an empty circle.
                val initials = member.name.split(" ").filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
                Text(initials, color = TelvitorColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
        }
        Text(member.name, color = TelvitorColors.textPrimary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
        // The role line shows only when the member has a role, kept to one line.
        member.role?.let { Text(it, color = TelvitorColors.textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
    }
}

@Composable
fun SimilarRow(similar: List<MovieItem>, onClick: (MovieItem) -> Unit) {
    Column(Modifier.padding(top = 24.dp)) {
        DetailsSectionTitle("Títulos similares")
        LazyRow(contentPadding = PaddingValues(horizontal = detailsSidePad()), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The item content helper is built once per composition of the row and shared by every
            // index.
            val similarItem = MovieDetailsSimilarItem(similar, onClick)
            items(
                count = similar.size,
                key = SimilarRowKey({ it.id }, similar),
                contentType = SimilarRowContentType(SimilarRowNullContentType, similar),
            ) { index ->
                with(similarItem) { invoke(index) }
            }
        }
    }
}

@Composable
private fun DetailsSectionTitle(text: String) {
    // Uses the same side padding as the rows below, so each section title lines up with its first
    // card.
    Text(
        text = text,
        color = TelvitorColors.textPrimary,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = interFamily,
        modifier = Modifier.padding(horizontal = detailsSidePad(), vertical = 10.dp),
    )
}
