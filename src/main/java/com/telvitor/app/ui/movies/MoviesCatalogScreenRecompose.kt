/*
 * Captures every argument of one movies catalog screen call so that composition can run it again
 * later. invoke forwards the stored state, callbacks, text and change and default flags to
 * restartMoviesCatalogScreen in their stored order, followed by the composer and force flag it
 * receives.
 */
package com.telvitor.app.ui.movies

import androidx.compose.runtime.Composer

/**
 * Recomposes the movies catalog screen with the arguments it was first composed with.
 */
class MoviesCatalogScreenRecompose(
    @JvmField val state: MoviesCatalogUiState,
    @JvmField val unaryAction: Function1<*, *>,
    @JvmField val firstAction: Function0<*>,
    @JvmField val secondAction: Function0<*>,
    @JvmField val binaryAction: Function2<*, *, *>,
    @JvmField val quaternaryAction: Function4<*, *, *, *, *>,
    @JvmField val thirdAction: Function0<*>,
    @JvmField val secondUnaryAction: Function1<*, *>,
    @JvmField val fourthAction: Function0<*>,
    @JvmField val thirdUnaryAction: Function1<*, *>,
    @JvmField val secondBinaryAction: Function2<*, *, *>,
    @JvmField val text: String,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * Returns whatever restartMoviesCatalogScreen returns. The fields are never reassigned, so
     * every rerun gets the original arguments.
     */
    override fun invoke(composer: Composer, force: Int): Any? {
        return restartMoviesCatalogScreen(state, unaryAction, firstAction, secondAction, binaryAction, quaternaryAction, thirdAction, secondUnaryAction, fourthAction, thirdUnaryAction, secondBinaryAction, text, changed, changed1, defaults, composer, force)
    }
}
