/*
 * Pre-selects the onboarding options that match the families already stored in the personalization
 * prefs. On finish, it maps the chosen ids back to families and stores their names. It also clears
 * the cached home plan JSON and sets the refresh-pending flag, so the home screen rebuilds its
 * plan. Then it returns to the previous screen.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.moment.OnboardingOptions
import com.telvitor.app.ui.moment.OnboardingScreen

internal class OnboardingRoute(
    private val app: TelvitorApp,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val personalizationPrefs = app.personalizationPrefs
        // Stored values are family names, and idsFor turns them back into option ids, so a
        // returning user sees earlier picks.
        val initial: Set<String> = OnboardingOptions.idsFor(personalizationPrefs.declaredFamilies)
        // An empty selection stores 0 as declaredAtMs instead of the current time.
        OnboardingScreen(
            initiallySelected = initial,
            onConfirm = { ids ->
                val families = OnboardingOptions.familiesFor(ids)
                personalizationPrefs.declaredFamilies = families.map { it.name }.toSet()
                personalizationPrefs.declaredAtMs = if (families.isEmpty()) 0L else System.currentTimeMillis()
                personalizationPrefs.homeRefreshPending = true
                personalizationPrefs.homePlanJson = null
                navController.popBackStack()
            },
            onSkip = { navController.popBackStack() }
        )
    }
}
