/*
 * Captures a movie item, its details, text, flags, actions and focus and scroll requesters for one
 * movie-item-details call, so that call can be replayed later. Calling the instance with a
 * composer and an Int of flags hands every stored value to restartMovieItemDetails in declaration
 * order.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.MovieItem

/** Recomposition restart that re-runs the movie item details with its captured arguments. */
class MovieItemDetailsRestart(
    val movieItem: MovieItem,
    val movieDetails: MovieDetails,
    val text: String,
    val firstFlag: Boolean,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val secondFlag: Boolean,
    val fourthAction: Function0<*>,
    val firstFocusRequester: FocusRequester,
    val bringIntoViewRequester: BringIntoViewRequester,
    val secondFocusRequester: FocusRequester,
    val fifthAction: Function0<*>,
    val sixthAction: Function0<*>,
    val changed: Int,
    val defaults: Int,
) : (Any?, Any?) -> Any? {

    /**
     * A composer that is not a Composer, or flags that are null or not an Int, makes the casts
     * throw before restartMovieItemDetails runs. changed and defaults are fixed at construction.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? =
        restartMovieItemDetails(
            movieItem, movieDetails, text, firstFlag, firstAction, secondAction, thirdAction, secondFlag,
            fourthAction, firstFocusRequester, bringIntoViewRequester, secondFocusRequester, fifthAction,
            sixthAction, changed, defaults, composer as Composer, flags as Int
        )
}
