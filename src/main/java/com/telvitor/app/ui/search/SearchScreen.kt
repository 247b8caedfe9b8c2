/*
 * Renders the search tab: a header, a search field, and below it one of several bodies chosen by
 * the phase in SearchUiState. All data arrives through the state and all user actions leave
 * through the callbacks. The screen keeps only UI-local state, such as the focus requester and the
 * grid scroll position. The idle phase shows recently added titles, searching and results share a
 * tabbed grid that loads more pages on scroll, and the empty and error phases show a centered
 * message. Mappers at the end turn movie and series items into SearchResultItem, then into
 * MovieCardUi for the shared card.
 */
package com.telvitor.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SearchResultItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.components.TelvitorTextField
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.home.HomeCardContentType
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.home.components.HomeHeader
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Stateless entry point for the search tab: the caller owns SearchUiState and reacts to the query,
 * tab, paging, result and navigation callbacks. The body is an exhaustive when over SearchPhase,
 * so adding a phase forces a new branch here.
 */
@Composable
fun SearchScreen(
    state: SearchUiState,
    onQueryChanged: (String) -> Unit,
    onSelectTab: (SearchTab) -> Unit,
    onLoadMore: () -> Unit,
    onResultClick: (SearchResultItem) -> Unit,
    onNavClick: (HomeNavTab) -> Unit,
    onProfileClick: () -> Unit,
    onRecarregarClick: () -> Unit = {},
) {
    // Remembered so the same requester survives recompositions and stays attached to the text
    // field it is passed to.
    val searchFieldFocusRequester = remember { FocusRequester() }
    // Foca o campo uma vez ao abrir a tela.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs when the screen enters composition and not on each keystroke;
        // the header below gets requestInitialFocus = false so the two do not compete for the
        // first focus.
        searchFieldFocusRequester.requestFocus()
    }

    TelvitorScreen(contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            HomeHeader(
                activeTab = HomeNavTab.PESQUISA,
                onNavClick = onNavClick,
                onProfileClick = onProfileClick,
                onRefreshClick = onRecarregarClick,
                claimFocusOnMount = false,
            )

            SearchBar(
                query = state.query,
                onQueryChanged = onQueryChanged,
                focusRequester = searchFieldFocusRequester,
                modifier = Modifier.padding(
                    start = TelvitorDimens.spaceXl,
                    end = TelvitorDimens.spaceXl,
                    top = TelvitorDimens.spaceM,
                ),
            )

            // SEARCHING and RESULTS share one branch, so the same tabbed grid is shown while a
            // query runs and after it finishes, with whatever lists the state holds at that
            // moment.
            when (state.phase) {
                SearchPhase.IDLE -> RecentContent(
                    isLoading = state.isLoadingRecents,
                    movies = state.recentMovies,
                    series = state.recentSeries,
                    onResultClick = onResultClick,
                )

                SearchPhase.SEARCHING,
                SearchPhase.RESULTS,
                -> ResultsContent(
                    state = state,
                    onSelectTab = onSelectTab,
                    onLoadMore = onLoadMore,
                    onResultClick = onResultClick,
                )

                SearchPhase.EMPTY -> EmptyResultContent(
                    query = state.query,
                    suggestions = state.suggestions,
                )

                SearchPhase.ERROR -> ErrorContent(message = state.errorMessage)
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Campo de pesquisa
// ---------------------------------------------------------------------------

@Composable
private fun SearchBar(
    query: String,
    onQueryChanged: (String) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // The outer box fills the width and centers the field, whose width is capped at 720 dp, so on
    // wide screens the field stays centered instead of stretching edge to edge.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // Every text change goes straight to onQueryChanged and the field displays only
        // state.query, so the caller must feed the new value back through the state or typing will
        // seem to do nothing.
        TelvitorTextField(
            value = query,
            onValueChange = onQueryChanged,
            placeholder = "Pesquisar filmes e s\u00E9ries...",
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxWidth(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            leadingIcon = { SearchGlyph(modifier = Modifier.size(18.dp)) },
            focusRequester = focusRequester,
            contentDescription = "Pesquisar filmes e s\u00E9ries",
        )
    }
}

@Composable
private fun SearchGlyph(modifier: Modifier = Modifier) {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = null,
        tint = TelvitorColors.textSecondary,
        modifier = modifier,
    )
}

// ---------------------------------------------------------------------------
// Conte\u00FAdos por fase
// ---------------------------------------------------------------------------

@Composable
private fun RecentContent(
    isLoading: Boolean,
    movies: List<MovieItem>,
    series: List<SeriesItem>,
    onResultClick: (SearchResultItem) -> Unit,
) {
    // While recents load, a centered spinner replaces the whole section and the early return skips
    // everything below.
    if (isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            TelvitorLoading()
        }
        return
    }
    if (movies.isEmpty() && series.isEmpty()) {
        // IDLE sem \u00FAltimos conhecidos: tela vazia, sem texto invasivo.
        return
    }
    // Keyed on both lists, so the merge reruns only when either list changes rather than on every
    // recomposition.
    val items = remember(movies, series) {
        interleaveRecentItems(movies, series)
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = TelvitorDimens.spaceL),
    ) {
        Text(
            text = "ADICIONADOS RECENTEMENTE",
            style = MaterialTheme.typography.titleMedium,
            color = TelvitorColors.goldPrimary,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl),
        )
        // Each card gets rowEdgeFocusProperties with the list's last index, so D-pad focus stops
        // at the first and last cards instead of leaving the row sideways.
        LazyRow(
            contentPadding = PaddingValues(
                horizontal = TelvitorDimens.spaceXl,
                vertical = TelvitorDimens.spaceM,
            ),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        ) {
            RecentContentItems(items = items, onResultClick = onResultClick)
        }
    }
}

@Composable
private fun ResultsContent(
    state: SearchUiState,
    onSelectTab: (SearchTab) -> Unit,
    onLoadMore: () -> Unit,
    onResultClick: (SearchResultItem) -> Unit,
) {
    val displayed = remember(
        state.selectedTab,
        state.allResults,
        state.movieResults,
        state.seriesResults,
    ) {
        // The trailing distinctBy keeps the first item for each key, so [A, B, A] becomes [A, B]
        // and the grid never receives a duplicate key.
        when (state.selectedTab) {
            SearchTab.TODOS -> state.allResults
            SearchTab.FILMES -> state.movieResults.map { it.toSearchResultItem() }
            SearchTab.SERIES -> state.seriesResults.map { it.toSearchResultItem() }
        }.distinctBy { it.key }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = TelvitorDimens.spaceM),
    ) {
        // Aviso opcional exibido acima das abas.
        state.notice?.let { notice ->
            Text(
                text = notice,
                style = MaterialTheme.typography.bodyMedium,
                color = TelvitorColors.goldPrimary,
                modifier = Modifier.padding(
                    start = TelvitorDimens.spaceXl,
                    bottom = TelvitorDimens.spaceS,
                ),
            )
        }

        // Counts come from separate count fields in the state rather than from the loaded lists,
        // so a label can show a number larger than the items currently in the grid.
        SearchTabsRow(
            selectedTab = state.selectedTab,
            allCount = state.allTotalCount,
            movieCount = state.movieTotalCount,
            seriesCount = state.seriesTotalCount,
            onSelectTab = onSelectTab,
        )

        // hasMore is the flag for the selected tab only, so switching tabs also switches whether
        // scrolling can request another page.
        ResultsGrid(
            items = displayed,
            showTypeBadge = state.selectedTab == SearchTab.TODOS,
            isLoadingMore = state.isLoadingMore,
            hasMore = state.hasMoreForSelectedTab,
            onLoadMore = onLoadMore,
            onResultClick = onResultClick,
        )
    }
}

// ---------------------------------------------------------------------------
// Abas com contadores
// ---------------------------------------------------------------------------

@Composable
private fun SearchTabsRow(
    selectedTab: SearchTab,
    allCount: Int,
    movieCount: Int,
    seriesCount: Int,
    onSelectTab: (SearchTab) -> Unit,
) {
    Row(
        modifier = Modifier.padding(
            horizontal = TelvitorDimens.spaceXl,
            vertical = TelvitorDimens.spaceS,
        ),
        horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
    ) {
        SearchTabChip(
            label = "Todos ($allCount)",
            selected = selectedTab == SearchTab.TODOS,
            onClick = { onSelectTab(SearchTab.TODOS) },
        )
        SearchTabChip(
            label = "Filmes ($movieCount)",
            selected = selectedTab == SearchTab.FILMES,
            onClick = { onSelectTab(SearchTab.FILMES) },
        )
        SearchTabChip(
            label = "S\u00E9ries ($seriesCount)",
            selected = selectedTab == SearchTab.SERIES,
            onClick = { onSelectTab(SearchTab.SERIES) },
        )
    }
}

/**
 * Tab button whose look depends only on selected; there is no ripple, and focus is drawn by
 * telvitorFocusStyle instead.
 */
@Composable
private fun SearchTabChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // One interaction source is shared by the focus style and clickable, so the focus style reacts
    // to the same focus and press events the click handler receives.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusButton)
    // Clip comes before background so the fill takes the rounded shape; padding comes last, so the
    // clickable and focusable area includes it.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(
                if (selected) {
                    TelvitorColors.surfaceDark
                } else {
                    // Unselected chips use the same surface color at 40% alpha, so the selected
                    // one stands out against them.
                    TelvitorColors.surfaceDark.copy(alpha = 0.4f)
                },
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

// ---------------------------------------------------------------------------
// Grid de resultados (adaptativo)
// ---------------------------------------------------------------------------

@Composable
private fun ResultsGrid(
    items: List<SearchResultItem>,
    showTypeBadge: Boolean,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    onResultClick: (SearchResultItem) -> Unit,
) {
    // Created outside BoxWithConstraints so one state feeds both the paging effect and the grid.
    val gridState = rememberLazyGridState()

    // Pagina\u00E7\u00E3o por scroll: quando os itens vis\u00EDveis chegam perto do fim, pede mais.
    val currentItemCount = rememberUpdatedState(items.size)
    // Wrapped in rememberUpdatedState because the effect below is keyed only on gridState; the
    // running collector reads the latest size, flag and callback without being restarted on every
    // new page.
    val currentHasMore = rememberUpdatedState(hasMore)
    val currentOnLoadMore = rememberUpdatedState(onLoadMore)
    LaunchedEffect(gridState) {
        // snapshotFlow reruns the block when layout info changes but only emits when the index
        // differs from the last emission, so scrolling within the same last item does not call
        // onLoadMore again.
        snapshotFlow {
            // An empty layout yields 0, which never triggers a load because the check below first
            // requires at least one item.
            // Estado est\u00E1vel: s\u00F3 o valor discreto importa (n\u00E3o a altura pixel-a-pixel).
            gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        }.collect(ResultsGridLoadMore(currentItemCount, currentHasMore, currentOnLoadMore))
    }

    // Colunas adaptativas ao tamanho dispon\u00EDvel (respeita padding horizontal e gaps).
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Recomputed only when the available width changes; the two spaceXl side paddings are
        // subtracted so the count reflects the width the cells can actually use.
        val columns = remember(maxWidth) {
            computeAdaptiveGridColumns(
                width = maxWidth - TelvitorDimens.spaceXl * 2,
                cell = 130.dp,
                gap = TelvitorDimens.spaceM,
            )
        }
        // Cells adapt to the width with a 130 dp minimum, the same minimum passed to
        // computeAdaptiveGridColumns above.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 130.dp),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(
                horizontal = TelvitorDimens.spaceXl,
                vertical = TelvitorDimens.spaceS,
            ),
            verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        ) {
            // Keyed by item.key, which keeps each card's identity stable when later pages are
            // appended.
            items(
                count = items.size,
                key = ResultsGridKey({ _, item -> item.key }, items),
                span = ResultsGridSpan({ _, _, _ -> GridItemSpan(1) }, items),
                contentType = ResultsGridContentType(items),
            ) { index ->
                ResultsGridCell(items, columns, showTypeBadge, items, onResultClick, index)
            }

            // The footer is a full-width line after the results: a spinner while a page loads,
            // otherwise a small spacer once nothing more remains; with more pages and no load in
            // progress there is no footer.
            if (isLoadingMore) {
                // maxLineSpan makes the footer take the whole row, however many columns the width
                // produced.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = TelvitorDimens.spaceM),
                        contentAlignment = Alignment.Center,
                    ) {
                        TelvitorLoading()
                    }
                }
            } else if (!hasMore && items.isNotEmpty()) {
                // Added only when there is at least one result, so an empty grid gets no trailing
                // spacer.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Spacer(Modifier.height(TelvitorDimens.spaceS))
                }
            }
        }
    }
}

// Bloqueia a sa\u00EDda do foco pela esquerda no primeiro item e pela direita no \u00FAltimo.
@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.rowEdgeFocusProperties(index: Int, lastIndex: Int): Modifier =
    focusProperties {
        // On the first item, moving focus left is cancelled; on the item at lastIndex, moving
        // right is cancelled. With a single item both values are 0, so both directions are
        // blocked.
        if (index == 0) {
            left = FocusRequester.Cancel
        }
        if (index == lastIndex) {
            right = FocusRequester.Cancel
        }
    }

// ---------------------------------------------------------------------------
// Estados auxiliares
// ---------------------------------------------------------------------------

@Composable
private fun EmptyResultContent(query: String, suggestions: List<String> = emptyList()) {
    // The box centers a column that echoes the query in quotes, adds a hint, and shows optional
    // genre suggestions.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = "Nenhum resultado encontrado para\n\"$query\"",
                style = MaterialTheme.typography.bodyLarge,
                color = TelvitorColors.textPrimary,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "Tente outro t\u00EDtulo.",
                style = MaterialTheme.typography.bodyMedium,
                color = TelvitorColors.textSecondary,
                modifier = Modifier.padding(top = TelvitorDimens.spaceS),
            )
            // Suggestions are joined with a bullet separator, so ["Action", "Drama"] becomes
            // "Action • Drama"; with no suggestions the whole line is left out.
            if (suggestions.isNotEmpty()) {
                Text(
                    text = "Que tal buscar por g\u00EAnero? ${suggestions.joinToString(" \u2022 ")}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = TelvitorColors.goldPrimary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceS),
                )
            }
        }
    }
}

/**
 * Shows the state's error message, and falls back to a generic sentence only when that message is
 * null.
 */
@Composable
private fun ErrorContent(message: String?) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text = message ?: "N\u00E3o foi poss\u00EDvel pesquisar agora.",
            style = MaterialTheme.typography.bodyMedium,
            color = TelvitorColors.textSecondary,
        )
    }
}

// ---------------------------------------------------------------------------
// Mapeadores
// ---------------------------------------------------------------------------

private fun MovieItem.toSearchResultItem(): SearchResultItem =
    SearchResultItem(
        id = id,
        contentType = FavoriteContentType.MOVIE,
        title = title,
        posterUrl = posterUrl,
        rating = rating,
        year = year,
    )

/**
 * Both mappers copy the same fields and differ only in the contentType tag, which toCardUi later
 * reads to pick the card type.
 */
private fun SeriesItem.toSearchResultItem(): SearchResultItem =
    SearchResultItem(
        id = id,
        contentType = FavoriteContentType.SERIES,
        title = title,
        posterUrl = posterUrl,
        rating = rating,
        year = year,
    )

/**
 * Internal, so it can be used elsewhere in the module; id, title, poster and rating carry over,
 * while year is not passed to the card.
 */
internal fun SearchResultItem.toCardUi(): MovieCardUi =
    MovieCardUi(
        id = id,
        title = title,
        posterUrl = posterUrl,
        contentType = if (contentType == FavoriteContentType.MOVIE) {
            // Any content type other than MOVIE becomes SERIES on the card.
            HomeCardContentType.MOVIE
        } else {
            HomeCardContentType.SERIES
        },
        rating = rating,
    )
