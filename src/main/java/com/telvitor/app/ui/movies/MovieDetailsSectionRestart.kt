/*
 * Holds every argument of one details-section call so the same call can be repeated later with
 * unchanged values. The instance is a two-argument function: the caller supplies a composer and an
 * Int of flags. invoke forwards the seventeen stored values, plus those two, to
 * restartMovieDetailsSection.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

/** Recomposition restart that re-runs the details section with its captured arguments. */
class MovieDetailsSectionRestart(
    val firstText: String,
    val secondText: String,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstAction: Function0<*>,
    val thirdFlag: Boolean,
    val secondAction: Function0<*>,
    val thirdAction: Function0<*>,
    val fourthAction: Function0<*>,
    val fourthFlag: Boolean,
    val fifthAction: Function0<*>,
    val firstFocusRequester: FocusRequester,
    val bringIntoViewRequester: BringIntoViewRequester,
    val secondFocusRequester: FocusRequester,
    val fifthFlag: Boolean,
    val changed: Int,
    val defaults: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Values are passed in exactly the declared order of restartMovieDetailsSection. composer must
     * be a Composer and flags an Int, or the casts throw. changed and defaults stay fixed, while
     * flags comes fresh with each call.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? =
        restartMovieDetailsSection(
            firstText, secondText, firstFlag, secondFlag, firstAction, thirdFlag, secondAction, thirdAction,
            fourthAction, fourthFlag, fifthAction, firstFocusRequester, bringIntoViewRequester,
            secondFocusRequester, fifthFlag, changed, defaults, composer as Composer, flags as Int
        )
}
