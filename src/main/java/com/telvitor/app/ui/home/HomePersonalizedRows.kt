/*
 * Builds each personalized carousel named in the plan layout, in layout order, and pushes it into
 * that carousel's row state.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.ui.moment.ProfileTaste
import com.telvitor.app.ui.moment.key
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/** Personalized carousels: after a short delay, each "pers:" entry of the layout is materialized
 *  and shown; a failed carousel is shown empty. */
suspend fun launchPersonalizedRowsJob(
    plan: HomeCompositionPlan,
    model: HomeViewModel,
    service: HomePersonalizationService,
    taste: ProfileTaste,
) {
    delay(1200L)
    val usedKeys = HashSet<String>() // keys already shown, handed to later carousels
    // Whole UTC days since the epoch; for example, 1,700,000,000,000 ms gives day 19675.
    val day = System.currentTimeMillis() / 86_400_000L
    for (id in plan.layout) {
        // Layout ids without the pers: prefix, or with no matching carousel, are skipped.
        if (!id.startsWith("pers:")) continue
        val carousel = plan.carousels.firstOrNull { it.id == id.removePrefix("pers:") } ?: continue
        // Any exception from materialize other than cancellation becomes an empty row, and items
        // beyond carousel.size are dropped.
        val materialized = runCatching { service.materialize(carousel, taste, usedKeys, day) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
            ?.take(carousel.size)
            .orEmpty()
        materialized.forEach { usedKeys.add(it.key()) }
        model.updateRowState(carousel.id, HomeRowState.Content(materialized.map { it.toHomeCard() }))
    }
}
