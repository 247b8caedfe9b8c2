/*
 * Renders a person's filmography for a focus-driven screen, where a "Voltar" row takes focus first
 * and then either a spinner, an error with retry, or the content is shown. The content is a header
 * with a photo or initials, three tab chips with counts, and a poster grid of the selected tab's
 * items. All data comes in through ActorFilmographyUiState and every action goes out through
 * callbacks, so tab changes, retries and navigation happen only when the caller reacts and
 * recomposes with a new state. The only state held locally is remembered focus requesters,
 * interaction sources and image requests.
 */
package com.telvitor.app.ui.person

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.telvitor.app.core.DevicePerformance
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.components.RatingBadge
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.search.computeAdaptiveGridColumns
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Tela de filmografia de um ator.
 *
 * As abas ("Todos", "Filmes", "Séries") ficam no topo da tela. O mesmo
 * [ActorFilmographyUiState.Content.allItems] alimenta as três abas, filtrado
 * localmente conforme a aba selecionada.
 */
@Composable
fun ActorFilmographyScreen(
    state: ActorFilmographyUiState,
    onSelectTab: (FilmographyTab) -> Unit,
    onItemClick: (FilmographyItemUi) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    // Remembered so the same requester survives recomposition and is both attached to BackRow and
    // used by the effect below; the Unit key means focus is requested once on entry, not again
    // when the state switches from loading to content.
    val backFocusRequester = remember { FocusRequester() }
    // Foco inicial no "Voltar".
    LaunchedEffect(Unit) { backFocusRequester.requestFocus() }

    TelvitorScreen(contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Sits outside the when, so the back target exists in every state and the initial
            // focus request always has something to land on.
            BackRow(focusRequester = backFocusRequester, onClick = onBack)
            when (state) {
                is ActorFilmographyUiState.Loading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { TelvitorLoading() }

                is ActorFilmographyUiState.Error -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(TelvitorDimens.spaceXl),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    TelvitorErrorMessage(message = state.message)
                    // The button only forwards onRetry; the screen stays in Error until the caller
                    // supplies a new state.
                    TelvitorOutlineButton(
                        text = "TENTAR NOVAMENTE",
                        onClick = onRetry,
                        modifier = Modifier.padding(top = TelvitorDimens.spaceM),
                    )
                }

                is ActorFilmographyUiState.Content -> ActorFilmographyContent(
                    state = state,
                    onSelectTab = onSelectTab,
                    onItemClick = onItemClick,
                )
            }
        }
    }
}

@Composable
private fun ActorFilmographyContent(
    state: ActorFilmographyUiState.Content,
    onSelectTab: (FilmographyTab) -> Unit,
    onItemClick: (FilmographyItemUi) -> Unit,
) {
    val movieCount = state.allItems.count { it.mediaType == FilmographyMediaType.MOVIE }
    val seriesCount = state.allItems.count { it.mediaType == FilmographyMediaType.SERIES }
    // Only this filtered list reaches the grid; the header and chips keep working from
    // state.allItems.
    val visibleItems = filmographyForTab(state.allItems, state.selectedTab)
    PersonHeader(
        name = state.name,
        profileImageUrl = state.profileImageUrl,
        departmentLabel = state.departmentLabel,
    )
    FilmographyTabsRow(
        selectedTab = state.selectedTab,
        allCount = state.allItems.size,
        movieCount = movieCount,
        seriesCount = seriesCount,
        onSelectTab = onSelectTab,
    )
    FilmographyGrid(items = visibleItems, onItemClick = onItemClick)
}

@Composable
private fun PersonHeader(
    name: String,
    profileImageUrl: String?,
    departmentLabel: String?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val context = LocalContext.current
        // The request is rebuilt only when the URL or context changes; a null URL gives a null
        // request, which selects the initials fallback below.
        val request = remember(profileImageUrl, context) {
            profileImageUrl?.let {
                ImageRequest.Builder(context)
                    .data(it)
                    .crossfade(DevicePerformance.fadeMs(200))
                    .build()
            }
        }
        Box(
            modifier = Modifier
                .size(96.dp)
                .clip(CircleShape)
                .background(TelvitorColors.surfaceDarkElevated),
            contentAlignment = Alignment.Center,
        ) {
            if (request != null) {
                AsyncImage(
                    model = request,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // Initials come from the first two non-blank space-separated words, e.g. "  ana
                // maria braga" trims to "ana  maria braga", splits into "ana", "", "maria",
                // "braga", drops the empty piece and yields "AM". Only spaces separate words, and
                // a blank name gives an empty string, leaving the circle with just its background.
                val initials = remember(name) {
                    name.trim()
                        .split(" ")
                        .filter { it.isNotBlank() }
                        .take(2)
                        .joinToString("") { it.first().uppercase() }
                }
                Text(
                    text = initials,
                    style = MaterialTheme.typography.titleLarge,
                    color = TelvitorColors.goldPrimary,
                )
            }
        }
        Column(modifier = Modifier.padding(start = TelvitorDimens.spaceM)) {
            Text(
                text = name,
                style = MaterialTheme.typography.headlineSmall,
                color = TelvitorColors.textPrimary,
                fontWeight = FontWeight.Bold,
            )
            // The department line is skipped only on null; an empty label still adds an empty Text
            // with its top padding.
            if (departmentLabel != null) {
                Text(
                    text = departmentLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    color = TelvitorColors.textSecondary,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceXs),
                )
            }
        }
    }
}

/**
 * Modifier order matters here: the outer padding is a margin outside the focus style and hit area,
 * and the inner padding after clickable makes the whole padded row the touch and focus target.
 * Passing indication = null leaves telvitorFocusStyle, which shares the interaction source, as
 * the only visual feedback.
 */
@Composable
private fun BackRow(focusRequester: FocusRequester, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    Row(
        modifier = Modifier
            .padding(TelvitorDimens.spaceM)
            .focusRequester(focusRequester)
            .telvitorFocusStyle(interactionSource = interactionSource, shape = shape, enabled = false)
            .clip(shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceS),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "Voltar",
            tint = TelvitorColors.textPrimary,
        )
        Text(
            text = "Voltar",
            style = MaterialTheme.typography.bodyLarge,
            color = TelvitorColors.textPrimary,
            modifier = Modifier.padding(start = TelvitorDimens.spaceS),
        )
    }
}

/**
 * The chips are always All, Movies, Series in that order; each one reports its own tab, and its
 * selected look comes from comparing with selectedTab rather than from the click itself.
 */
@Composable
private fun FilmographyTabsRow(
    selectedTab: FilmographyTab,
    allCount: Int,
    movieCount: Int,
    seriesCount: Int,
    onSelectTab: (FilmographyTab) -> Unit,
) {
    Row(
        modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
        horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
    ) {
        FilmographyTabChip(
            label = "Todos ($allCount)",
            selected = selectedTab == FilmographyTab.ALL,
            onClick = { onSelectTab(FilmographyTab.ALL) },
        )
        FilmographyTabChip(
            label = "Filmes ($movieCount)",
            selected = selectedTab == FilmographyTab.MOVIES,
            onClick = { onSelectTab(FilmographyTab.MOVIES) },
        )
        FilmographyTabChip(
            label = "Séries ($seriesCount)",
            selected = selectedTab == FilmographyTab.SERIES,
            onClick = { onSelectTab(FilmographyTab.SERIES) },
        )
    }
}

@Composable
private fun FilmographyTabChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusButton)
    // A selected chip gets the full surface colour and an unselected one the same colour at 40%
    // alpha; clicking does not change this until the caller passes a new selectedTab.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(
                if (selected) TelvitorColors.surfaceDark else TelvitorColors.surfaceDark.copy(alpha = 0.4f),
            )
            .telvitorFocusStyle(interactionSource = interactionSource, shape = shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceS),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = if (selected) TelvitorColors.goldPrimary else TelvitorColors.textSecondary,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

@Composable
private fun FilmographyGrid(
    items: List<FilmographyItemUi>,
    onItemClick: (FilmographyItemUi) -> Unit,
) {
    // An empty tab, such as the series tab for someone with only movies, shows a message in place
    // of the grid, and the early return keeps the grid from being composed.
    if (items.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "Nenhum título nesta aba.",
                style = MaterialTheme.typography.bodyMedium,
                color = TelvitorColors.textSecondary,
            )
        }
        return
    }
    val gridMinCellSize = 130.dp
    val horizontalPadding = TelvitorDimens.spaceXl
    val gridSpacing = TelvitorDimens.spaceM
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val columns = remember(maxWidth) {
            computeAdaptiveGridColumns(
                width = maxWidth - horizontalPadding * 2,
                cell = gridMinCellSize,
                gap = gridSpacing,
            )
        }
        // GridCells.Adaptive fits as many columns of at least gridMinCellSize as the width left
        // after the horizontal content padding allows, and spreads any leftover width across them.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(gridMinCellSize),
            contentPadding = PaddingValues(horizontal = horizontalPadding, vertical = TelvitorDimens.spaceS),
            verticalArrangement = Arrangement.spacedBy(gridSpacing),
            horizontalArrangement = Arrangement.spacedBy(gridSpacing),
            modifier = Modifier.fillMaxSize(),
        ) {
            filmographyGridItems(items, columns, onItemClick)
        }
    }
}

/**
 * Shared card for a filmography entry: a 2:3 poster with rating badge, type label and an optional
 * unavailable overlay, followed by the title and year.
 */
@Composable
internal fun ActorFilmographyCard(
    item: FilmographyItemUi,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusField)
    val context = LocalContext.current
    val request = remember(item.posterUrl, context) {
        item.posterUrl?.let {
            ImageRequest.Builder(context)
                .data(it)
                .crossfade(DevicePerformance.fadeMs(200))
                .build()
        }
    }
    // Only entries with a localId can be opened; the rest are disabled and shown under the dimming
    // overlay further down.
    val isClickable = item.localId != null

    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        // The outer box owns the click and the inner box draws the focus style, and both share
        // interactionSource so focus and press events here drive the inner visuals. With enabled =
        // false the clickable is not focusable, so directional navigation skips unavailable cards.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = isClickable,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .telvitorFocusStyle(
                        interactionSource = interactionSource,
                        shape = shape,
                        borderWidth = TelvitorDimens.focusBorderWidthCard,
                        focusScale = TelvitorDimens.focusScaleCard,
                        animationMillis = TelvitorDimens.focusAnimationMillisCard,
                    )
                    .clip(shape)
                    .background(TelvitorColors.surfaceDark),
                contentAlignment = Alignment.TopStart,
            ) {
                if (request != null) {
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Placeholder shown when the item has no poster URL, so the card keeps its
                        // size and background.
                        Text(
                            text = "🍿",
                            style = MaterialTheme.typography.titleLarge,
                        )
                    }
                }
                // Copied into a local val so the null check smart-casts for the badge call.
                val rating = item.rating
                if (rating != null) {
                    RatingBadge(
                        rating = rating,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(6.dp),
                    )
                }
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(6.dp)
                        .background(
                            TelvitorColors.backgroundPrimary.copy(alpha = 0.75f),
                            RoundedCornerShape(4.dp),
                        )
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                ) {
                    // Any type other than MOVIE is labelled as a series.
                    Text(
                        text = if (item.mediaType == FilmographyMediaType.MOVIE) "FILME" else "SÉRIE",
                        style = MaterialTheme.typography.labelSmall,
                        color = TelvitorColors.goldPrimary,
                    )
                }
                // Declared last inside the box, so the 60% overlay and its text are drawn over the
                // poster, rating badge and type label.
                if (!isClickable) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(TelvitorColors.backgroundPrimary.copy(alpha = 0.6f)),
                    )
                    Text(
                        text = "Indisponível",
                        style = MaterialTheme.typography.labelSmall,
                        color = TelvitorColors.textSecondary,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = TelvitorDimens.spaceXs),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        // The title is capped at two lines with an ellipsis, so long names don't push the year
        // down by varying amounts.
        Text(
            text = item.title,
            style = MaterialTheme.typography.bodySmall,
            color = TelvitorColors.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TelvitorDimens.spaceXs),
        )
        // Copied locally for the same smart-cast reason as rating; with no year the card simply
        // ends after the title.
        val year = item.year
        if (year != null) {
            Text(
                text = year,
                style = MaterialTheme.typography.labelSmall,
                color = TelvitorColors.textSecondary,
            )
        }
    }
}
