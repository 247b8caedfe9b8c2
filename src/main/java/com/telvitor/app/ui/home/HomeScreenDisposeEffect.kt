/*
 * Disposal hook that reports the screen as no longer visible by passing false to the callback.
 */
package com.telvitor.app.ui.home

import androidx.compose.runtime.DisposableEffectResult

class HomeScreenDisposeEffect(
    private val onScreenVisibleChanged: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onScreenVisibleChanged(false)
    }
}
