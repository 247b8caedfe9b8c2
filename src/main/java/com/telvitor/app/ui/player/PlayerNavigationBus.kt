/*
 * A single process-wide flow carries player navigation events to whoever collects them.
 */
package com.telvitor.app.ui.player

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Bus for navigation events emitted by the player. [emit] does not suspend; one extra buffer
 * slot holds an event until a collector takes it.
 */
internal object PlayerNavigationBus {
    private val _events = MutableSharedFlow<PlayerNavigationEvent>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    fun emit(event: PlayerNavigationEvent) {
        // The result of tryEmit is ignored, so an event that cannot be emitted without suspending
        // is dropped.
        _events.tryEmit(event)
    }
}
