/*
 * Renders one episode card for a given lazy-list index. An item lambda calls it with the index; it
 * looks the episode up by position and pairs it with the series and any saved playback progress
 * keyed by episode id.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesDetails

internal class EpisodeItemContent(
    private val items: List<EpisodeItem>,
    private val details: SeriesDetails,
    private val episodeProgress: Map<Int, PlaybackProgress>,
    private val onEpisodeClick: (EpisodeItem) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, itemIndex: Int) {
        val episode = items[itemIndex]
        // Progress is null for any episode whose id has no entry in episodeProgress.
        EpisodePreviewCard(
            episode = episode,
            series = details.series,
            progress = episodeProgress[episode.id],
            onClick = remember(onEpisodeClick, episode) { EpisodeClickAction(onEpisodeClick, episode) },
        )
    }
}
