/*
 * Sends Moment events to PanelRepository, tagged with the session, recommendation, mood, duration
 * and profile that are current when emit is called. emit builds the Pending entry on the caller's
 * thread, then launches a coroutine that adds it to the queue under the Mutex and flushes from the
 * head. startSession, setSelection and newRecommendation must run before the events meant to carry
 * their values. A head that fails stays in place, so later events wait behind it until it succeeds
 * or runs out of attempts.
 */
package com.telvitor.app.ui.moment

import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.panel.PanelResult
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Fire-and-forget, bounded, best-effort telemetry for the Moment loop.
//
//  - Device-generated UUIDs correlate events per session / recommendation.
//  - A small queue with a capped retry count absorbs transient network
//    failure without blocking the caller.
//  - Privacy gate: when disabled, nothing is queued or sent.
class MomentTelemetry(
    private val panel: PanelRepository,
    private val deviceId: String,
    private val scope: CoroutineScope,
    private val isEnabled: () -> Boolean = { true },
    // Current profile, captured per event so a profile switch mid-queue does
    // not misattribute.
    private val profileId: () -> String? = { null },
) {
    // These are volatile so that values set on one thread are seen when emit reads them on
    // another. They are captured into Pending at emit time, not at send time.
    @Volatile private var sessionId: String? = null
    @Volatile private var recommendationId: String? = null
    @Volatile private var mood: MomentMood? = null
    @Volatile private var duration: MomentDuration? = null

    // Guards queue. A coroutine Mutex lets flushLocked suspend on the network call while holding
    // it, and it runs concurrent emit coroutines one at a time.
    private val lock = Mutex()
    private val queue = ArrayDeque<Pending>()

    // Holds one event as it was when emitted. attempts is the only mutable field and counts failed
    // sends while the entry is at the head.
    class Pending(
        val eventId: String,
        val type: String,
        val sessionId: String?,
        val recId: String?,
        val mood: String?,
        val duration: String?,
        val contentType: String?,
        val contentId: Int?,
        val rank: Int?,
        val action: String?,
        val itemCount: Int?,
        val clientAt: Long,
        val elapsedMs: Long? = null,
        val fallback: Int? = null,
        val profile: String? = null,
        var attempts: Int = 0,
    )

    // Starting a session clears recommendationId, so events sent before the next newRecommendation
    // carry a null recId.
    fun startSession() {
        sessionId = UUID.randomUUID().toString()
        recommendationId = null
    }

    fun setSelection(mood: MomentMood, duration: MomentDuration) {
        this.mood = mood
        this.duration = duration
    }

    /** Starts a new recommendation id that the following events carry. */
    fun newRecommendation(): String = UUID.randomUUID().toString().also { recommendationId = it }

    fun emit(
        type: String,
        contentType: String? = null,
        contentId: Int? = null,
        rank: Int? = null,
        action: String? = null,
        itemCount: Int? = null,
        elapsedMs: Long? = null,
        // Sent as 1 / 0.
        fallback: Boolean? = null,
    ) {
        // When disabled, the event is dropped before any id is made. Events already queued stay
        // until a later enabled emit flushes them.
        if (!isEnabled()) return
        // clientAt is whole seconds, so 1700000000999 ms becomes 1700000000. profileId() is read
        // here so a queued event keeps the profile it had at emit time.
        val pending =
            Pending(
                eventId = UUID.randomUUID().toString(),
                type = type,
                sessionId = sessionId,
                recId = recommendationId,
                mood = mood?.id,
                duration = duration?.id,
                contentType = contentType,
                contentId = contentId,
                rank = rank,
                action = action,
                itemCount = itemCount,
                clientAt = System.currentTimeMillis() / 1000,
                elapsedMs = elapsedMs,
                fallback = fallback?.let { if (it) 1 else 0 },
                profile = profileId(),
            )
        scope.launch {
            lock.withLock {
                // When the queue already holds 100 entries, the oldest is evicted, even if it is
                // partway through its retries.
                if (queue.size >= MAX_QUEUE) queue.removeFirst()
                queue.addLast(pending)
                // Every emit triggers a flush, and this is the only place retries happen. A failed
                // head is tried again only when the next event arrives.
                flushLocked()
            }
        }
    }

    // Caller holds the lock. Sends from the head in order; stops at the first
    // failure so ordering is preserved, dropping an event after MAX_ATTEMPTS.
    private suspend fun flushLocked() {
        while (queue.isNotEmpty()) {
            val head = queue.first()
            val result =
                runCatching {
                    panel.reportMomentEvent(
                        deviceId,
                        head.eventId,
                        head.type,
                        head.sessionId,
                        head.recId,
                        head.mood,
                        head.duration,
                        head.contentType,
                        head.contentId,
                        head.rank,
                        head.action,
                        head.itemCount,
                        "moment-v1",
                        head.clientAt,
                        head.elapsedMs,
                        head.fallback,
                        head.profile,
                    )
                }.getOrNull()
            // Only a Success with a non-null status counts as sent. An exception caught by
            // runCatching becomes null and counts as a failure.
            val ok = result is PanelResult.Success && result.data.status != null
            if (ok) {
                queue.removeFirst()
                continue
            }
            // For example, a head that fails on three separate flushes reaches attempts 3 and is
            // dropped. The same flush then goes on to the next entry.
            head.attempts++
            if (head.attempts >= MAX_ATTEMPTS) queue.removeFirst() else return
        }
    }

    private companion object {
        const val MAX_QUEUE = 100
        const val MAX_ATTEMPTS = 3
    }
}
