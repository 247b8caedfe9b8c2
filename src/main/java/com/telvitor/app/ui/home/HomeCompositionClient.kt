/*
 * Turns one round trip to the composition endpoint into one of three Fetch results, and keeps a
 * JSON copy of a plan in PersonalizationPrefs. fetch reads opt-in, declaration and reset state
 * from prefs, builds the body through HomeCompositionRequest.tasteJson, then checks the reply's
 * status, enabled flag and composition in that order. cached, save and clear share
 * prefs.homePlanJson, and fetch never writes it, so caching happens only when the caller calls
 * save.
 */
package com.telvitor.app.ui.home

import com.google.gson.Gson
import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.ui.moment.PersonalizationPrefs
import com.telvitor.app.ui.moment.ProfileTaste
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Sends the taste payload through PanelRepository.composeHome and decodes the
 * HomeCompositionPlan it returns.
 *
 *  - taste-gated: with opt-in OFF (prefs.enabled == false) it never composes —
 *    the home stays the default order.
 *  - server-gated too: the endpoint returns {enabled:false} when the flag is
 *    off, which we treat as a soft-fallback and cache nothing.
 *  - soft-fallback-first: a timeout, an unsuccessful result, a non-"ok" status
 *    or a missing composition yields `Fetch.Failed`; the caller keeps the plan
 *    it already has (cached or default).
 *
 * The plan can be cached in PersonalizationPrefs so personalized rows can be
 * shown on the next launch without waiting for the endpoint.
 */
class HomeCompositionClient(
    private val panel: PanelRepository,
    private val deviceId: String,
    private val prefs: PersonalizationPrefs,
    private val familyMode: () -> Boolean,
    private val profileId: () -> String? = { null },
) {
    private val gson = Gson()

    sealed interface Fetch {
        /** A fresh, enabled plan — apply (and cache) it. */
        data class Plan(val plan: HomeCompositionPlan) : Fetch
        /** Opt-in off or server-gated off — keep the default home order. */
        data object Disabled : Fetch
        /** Any failure — keep whatever the caller already shows. */
        data object Failed : Fetch
    }

    /** The cached plan, validated — null when absent, corrupt or without a version. */
    fun cached(): HomeCompositionPlan? {
        val raw = prefs.homePlanJson ?: return null
        // runCatching turns unparsable JSON into null. A stored "{}" parses with the default blank
        // version and is then dropped.
        return runCatching { gson.fromJson(raw, HomeCompositionPlan::class.java) }
            .getOrNull()
            ?.takeIf { it.version.isNotBlank() }
    }

    fun save(plan: HomeCompositionPlan) {
        // Overwrites any earlier plan.
        prefs.homePlanJson = gson.toJson(plan)
    }

    /** Drops the cached plan, e.g. when the user resets their taste. */
    fun clear() {
        prefs.homePlanJson = null
    }

    /** One round; returns Failed when no result arrives within [timeoutMs]. */
    suspend fun fetch(
        taste: ProfileTaste,
        visibleGeneric: List<GenericRowInfo>,
        timeoutMs: Long,
    ): Fetch {
        // This check runs before the body is built, so with opt-in off no request is sent.
        if (!prefs.enabled) return Fetch.Disabled // taste-gated
        // Declared families are only sent once a declaration was recorded.
        val declaredFamilies = if (prefs.declaredAtMs > 0)
            // A declaredAtMs of zero means no declaration was recorded. An empty set is sent even
            // if prefs still holds families.
            prefs.declaredFamilies else emptySet()
        val body = HomeCompositionRequest.tasteJson(
            taste,
            familyMode(),
            visibleGeneric,
            prefs.resetAtMs > 0, // whether a taste reset happened
            declaredFamilies,
        )
        // On expiry the composeHome call is cancelled, and the resulting null maps to Failed.
        val result = withTimeoutOrNull(timeoutMs) {
            panel.composeHome(deviceId, body, profileId())
        } ?: return Fetch.Failed
        // Any non-Success result, or a Success with null data, counts as Failed.
        val response = (result as? PanelResult.Success)?.data ?: return Fetch.Failed
        // Status is checked before enabled, so {status:"error", enabled:false} gives Failed, not
        // Disabled.
        if (response.status != "ok") return Fetch.Failed
        // A null enabled counts as on. Only an explicit false disables.
        if (response.enabled == false) return Fetch.Disabled // server-gated off
        val plan = response.composition ?: return Fetch.Failed
        // Unlike cached(), the returned plan gets no version check.
        return Fetch.Plan(plan)
    }
}
