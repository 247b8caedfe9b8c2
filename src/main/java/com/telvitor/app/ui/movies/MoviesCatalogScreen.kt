/*
 * Draws a movie catalog screen: a header, a fixed-width category sidebar on the left, and a main
 * column with filter chips, a result count and one content area. Everything shown comes from
 * MoviesCatalogUiState, and every user action leaves through a callback; locally it keeps only
 * derived sidebar items, grid scroll state and focus state. The grid asks for the next page when
 * the last visible cell gets within six of the end. It reports its first visible index and offset
 * whenever scrolling stops, so the caller can pass them back as scrollIndex and scrollOffset to
 * restore the position. Each filter chip rebuilds the whole onApplyFilter call from current state,
 * so changing one filter keeps the others.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.layout.widthIn
import com.telvitor.app.ui.home.components.MoviePosterCard
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.home.HomeCardContentType
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.telvitor.app.data.repository.LanguageFilter
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.ui.components.TelvitorFilterChip
import com.telvitor.app.ui.home.components.HomeHeader
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Stateless entry point that only forwards to callbacks. The defaults on onRecarregarClick,
 * onLanguageChange and onScrollPositionChanged let callers leave out search, language and scroll
 * reporting.
 */
@Composable
fun MoviesCatalogScreen(
    state: MoviesCatalogUiState,
    onNavClick: (HomeNavTab) -> Unit,
    onProfileClick: () -> Unit,
    onRecarregarClick: () -> Unit = {},
    onSelectCategory: (String, String) -> Unit,
    onApplyFilter: (String?, String?, String?, Double?) -> Unit,
    onClearFilters: () -> Unit,
    onLanguageChange: (LanguageFilter) -> Unit = {},
    onLoadMore: () -> Unit,
    onMovieClick: (MovieItem) -> Unit,
    onScrollPositionChanged: (Int, Int) -> Unit = { _, _ -> },
    title: String = "FILMES",
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TelvitorColors.backgroundPrimary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HomeHeader(
            activeTab = HomeNavTab.FILMES,
            onNavClick = onNavClick,
            onProfileClick = onProfileClick,
            onRefreshClick = onRecarregarClick,
        )

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = TelvitorDimens.spaceS),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Recomputed only when the category list or the kids flag changes. Under
            // kidsRestricted the categories are shown as given, otherwise they pass through
            // buildCatalogSidebar first.
            val sidebarItems = remember(state.categories, state.kidsRestricted) {
                if (state.kidsRestricted) state.categories else buildCatalogSidebar(state.categories)
            }
            // The sidebar has a fixed 200dp width, and the content column below takes all
            // remaining width through weight(1f).
            CategorySidebar(
                categories = sidebarItems,
                selectedCategoryId = state.selectedCategoryId,
                onSelect = onSelectCategory,
                modifier = Modifier.width(200.dp),
            )

            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = TelvitorDimens.spaceM),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                CatalogFiltersRow(
                    state = state,
                    onApplyFilter = onApplyFilter,
                    onClearFilters = onClearFilters,
                    onLanguageChange = onLanguageChange,
                )

                // Branch order sets precedence. An error wins even if the loading or empty flags
                // are also set, and loading wins over empty. For example, errorMessage non-null
                // with isLoadingInitial true shows only the error.
                when {
                    state.errorMessage != null -> CatalogErrorMessage(
                        message = state.errorMessage,
                    )
                    state.isLoadingInitial -> CatalogLoadingMessage(
                        message = "Carregando filmes...",
                    )
                    // The empty state reuses onClearFilters, so the user can reset from here as
                    // well as from the filter row.
                    state.isEmpty -> CatalogEmptyMessage(
                        message = "Nenhum filme encontrado com esses filtros.",
                        onClick = onClearFilters,
                    )
                    else -> MoviesGrid(
                        items = state.items,
                        isLoadingMore = state.isLoadingMore,
                        hasMore = state.hasMore,
                        onLoadMore = onLoadMore,
                        onMovieClick = onMovieClick,
                        scrollIndex = state.scrollIndex,
                        scrollOffset = state.scrollOffset,
                        onScrollPositionChanged = onScrollPositionChanged,
                    )
                }
            }
        }
    }
}

@Composable
private fun CatalogFiltersRow(
    state: MoviesCatalogUiState,
    onApplyFilter: (String?, String?, String?, Double?) -> Unit,
    onClearFilters: () -> Unit,
    onLanguageChange: (LanguageFilter) -> Unit,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = TelvitorDimens.spaceS),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Picking or clearing a year passes null for the first two arguments, the picked year
            // third and the current minRating fourth, so the rating filter survives a year change.
            TelvitorFilterChip(
                label = "Ano",
                selectedLabel = state.filter.year,
                options = state.yearOptions,
                optionLabel = { it },
                onSelect = { onApplyFilter(null, null, it, state.filter.minRating) },
            )
            // The tier whose minRating equals the current filter is looked up, and takeIf drops
            // the tier with a null minRating. An unset rating therefore gives a null selection
            // rather than that tier's label, and the same tier is left out of the options.
            // Clearing the chip delivers null, so it?.minRating passes null while the current year
            // is kept.
            TelvitorFilterChip(
                label = "Avaliação",
                selectedLabel = CATALOG_RATING_TIERS
                    .firstOrNull { it.minRating == state.filter.minRating }
                    ?.takeIf { it.minRating != null }
                    ?.label,
                options = CATALOG_RATING_TIERS.filter { it.minRating != null },
                optionLabel = { it.label },
                onSelect = {
                    onApplyFilter(
                        null,
                        null,
                        state.filter.year,
                        it?.minRating,
                    )
                },
                allLabel = "Todas",
            )
            TelvitorFilterChip(
                label = "Idioma",
                selectedLabel = state.filter.language.takeIf { it != LanguageFilter.TODOS }?.label,
                options = listOf(LanguageFilter.LEGENDADOS, LanguageFilter.DUBLADOS),
                optionLabel = { it.label },
                onSelect = { picked -> onLanguageChange(picked ?: LanguageFilter.TODOS) },
                allLabel = "Todos",
                allLast = true,
            )
            // The weighted spacer pushes the clear button to the far right of the chip row.
            Spacer(modifier = Modifier.weight(1f))
            TextButton(onClick = onClearFilters) {
                Text(text = "Limpar filtros")
            }
        }

        // The count is hidden during the initial load and on error, but it is shown in the empty
        // state, where totalCount could render as "0 título(s) encontrado(s)".
        if (!state.isLoadingInitial && state.errorMessage == null) {
            Text(
                text = "${state.totalCount} título(s) encontrado(s)",
                color = TelvitorColors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = TelvitorDimens.spaceS),
            )
        }
    }
}

/**
 * Renders the paged poster grid. It restores its scroll from the given index and offset, requests
 * more items near the end, reports its position when scrolling stops, and ends with a loading or
 * end-of-list footer.
 */
@Composable
private fun MoviesGrid(
    items: List<MovieItem>,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    onMovieClick: (MovieItem) -> Unit,
    scrollIndex: Int = 0,
    scrollOffset: Int = 0,
    onScrollPositionChanged: (Int, Int) -> Unit = { _, _ -> },
) {
    // Restaura o scroll a partir do indice e offset salvos.
    val state = androidx.compose.foundation.lazy.grid.rememberLazyGridState(
        initialFirstVisibleItemIndex = scrollIndex,
        initialFirstVisibleItemScrollOffset = scrollOffset,
    )

    // These wrappers let the long-running effects below, keyed only on the grid state, read the
    // latest size, hasMore flag and callback without being restarted on every recomposition.
    val currentItemCount = rememberUpdatedState(items.size)
    val currentHasMore = rememberUpdatedState(hasMore)
    val currentOnLoadMore = rememberUpdatedState(onLoadMore)

    // Pede mais itens quando o fim da grade se aproxima.
    LaunchedEffect(state) {
        // snapshotFlow emits only when the last visible index changes, and emits 0 when nothing is
        // visible. With 40 items a load is requested once index 34 or later is visible. Each new
        // index inside that window triggers another call, even while a page is loading, because
        // isLoadingMore is not checked here. With an empty list the threshold is negative, so any
        // emission with hasMore requests a page.
        snapshotFlow {
            val info = state.layoutInfo
            info.visibleItemsInfo.lastOrNull()?.index ?: 0
        }.collect(MoviesGridLoadMoreCollector(currentItemCount, currentHasMore, currentOnLoadMore))
    }

    // Persiste a posicao apenas quando o scroll acaba.
    val currentOnScrollPositionChanged = rememberUpdatedState(onScrollPositionChanged)
    // isScrollInProgress starts out false, so the restored position is reported once when the
    // effect starts, and again each time a drag or fling ends. Index and offset are read at the
    // moment scrolling stops, matching the pair that rememberLazyGridState above accepts for
    // restoring.
    LaunchedEffect(state) {
        snapshotFlow { state.isScrollInProgress }
            .collect(MoviesGridScrollCollector(currentOnScrollPositionChanged, state))
    }

    // Adaptive cells fit as many columns of at least 130dp as the width allows and stretch them to
    // fill it, so the column count grows with screen width.
    LazyVerticalGrid(
        state = state,
        columns = GridCells.Adaptive(minSize = 130.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = TelvitorDimens.spaceXl),
        horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
    ) {
        // Keying by movie id keeps each cell's identity as pages are appended. Lazy grids reject
        // duplicate keys, so ids must be unique within items.
        items(
            count = items.size,
            key = MoviesGridKey({ it.id }, items),
            span = MoviesGridSpan({ _, _ -> GridItemSpan(1) }, items),
            contentType = MoviesGridContentType(MoviesGridNullContentType, items),
        ) { index ->
            MovieGridItem(
                item = items[index],
                onClick = { onMovieClick(items[index]) },
            )
        }

        // Footers span the full row through maxLineSpan. The loading spinner takes priority, and
        // "Fim da lista" appears only when no more pages remain and at least one movie is shown.
        if (isLoadingMore) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = TelvitorColors.goldPrimary)
                }
            }
        } else if (!hasMore && items.isNotEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                    text = "Fim da lista",
                    color = TelvitorColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun CategorySidebar(
    categories: List<MovieCategory>,
    selectedCategoryId: String,
    onSelect: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Foco explicito; comeca na categoria atual (-1 se nenhuma).
    val catIndex = categories.indexOfFirst { it.id == selectedCategoryId }
    // rememberCategorySidebarFocus supplies both a container modifier and the list state, and both
    // are applied to this LazyColumn. It receives the index of the current category, which is -1
    // when the selected id is not in the list.
    val focus = com.telvitor.app.ui.components.rememberCategorySidebarFocus(catIndex)
    LazyColumn(
        modifier = modifier
            .then(focus.modifier)
            .fillMaxSize(),
        state = focus.listState,
    ) {
        // Categories are keyed by id, so duplicate ids would make the lazy column throw.
        items(
            count = categories.size,
            key = CategorySidebarKey({ it.id }, categories),
            contentType = CategorySidebarContentType(CategorySidebarNullContentType, categories),
        ) { index ->
            val category = categories[index]
            val isSelected = category.id == selectedCategoryId
            // Each row's modifier combines a full-width selection background with the shared focus
            // state, the row index, the category id and the selection flag, so the sidebar focus
            // logic can track this row.
            val itemModifier = com.telvitor.app.ui.components.withCategorySidebarFocus(
                base = Modifier
                    .fillMaxWidth()
                    .background(
                        if (isSelected) TelvitorColors.surfaceDark
                        else Color.Transparent,
                    ),
                state = focus,
                index = index,
                categoryId = category.id,
                isSelected = isSelected,
            )
            // Clicking a row reports both the id and the display name of the category.
            CategorySidebarRow(
                category = category,
                selected = isSelected,
                onClick = { onSelect(category.id, category.name) },
                modifier = itemModifier,
            )
        }
    }
}

/**
 * Draws one sidebar row. A selected row gets a dark background, gold bold text and a gold accent
 * bar, while focus alone gives a half-transparent background and primary text color.
 */
@Composable
private fun CategorySidebarRow(
    category: MovieCategory,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Destaque de foco proprio: interactionSource + collectIsFocusedAsState + indication=null.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // Selection is checked before focus, so a focused selected row looks identical to an unfocused
    // selected one.
    val background = when {
        selected -> TelvitorColors.surfaceDark
        isFocused -> TelvitorColors.surfaceDark.copy(alpha = 0.5f)
        else -> Color.Transparent
    }
    val textColor = when {
        selected -> TelvitorColors.goldPrimary
        isFocused -> TelvitorColors.textPrimary
        else -> TelvitorColors.textSecondary
    }
    // clickable comes before padding, so the padded area is part of the click and focus target.
    // The row's own background is drawn beneath the modifier passed in by the caller.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .then(modifier)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .padding(
                horizontal = TelvitorDimens.spaceM,
                vertical = TelvitorDimens.spaceS,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 3x18dp accent bar is always laid out, only its color changes, so the text stays at
        // the same horizontal position whether or not the row is selected.
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(18.dp)
                .background(if (selected) TelvitorColors.goldPrimary else Color.Transparent),
        )
        // A single line with an ellipsis keeps long category names from wrapping inside the 200dp
        // sidebar.
        Text(
            text = category.name,
            color = textColor,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.padding(start = TelvitorDimens.spaceS),
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Centered empty-result message with a button that runs the given clear action.
 */
@Composable
private fun CatalogEmptyMessage(
    message: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = message,
                color = TelvitorColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
            TextButton(onClick = onClick, modifier = Modifier.padding(top = TelvitorDimens.spaceS)) {
                Text(text = "Limpar filtros")
            }
        }
    }
}

/**
 * Shows the error text centered, with no retry action.
 */
@Composable
private fun CatalogErrorMessage(
    message: String,
) {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = message,
            color = TelvitorColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Centered spinner with a caption, used only for the first page load; later pages use the grid
 * footer spinner.
 */
@Composable
private fun CatalogLoadingMessage(
    message: String,
) {
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            androidx.compose.material3.CircularProgressIndicator(
                color = TelvitorColors.goldPrimary,
            )
            Text(
                text = message,
                modifier = Modifier.padding(top = TelvitorDimens.spaceM),
                color = TelvitorColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/** One catalog grid cell: the movie as a poster card, at most 160 dp wide. */
@Composable
private fun MovieGridItem(item: MovieItem, onClick: () -> Unit) {
    MoviePosterCard(
        MovieCardUi(
            id = item.id,
            title = item.title,
            posterUrl = item.posterUrl,
            contentType = HomeCardContentType.MOVIE,
            rating = item.rating,
        ),
        onClick,
        Modifier.widthIn(max = 160.dp),
    )
}
