/*
 * Renders the series catalog as a header above a two-pane row: a category sidebar on the left and,
 * on the right, filter chips over a paged poster grid or a status message. The screen holds no
 * catalog data of its own. Everything comes from SeriesCatalogUiState, and every user action is
 * forwarded through the callbacks, so the caller owns filtering, paging and category selection.
 * The grid reports back in two ways: it asks for more items when the last visible cell nears the
 * end, and it reports its first visible position whenever scrolling stops, so the caller can feed
 * it back as scrollIndex and scrollOffset.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telvitor.app.data.repository.LanguageFilter
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.components.TelvitorCard
import com.telvitor.app.ui.components.rememberCategorySidebarFocus
import com.telvitor.app.ui.components.TelvitorFilterChip
import com.telvitor.app.ui.home.components.HomeHeader
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.movies.CATALOG_RATING_TIERS
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Tela de Catálogo de Séries.
 *
 * Layout em 2 colunas:
 *  - Sidebar esquerda: categorias de séries.
 *  - Área principal: chips de filtro (Ano, Avaliação, Idioma) + grid adaptativo
 *    que carrega mais séries ao rolar perto do fim.
 */
@Composable
fun SeriesCatalogScreen(
    state: SeriesCatalogUiState,
    onNavClick: (HomeNavTab) -> Unit,
    onProfileClick: () -> Unit,
    onRecarregarClick: () -> Unit = {},
    onSelectCategory: (String, String) -> Unit,
    onApplyFilter: (String?, String?, Double?) -> Unit,
    onClearFilters: () -> Unit,
    onLanguageChange: (LanguageFilter) -> Unit = {},
    onLoadMore: () -> Unit,
    onSeriesClick: (SeriesItem) -> Unit,
    /** Persiste a posição de scroll do grid para restauração no retorno. */
    onScrollPositionChanged: (index: Int, offset: Int) -> Unit = { _, _ -> },
    title: String = "SÉRIES",
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TelvitorColors.backgroundPrimary),
    ) {
        // The header is pinned to the SERIES tab; tab, profile and search clicks are only
        // forwarded, never handled here.
        HomeHeader(
            activeTab = HomeNavTab.SERIES,
            onNavClick = onNavClick,
            onProfileClick = onProfileClick,
            onRefreshClick = onRecarregarClick,
        )

        // The row fills the height left below the header; the sidebar keeps a fixed width and the
        // content column takes the rest through its weight.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = TelvitorDimens.spaceS),
        ) {
            // Com restrição infantil usa as categorias como vieram; senão monta
            // a sidebar do catálogo.
            val sidebarCategories = remember(state.categories, state.kidsRestricted) {
                if (state.kidsRestricted) {
                    state.categories
                } else {
                    // The result is remembered against the category list and the restriction flag,
                    // so the sidebar list is rebuilt only when either of them changes.
                    com.telvitor.app.ui.movies.buildCatalogSidebar(state.categories)
                }
            }

            // The highlight comes straight from state.selectedCategoryId, so it moves only after
            // the caller updates state in response to onSelectCategory.
            SeriesCategorySidebar(
                categories = sidebarCategories,
                selectedCategoryId = state.selectedCategoryId,
                onSelectCategory = onSelectCategory,
                modifier = Modifier.width(200.dp),
            )

            // Coluna de conteúdo (filtros + grid) — ocupa todo o espaço restante.
            Column(modifier = Modifier.weight(1f).padding(horizontal = TelvitorDimens.spaceM)) {
                // The filter row is drawn above every content branch, so the chips and the Limpar
                // button stay usable while loading, on error and on an empty result.
                SeriesFiltersRow(
                    state = state,
                    onApplyFilter = onApplyFilter,
                    onClearFilters = onClearFilters,
                    onLanguageChange = onLanguageChange,
                )
                // Branch order sets precedence: an error message hides everything else even while
                // loading, loading hides an empty result, and the grid appears only when none of
                // the three apply.
                when {
                    state.errorMessage != null -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                text = state.errorMessage,
                                style = MaterialTheme.typography.bodyMedium,
                                color = TelvitorColors.textSecondary,
                            )
                        }
                    }
                    state.isLoadingInitial -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                CircularProgressIndicator(color = TelvitorColors.goldPrimary)
                                Text(
                                    text = "Carregando séries...",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = TelvitorColors.textSecondary,
                                    modifier = Modifier.padding(top = TelvitorDimens.spaceM),
                                )
                            }
                        }
                    }
                    // Offers the same onClearFilters action as the Limpar button in the filter
                    // row, as a way out of a filter combination with no matches.
                    state.isEmpty -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(
                                    text = "Nenhuma série encontrada com esses filtros.",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = TelvitorColors.textSecondary,
                                )
                                TextButton(
                                    onClick = onClearFilters,
                                    modifier = Modifier.padding(top = TelvitorDimens.spaceS),
                                ) { Text("Limpar filtros") }
                            }
                        }
                    }
                    else -> {
                        // scrollIndex and scrollOffset only seed the grid state when it is first
                        // created; later changes to them do not move a grid that already exists.
                        SeriesGrid(
                            items = state.items,
                            isLoadingMore = state.isLoadingMore,
                            hasMore = state.hasMore,
                            onLoadMore = onLoadMore,
                            onSeriesClick = onSeriesClick,
                            initialIndex = state.scrollIndex,
                            initialOffset = state.scrollOffset,
                            onScrollPositionChanged = onScrollPositionChanged,
                        )
                    }
                }
            }
        }
    }
}

// ─── Filtros ────────────────────────────────────────────────────────────────

@Composable
private fun SeriesFiltersRow(
    state: SeriesCatalogUiState,
    onApplyFilter: (String?, String?, Double?) -> Unit,
    onClearFilters: () -> Unit,
    onLanguageChange: (LanguageFilter) -> Unit,
) {
    // Each chip rebuilds the filter from current state and changes only its own field, so picking
    // a year keeps the current minimum rating, and picking a rating keeps the current year.
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = TelvitorDimens.spaceS),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceS),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The first argument to onApplyFilter is always null from these chips; whatever value
            // the chip reports becomes the new year, with the stored minimum rating passed along
            // unchanged.
            TelvitorFilterChip(
                label = "Ano",
                selectedLabel = state.filter.year,
                options = state.yearOptions,
                optionLabel = { it },
                onSelect = { onApplyFilter(null, it, state.filter.minRating) },
            )
            // The chip shows the label of the tier whose minRating equals the stored value
            // exactly; if no tier matches, no selection is shown. The tier with a null minRating
            // is left out of the options, and a null pick clears the rating through it?.minRating.
            TelvitorFilterChip(
                label = "Avaliação",
                selectedLabel = state.filter.minRating?.let { rating ->
                    CATALOG_RATING_TIERS.firstOrNull { it.minRating == rating }?.label
                },
                options = CATALOG_RATING_TIERS.filter { it.minRating != null },
                optionLabel = { it.label },
                onSelect = { onApplyFilter(null, state.filter.year, it?.minRating) },
                allLabel = "Todas",
            )
            TelvitorFilterChip(
                label = "Idioma",
                selectedLabel = state.filter.language.takeIf { it != LanguageFilter.TODOS }?.label,
                options = listOf(LanguageFilter.LEGENDADOS, LanguageFilter.DUBLADOS),
                optionLabel = { it.label },
                onSelect = { onLanguageChange(it ?: LanguageFilter.TODOS) },
                modifier = Modifier,
                allLabel = "Todos",
                true,
            )
            // The weighted spacer pushes the Limpar button to the far end of the row.
            Spacer(modifier = Modifier.weight(1f))
            TextButton(onClick = onClearFilters) { Text("Limpar") }
        }
        // Total de resultados
        if (!state.isLoadingInitial && state.errorMessage == null) {
            // Also shown in the empty state; the number is state.totalCount, independent of how
            // many items are loaded in the grid.
            Text(
                text = "${state.totalCount} série(s) encontrada(s)",
                style = MaterialTheme.typography.bodySmall,
                color = TelvitorColors.textSecondary,
                modifier = Modifier.padding(bottom = TelvitorDimens.spaceS),
            )
        }
    }
}

// ─── Grid ───────────────────────────────────────────────────────────────────

@Composable
private fun SeriesGrid(
    items: List<SeriesItem>,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    onSeriesClick: (SeriesItem) -> Unit,
    initialIndex: Int = 0,
    initialOffset: Int = 0,
    onScrollPositionChanged: (index: Int, offset: Int) -> Unit = { _, _ -> },
) {
    // Restaura a posição de scroll salva; a nova posição é reportada ao fim de
    // cada rolagem (via snapshotFlow).
    val gridState = rememberLazyGridState(
        initialFirstVisibleItemIndex = initialIndex,
        initialFirstVisibleItemScrollOffset = initialOffset,
    )

    // Reage ao scroll: dispara load-more perto do fim da lista.
    val currentItemCount = rememberUpdatedState(items.size)
    // The effects below are keyed only on gridState and never restart, so these wrappers let them
    // read the latest item count, hasMore flag and callbacks instead of the values captured when
    // they launched.
    val currentHasMore = rememberUpdatedState(hasMore)
    val currentOnLoadMore = rememberUpdatedState(onLoadMore)
    // snapshotFlow emits only when the last visible index changes, so onLoadMore runs once per
    // change, not every frame. It can still fire again on each further step inside the threshold,
    // so onLoadMore must tolerate repeated calls while a page is loading. The threshold is six
    // cells from the end. With 40 items, a last visible index of 34 or more triggers a load while
    // hasMore is true. With 5 items, the item count less 6 is negative, so any index triggers it.
    LaunchedEffect(gridState) {
        snapshotFlow {
            // Falls back to 0 when nothing is laid out. The index can also be the footer cell,
            // which sits at index items.size.
            gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        }.collect(SeriesGridLoadMoreCollector(currentItemCount, currentHasMore, currentOnLoadMore))
    }
    // Persiste scroll position sempre que ficar estável (fim da rolagem).
    val currentOnScrollPos = rememberUpdatedState(onScrollPositionChanged)
    // snapshotFlow emits the current false value at once, so the starting position is reported
    // when the grid appears, and again each time a scroll ends; emissions while scrolling is in
    // progress are ignored.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.isScrollInProgress }
            .collect(SeriesGridScrollCollector(currentOnScrollPos, gridState))
    }

    // Adaptive columns fit as many cells of at least 130dp as the width allows and stretch them to
    // share it. For example, a width with room for four such cells plus spacing, but not five,
    // gives four columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 130.dp),
        state = gridState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = TelvitorDimens.spaceXl),
        horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
    ) {
        // Keys are series ids, so ids must be unique across all loaded pages, because a repeated
        // key makes the lazy grid throw. Keys also let the grid keep its position when pages are
        // appended.
        items(
            count = items.size,
            key = SeriesGridItemKey({ (it as SeriesItem).id }, items),
            span = SeriesGridItemSpan({ _, _ -> GridItemSpan(1) }, items),
            contentType = SeriesGridContentType(SeriesGridNullContentType, items),
        ) { index ->
            val item = items[index]
            TelvitorCard(
                title = item.title,
                posterUrl = item.posterUrl,
                rating = item.rating,
                onClick = remember(onSeriesClick, item) { SeriesItemClick(onSeriesClick, item) },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // At most one footer is shown: the spinner while a page loads, otherwise the end message
        // once nothing is left. There is no footer when the list is empty or when more pages
        // remain and none is loading.
        if (isLoadingMore) {
            // maxLineSpan makes the footer take a full row whatever the column count.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(TelvitorDimens.spaceL),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = TelvitorColors.goldPrimary) }
            }
        } else if (!hasMore && items.isNotEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = TelvitorDimens.spaceL),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Você chegou ao fim do catálogo.",
                        style = MaterialTheme.typography.bodySmall,
                        color = TelvitorColors.textSecondary,
                    )
                }
            }
        }
    }
}

// ─── Sidebar de categorias ──────────────────────────────────────────────────

@Composable
private fun SeriesCategorySidebar(
    categories: List<MovieCategory>,
    selectedCategoryId: String,
    onSelectCategory: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // indexOfFirst gives -1 when selectedCategoryId matches no category; that value
    // goes to the focus helper unchanged.
    val selectedIndex = categories.indexOfFirst { it.id == selectedCategoryId }
    val focus = rememberCategorySidebarFocus(
        selectedIndex = selectedIndex,
    )

    // The scroll state and the focus modifier both come from the helper, so how the sidebar
    // scrolls and takes focus is set there and not in this list.
    LazyColumn(
        modifier = modifier.then(focus.modifier).fillMaxSize(),
        state = focus.listState,
    ) {
        // Category ids serve as keys and must be unique within the list, because a duplicate key
        // makes the lazy list throw.
        // Both id and name are passed on selection. The highlight compares ids only, so it
        // follows selectedCategoryId and not the click itself.
        items(
            count = categories.size,
            key = SeriesCategorySidebarItemKey({ (it as MovieCategory).id }, categories),
            contentType = SeriesCategorySidebarContentType(SeriesCategorySidebarNullContentType, categories),
            itemContent = SeriesCategorySidebarItemContent(
                items = categories,
                selectedCategoryId = selectedCategoryId,
                sidebarFocus = focus,
                onSelectCategory = onSelectCategory,
            ).content,
        )
    }
}
