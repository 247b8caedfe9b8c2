/*
 * Suspends the caller until progressSync finishes its pull and merge, which is its only work.
 */
package com.telvitor.app.navigation

import com.telvitor.app.TelvitorApp

/**
 * Puxa o progresso da nuvem e concilia com o estado local.
 */
internal suspend fun TelvitorApp.progressPullAndMerge() {
    progressSync.pullAndMerge()
}
