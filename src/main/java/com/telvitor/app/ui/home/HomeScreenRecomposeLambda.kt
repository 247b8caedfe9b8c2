/*
 * Stores every argument of one homeScreenContent call so the same call can be run later as a
 * (Composer, Int) function. Nothing is computed here: invoke passes the stored values through
 * unchanged and adds only the composer and flags it receives.
 */
package com.telvitor.app.ui.home

import androidx.compose.runtime.Composer

class HomeScreenRecomposeLambda(
    val uiState: HomeUiState,
    val firstCallback: Function1<*, *>,
    val secondCallback: Function1<*, *>,
    val thirdCallback: Function3<*, *, *, *>,
    val fourthCallback: Function1<*, *>,
    val fifthCallback: Function2<*, *, *>,
    val sixthCallback: Function1<*, *>,
    val seventhCallback: Function0<*>,
    val eighthCallback: Function1<*, *>,
    val text: String?,
    val number: Int?,
    val ninthCallback: Function0<*>,
    val tenthCallback: Function0<*>,
    val eleventhCallback: Function0<*>,
    val twelfthCallback: Function1<*, *>,
    val thirteenthCallback: Function1<*, *>,
    val fourteenthCallback: Function0<*>,
    val fifteenthCallback: Function0<*>,
    val sixteenthCallback: Function2<*, *, *>,
    val seventeenthCallback: Function0<*>,
    val changed: Int,
    val changed1: Int,
    val defaults: Int,
) : (Composer, Int) -> Any? {
    /**
     * changed, changed1 and defaults are forwarded exactly as they were captured. Only composer
     * and forceFlags come from the caller, so every run reuses the original uiState and callbacks
     * until a new instance is built.
     */
    override fun invoke(composer: Composer, forceFlags: Int): Any? {
        return homeScreenContent(uiState, firstCallback, secondCallback, thirdCallback, fourthCallback, fifthCallback, sixthCallback, seventhCallback, eighthCallback, text, number, ninthCallback, tenthCallback, eleventhCallback, twelfthCallback, thirteenthCallback, fourteenthCallback, fifteenthCallback, sixteenthCallback, seventeenthCallback, changed, changed1, defaults, composer, forceFlags)
    }
}
