/*
 * Queues Coil loads for the hero items on either side of the current one. They are sized to the
 * screen width and hero height, and a w1280 backdrop is preferred over a w780 poster.
 */
package com.telvitor.app.ui.home

import android.content.Context

import coil.imageLoader
import coil.request.ImageRequest
import coil.size.Size

import com.telvitor.app.ui.components.withTmdbSize

internal fun prefetchHeroBackdrops(
    heroState: HomeHeroState,
    screenWidthPx: Int,
    heroHeightPx: Int,
    context: Context,
) {
    val featured = heroState as HomeHeroState.Ready
    // With one item or none, there is no neighbour to fetch.
    if (featured.items.size <= 1) return
    val targetSize = Size(screenWidthPx, heroHeightPx)
    // The indices wrap at both ends: with size 5 and current index 0 they are 1 and 4. With two
    // items both neighbours are the same index, so distinct leaves one request.
    val neighbours = listOf(
        (featured.currentIndex + 1) % featured.items.size,
        (featured.currentIndex - 1 + featured.items.size) % featured.items.size,
    ).distinct()
    for (i in neighbours) {
        val url = featured.items[i].backdropUrl?.withTmdbSize("w1280")
            ?: featured.items[i].posterUrl?.withTmdbSize("w780")
            ?: continue
        context.imageLoader.enqueue(
            ImageRequest.Builder(context).data(url).size(targetSize).build(),
        )
    }
}
