/*
 * Stores the screen state, handlers and actions of one details-screen call. Invoking it with a
 * composer and Int flags replays that call through restartMovieDetailsScreen.
 */
package com.telvitor.app.ui.movies

import androidx.compose.runtime.Composer

/** Recomposition restart that re-runs the movie details screen with its captured arguments. */
class MovieDetailsScreenRestart(
    val state: MovieDetailsUiState,
    val firstHandler: Function1<*, *>,
    val secondHandler: Function1<*, *>,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val thirdHandler: Function1<*, *>,
    val fourthHandler: Function1<*, *>,
    val fifthHandler: Function1<*, *>,
    val changed: Int,
    val defaults: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Both casts throw on a wrong type, and flags also throws on null. The stored values are
     * passed in order, and flags is passed on.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? =
        restartMovieDetailsScreen(
            state, firstHandler, secondHandler, firstAction, secondAction, thirdAction, fourthAction,
            thirdHandler, fourthHandler, fifthHandler, changed, defaults, composer as Composer, flags as Int
        )
}
