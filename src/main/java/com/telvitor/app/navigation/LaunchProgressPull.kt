/*
 * Returns at once, and the pull runs on applicationScope, so leaving the calling screen does not
 * cancel it.
 */
package com.telvitor.app.navigation

import com.telvitor.app.TelvitorApp
import kotlinx.coroutines.launch

/**
 * Dispara o pull + merge de progresso em `applicationScope`, fora do escopo
 * da tela que o chamou.
 */
internal fun TelvitorApp.launchProgressPull() {
    applicationScope.launch { progressPullAndMerge() }
}
