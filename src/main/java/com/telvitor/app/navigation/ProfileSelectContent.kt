/*
 * Builds the profile picker destination: it reads profiles from the store, reloads them after a
 * background sync, and wires selection, creation, editing and back actions into
 * ProfileSelectScreen. Leaving a kids profile for an adult one, creating and editing all go
 * through requirePin, while a kids target with no stored PIN is parked in pendingPinSetup instead
 * of running.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.profile.Profile
import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.ui.profiles.ProfileSelectScreen

/**
 * Seletor de perfis. Lê a lista do store compartilhado e delega a regra
 * de criação ao [ProfileRules].
 */
internal class ProfileSelectContent(
    private val app: TelvitorApp,
    private val navController: NavHostController,
    private val requirePin: (onSuccess: () -> Unit) -> Unit,
    private val pendingPinSetup: MutableState<(() -> Unit)?>,
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        // Incrementado para forçar a releitura da lista de perfis.
        var tick by remember { mutableStateOf(0) }
        LaunchedEffect(Unit) {
            // Runs once when the destination enters composition; tick is bumped only when syncNow
            // returns true, which makes the remembered list below reload.
            if (app.profileSync.syncNow()) tick++
        }
        val profiles = remember(tick) { app.profileStore.list() }
        val firstVisitThisLaunch = app.profileConfirmedThisLaunch.not()
        val enterHome: () -> Unit = remember(app, navController) {
            {
                // Marks the choice as confirmed for this launch, so later visits have
                // firstVisitThisLaunch false and back pops instead of entering home.
                app.profileConfirmedThisLaunch = true
                navController.navigate("home") {
                    // popUpTo(0) with inclusive clears the whole back stack, so back from home
                    // cannot return to the picker or splash.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        val currentId = app.currentProfile.id
        val canCreate = ProfileRules.canCreate(profiles.size)
        val askOnLaunch = app.profileStore.askOnLaunch
        val onToggleAskOnLaunch: () -> Unit = remember(app) {
            {
                app.profileStore.askOnLaunch = !app.profileStore.askOnLaunch
                // Bumping tick recomposes so the new askOnLaunch value is read again, and it also
                // reloads the list.
                tick++
            }
        }
        val onSelect: (Profile) -> Unit = remember(app, enterHome, requirePin) {
            { target: Profile ->
                // Sair de um perfil infantil para um adulto exige o PIN.
                val needsPin = app.currentProfile.kids && !target.kids
                // go is run later by requirePin or pendingPinSetup; it rereads currentProfile, so
                // picking the active profile skips switchProfile and just enters home.
                val go = {
                    if (target.id != app.currentProfile.id) {
                        app.switchProfile(target.id)
                    }
                    enterHome()
                }
                when {
                    // Example: current profile kids and target adult make needsPin true, so go
                    // runs only through requirePin's success callback.
                    needsPin -> requirePin(go)
                    // Perfil infantil sem PIN cadastrado: guarda a ação para depois do cadastro do PIN.
                    target.kids && !app.pinGuard.hasPin() -> pendingPinSetup.value = go
                    else -> go()
                }
            }
        }
        val onCreate: () -> Unit = remember(requirePin, navController) {
            {
                requirePin {
                    navController.navigate(Routes.profileEdit(null))
                }
            }
        }
        val onEdit: (Profile) -> Unit = remember(requirePin, navController) {
            { target: Profile ->
                requirePin {
                    navController.navigate(Routes.profileEdit(target.id))
                }
            }
        }
        val onBack: () -> Unit = remember(firstVisitThisLaunch, enterHome, navController) {
            {
                // On the first visit of a launch, back goes to home with the current profile;
                // afterwards it returns to the previous screen.
                if (firstVisitThisLaunch) enterHome() else navController.popBackStack()
            }
        }
        ProfileSelectScreen(
            profiles,
            currentId,
            canCreate,
            askOnLaunch,
            onToggleAskOnLaunch,
            onSelect,
            onCreate,
            onEdit,
            onBack,
        )
    }
}
