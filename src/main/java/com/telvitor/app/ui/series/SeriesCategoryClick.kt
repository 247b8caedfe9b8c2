/*
 * Binds one category to the selection callback as a no-argument action that reports the category's
 * id and name.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.MovieCategory

internal class SeriesCategoryClick(
    private val onSelectCategory: (String, String) -> Unit,
    private val category: MovieCategory,
) : Function0<Unit> {
    override fun invoke() {
        onSelectCategory(category.id, category.name)
    }
}
