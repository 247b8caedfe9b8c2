/*
 * Holds every argument of one SeriesCatalogScreenContent call so the call can be replayed later as
 * a (Composer, Int) function. Only the composer and the changed mask come fresh on each replay;
 * everything else is fixed when the object is built.
 */
package com.telvitor.app.ui.series

import androidx.compose.runtime.Composer

import com.telvitor.app.domain.SeriesItem

/** Restarts the series catalog screen content with the captured arguments. */
class SeriesCatalogScreenContentLambda(
    private val state: SeriesCatalogUiState,
    private val onFilterChange: (String) -> Unit,
    private val onBack: () -> Unit,
    private val onRetry: () -> Unit,
    private val onScrollPositionChanged: (Int, Int) -> Unit,
    private val sectionContent: (Any?, Any?, Any?) -> Unit,

    private val onLoadMore: () -> Unit,

    private val onSearchChange: (String) -> Unit,

    private val onRefresh: () -> Unit,

    private val onSeriesClick: (SeriesItem) -> Unit,

    private val onSelectCategory: (String, String) -> Unit,

    private val selectedCategoryId: String,

    private val changed1: Int,

    private val changed2: Int,

    private val changed3: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Passes the captured fields in their declared order, then changed1 to changed3, then the
     * composer and the changed value given by the caller.
     */
    override fun invoke(composer: Composer, changed: Int) {
        return SeriesCatalogScreenContent(
            state,
            onFilterChange,
            onBack,
            onRetry,
            onScrollPositionChanged,
            sectionContent,

            onLoadMore,
            onSearchChange,
            onRefresh,
            onSeriesClick,
            onSelectCategory,
            selectedCategoryId,

            changed1,
            changed2,
            changed3,
            composer,
            changed,
        )
    }
}
