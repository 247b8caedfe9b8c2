/*
 * Binds one episode to the click callback, giving a no-argument action that reports that episode
 * when invoked.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.EpisodeItem

internal class EpisodeClickAction(
    private val onEpisodeClick: (EpisodeItem) -> Unit,
    private val episode: EpisodeItem,
) : () -> Unit {
    override fun invoke() {
        onEpisodeClick(episode)
    }
}
