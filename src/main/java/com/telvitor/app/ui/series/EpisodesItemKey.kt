/*
 * Maps a list index to the key of that episode; an index outside items throws.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.EpisodeItem

class EpisodesItemKey(
    private val key: (EpisodeItem) -> Any,
    private val items: List<EpisodeItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
