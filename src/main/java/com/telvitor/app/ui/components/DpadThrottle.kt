/*
 * Throttles held-down D-pad keys in the preview key phase, keeping separate last-pass timestamps
 * for the vertical and horizontal axes in each composed instance.
 */
package com.telvitor.app.ui.components

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * Limita a cadência da navegação D-pad quando a tecla é mantida pressionada.
 *
 * A primeira pressão sempre passa; as repetições (`repeatCount > 0`) só passam
 * depois do cooldown do eixo correspondente. Os cooldowns são medidos pelo
 * `eventTime` do próprio evento, não pelo relógio de parede.
 */
fun Modifier.dpadThrottle(
    verticalMs: Long = 170, horizontalMs: Long = 100,
): Modifier = composed {
    // Single-element arrays serve as mutable holders that survive recomposition without triggering
    // it.
    val lastV = remember { longArrayOf(0L) }
    val lastH = remember { longArrayOf(0L) }
    this.onPreviewKeyEvent { ev ->
        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        val t = ev.nativeKeyEvent.eventTime
        when (ev.key) {
            // Consome (true) a repetição que chega antes do cooldown; as demais seguem adiante.
            Key.DirectionUp, Key.DirectionDown -> {
                // The timestamp moves only when an event passes: with 170 ms and repeats every 50
                // ms from t=0, events at 50, 100 and 150 are consumed, and 200 passes and becomes
                // the new base.
                if (ev.nativeKeyEvent.repeatCount > 0 && t - lastV[0] < verticalMs) true
                else { lastV[0] = t; false }
            }
            Key.DirectionLeft, Key.DirectionRight -> {
                if (ev.nativeKeyEvent.repeatCount > 0 && t - lastH[0] < horizontalMs) true
                else { lastH[0] = t; false }
            }
            else -> false
        }
    }
}
