/*
 * Maps a list index to the content type of that episode, which may be null; an out-of-range index
 * throws.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.EpisodeItem

class EpisodesContentType(
    private val contentType: (EpisodeItem) -> Any?,
    private val items: List<EpisodeItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
