/*
 * Queues Coil requests, sized to posterPrefetchSize, for the posters of the first items in loaded
 * home rows. The caller's rowsPrefetched set is kept between calls, so later calls skip rows that
 * were already queued.
 */
package com.telvitor.app.ui.home

import android.content.Context

import coil.imageLoader
import coil.request.ImageRequest
import coil.size.Size

import com.telvitor.app.core.DevicePerformance

/**
 * Enfileira no Coil os posters dos primeiros itens de cada fileira carregada.
 * Cada fileira só é pré-buscada uma vez.
 */
internal fun prefetchPosters(
    uiState: HomeUiState,
    rowsPrefetched: MutableSet<String>,
    context: Context,
    posterPrefetchSize: Size,
) {
    // The cast assumes the Content state; any other state throws ClassCastException.
    val content = uiState as HomeUiState.Content
    val lowEnd = DevicePerformance.isLowEnd
    // Low-end: só as 5 primeiras fileiras e até 3 itens cada (6 nos demais aparelhos).
    val maxRows = if (lowEnd) 5 else Int.MAX_VALUE
    val itemsPerRow = if (lowEnd) 3 else 6
    for ((rowIndex, row) in content.rows.withIndex()) {
        // On low-end devices the loop ends at rowIndex 5.
        if (rowIndex >= maxRows) break
        // Rows that are not yet Content are skipped without being marked, so a later call picks
        // them up once they load.
        val state = row.state as? HomeRowState.Content ?: continue
        // add returns false for a categoryId already in the set, so a repeat call queues nothing
        // for that row.
        if (!rowsPrefetched.add(row.categoryId)) continue
        for (item in state.items.take(itemsPerRow)) {
            // take already cut the list to itemsPerRow, so an item with no poster uses up its slot
            // rather than letting another item in.
            val posterUrl = item.posterUrl ?: continue
            context.imageLoader.enqueue(
                ImageRequest.Builder(context)
                    .data(posterUrl)
                    .size(posterPrefetchSize)
                    .build(),
            )
        }
    }
}
