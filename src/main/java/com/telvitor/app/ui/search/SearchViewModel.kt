/*
 * Provides pure helpers for the search screen. They compute a grid column count, split a page-size
 * limit between movie and series counts, and rank titles by match quality. Two private mappers
 * turn MovieItem and SeriesItem into the shared SearchResultItem. mergeAndSortSearchResults and
 * interleaveRecentItems both build their lists through these mappers.
 */
package com.telvitor.app.ui.search

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SearchResultItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.domain.normalizeSearchText

import kotlin.math.max

private const val FUZZY_CANDIDATES = 200

private const val KIDS_SEARCH_LIMIT = 150

private const val GENRE_EXTRA_LIMIT = 40
const val SEARCH_DEBOUNCE_MILLIS = 300L

/** Number of recent movies and of recent series shown on the landing grid. */
const val RECENT_ITEMS_COUNT = 5

private const val TAG = "SearchViewModel"

/**
 * Adding one gap to the width accounts for the last column having no trailing gap. For example,
 * width 1000, cell 150 and gap 10 give 1010 / 160 = 6.31, so 6 columns.
 */
fun computeAdaptiveGridColumns(width: Dp, cell: Dp, gap: Dp): Int =
    if (width <= 0.dp) {
        // A zero or negative width still yields one column, and coerceAtLeast gives the same floor
        // when a cell is wider than the width.
        1
    } else {
        ((width + gap).value / (cell + gap).value)
            .toInt()
            .coerceAtLeast(1)
    }

/**
 * Splits [limit] between the two counts in proportion to their share of the
 * total when their sum exceeds it; otherwise returns both counts unchanged.
 * Neither part ever exceeds its original count.
 */
fun splitAllTabBatch(
    loaded: Int,
    batch: Int,
    limit: Int = 15,
): Pair<Int, Int> {
    val total = loaded + batch
    return if (total <= limit) {
        loaded to batch
    } else {
        // The product is done in Long so that limit * loaded cannot overflow Int. For example,
        // loaded 20, batch 10 and limit 15 give total 30 and movie = 300 / 30 = 10.
        val movie = ((limit.toLong() * loaded) / total).toInt().coerceAtMost(loaded)
        val series = (limit - movie).coerceAtMost(batch)
        (limit - series).coerceAtMost(loaded) to series
    }
}

// searchRelevanceRank produces 3 tiers for result ordering:
//   0 — identical (normalized title equals the query)
//   1 — starts-with (the normalized title begins with the query)
//   2 — anything else
// The title is normalized with normalizeSearchText; the query is expected to be normalized already.
fun searchRelevanceRank(title: String, normalizedQuery: String): Int {
    val normalizedTitle = normalizeSearchText(title)
    return when {
        normalizedTitle == normalizedQuery -> 0
        // An empty normalized query matches startsWith for every title, so no item falls into tier
        // 2.
        normalizedTitle.startsWith(normalizedQuery) -> 1
        else -> 2
    }
}

private fun MovieItem.toSearchResultItem(): SearchResultItem =
    SearchResultItem(id, FavoriteContentType.MOVIE, title, posterUrl, rating, year)

private fun SeriesItem.toSearchResultItem(): SearchResultItem =
    SearchResultItem(id, FavoriteContentType.SERIES, title, posterUrl, rating, year)

/** Merges movies and series into one list, stably sorted by [searchRelevanceRank] against [query]. */
fun mergeAndSortSearchResults(
    movies: List<MovieItem>,
    series: List<SeriesItem>,
    query: String,
): List<SearchResultItem> {
    val normalizedQuery = normalizeSearchText(query)
    // sortedBy is stable, so within one tier movies stay ahead of series and each list keeps its
    // incoming order.
    return (movies.map { it.toSearchResultItem() } + series.map { it.toSearchResultItem() })
        .sortedBy { searchRelevanceRank(it.title, normalizedQuery) }
}

/** Alternates movies and series (movie first); leftovers of the longer list follow in order. */
fun interleaveRecentItems(movies: List<MovieItem>, series: List<SeriesItem>): List<SearchResultItem> {
    val movieItems = movies.map { it.toSearchResultItem() }
    val seriesItems = series.map { it.toSearchResultItem() }
    val result = ArrayList<SearchResultItem>(movieItems.size + seriesItems.size)
    // The loop runs to the longer length, and getOrNull skips a list once it is exhausted. For
    // example, 3 movies and 1 series give M0, S0, M1, M2.
    val count = max(movieItems.size, seriesItems.size)
    for (i in 0 until count) {
        movieItems.getOrNull(i)?.let { result.add(it) }
        seriesItems.getOrNull(i)?.let { result.add(it) }
    }
    return result
}
