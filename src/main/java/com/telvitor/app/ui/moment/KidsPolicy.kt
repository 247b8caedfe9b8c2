/*
 * Decides what a kids profile may see: build keeps only category ids whose names pass
 * FamilySafety.isSafeCategoryName, in separate movie and series sets, and the allows checks test
 * an id against those sets.
 */
package com.telvitor.app.ui.moment

import com.telvitor.app.domain.MovieCategory

class KidsPolicy(
    val movieCategoryIds: Set<String>,
    val seriesCategoryIds: Set<String>
) {
    /**
     * Accepts an id found in either set, so a series category id passes here even for a movie.
     */
    fun allowsCategory(categoryId: String?): Boolean =
        categoryId != null && (categoryId in movieCategoryIds || categoryId in seriesCategoryIds)

    fun allowsGenre(genre: String?): Boolean =
        FamilySafety.genreAllowedInApprovedCategory(genre)

    /**
     * A null categoryId always fails, and the genre must also pass allowsGenre.
     */
    fun allowsMovie(categoryId: String?, genre: String?): Boolean =
        categoryId != null && categoryId in movieCategoryIds && allowsGenre(genre)

    fun allowsSeries(categoryId: String?, genre: String?): Boolean =
        categoryId != null && categoryId in seriesCategoryIds && allowsGenre(genre)

    companion object {
        fun build(
            movieCategories: List<MovieCategory>,
            seriesCategories: List<MovieCategory>
        ): KidsPolicy = KidsPolicy(
            movieCategoryIds = movieCategories
                .filter { FamilySafety.isSafeCategoryName(it.name) }
                .map { it.id }
                .toSet(),
            seriesCategoryIds = seriesCategories
                .filter { FamilySafety.isSafeCategoryName(it.name) }
                .map { it.id }
                .toSet()
        )
    }
}
