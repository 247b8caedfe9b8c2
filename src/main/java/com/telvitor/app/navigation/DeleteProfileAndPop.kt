/*
 * A null initial skips deletion, but popBackStack runs in both cases, and only after deleteProfile
 * has returned.
 */
package com.telvitor.app.navigation

import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.profile.Profile

/**
 * Remove o perfil editado, se houver, e volta na pilha de navegação.
 */
internal suspend fun deleteProfileAndPop(
    initial: Profile?,
    app: TelvitorApp,
    navController: NavHostController,
) {
    if (initial != null) app.deleteProfile(initial.id)
    navController.popBackStack()
}
