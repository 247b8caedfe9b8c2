/*
 * Shows the edit screen for the profile named by the "profileId" route argument, or an empty form
 * when no stored profile has that id. Save either creates or updates through the app, and leaves
 * the screen only when the app returns a non-null result. The screen stays open on failure,
 * because the callback returns false to it. Delete runs in a coroutine and then leaves the screen,
 * and dismiss leaves at once.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.ui.profiles.ProfileEditScreen
import kotlinx.coroutines.launch

internal class ProfileEditRoute(
    private val app: TelvitorApp,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing argument falls back to an empty string rather than null, so the lookup below
        // still runs. A null profile then selects the create path.
        val profileId = backStackEntry.arguments?.getString("profileId").orEmpty()
        // The list is read again on every recomposition, because it is not remembered.
        val profiles = app.profileStore.list()
        val profile = profiles.firstOrNull { it.id == profileId }
        // This scope is bound to the composition, so a pending delete is cancelled if the screen
        // leaves composition before the coroutine finishes.
        val scope = rememberCoroutineScope()
        ProfileEditScreen(
            profile = profile,
            profiles = profiles,
            canDelete = profile != null && ProfileRules.canDelete(profile, profiles),
            onSave = { name, avatarId, isKids ->
                // No profile in the route means a new one is being created.
                val saved = if (profile == null) app.createProfile(name, avatarId, isKids) else app.updateProfile(profile.id, name, avatarId, isKids)
                if (saved != null) navController.popBackStack()
                saved != null
            },
            onDelete = {
                scope.launch {
                    // The pop runs even when profile is null, so delete on a new-profile form
                    // only closes the screen.
                    deleteProfileAndPop(profile, app, navController)
                }
            },
            onDismiss = { navController.popBackStack() },
            pinEnabled = app.pinGuard.hasPin(),
            setInitialPin = { app.pinGuard.setPin(it) }
        )
    }
}
