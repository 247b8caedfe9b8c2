/*
 * Turns PixelCopy's callback into a result for a suspended coroutine by passing the copy result
 * code to it.
 */
package com.telvitor.app.ui.player

import android.view.PixelCopy
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Retoma [continuation] com o resultado do PixelCopy, se ela ainda estiver ativa. */
internal class PixelCopyResultListener(
    private val continuation: CancellableContinuation<Int>,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        // The guard keeps a late callback from resuming a cancelled continuation.
        if (continuation.isActive) continuation.resume(copyResult)
    }
}
