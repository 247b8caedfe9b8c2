/*
 * Renders one episode card for a given lazy-list index. It works as a composable item lambda that
 * looks the episode up by position and pairs it with the series and any saved playback progress
 * keyed by episode id.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesDetails

private class EpisodeItemContent(
    private val items: List<EpisodeItem>,
    private val details: SeriesDetails,
    private val episodeProgress: Map<String, PlaybackProgress>,
    private val onEpisodeClick: (EpisodeItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, itemIndex: Int) {
        val episode = items[itemIndex]
        // Progress is null for any episode whose id has no entry in episodeProgress.
        EpisodePreviewCard(
            episode = episode,
            series = details.series,
            progress = episodeProgress[episode.id],
            onClick = { onEpisodeClick(episode) },
        )
    }
}
