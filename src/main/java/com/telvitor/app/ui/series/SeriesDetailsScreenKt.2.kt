/*
 * A second, conflicting design of the series details content (SeriesDetailsContent built from
 * SeriesDetailHero, DetailActionsRow, DetailSeasonTabs, DetailEpisodeGrid and more), written against
 * types and fields the domain does not have. The screen itself now stands in SeriesDetailsScreenKt.kt;
 * this part stays out of the build.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.components.LocalRatingControl
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.components.RatingControl
import com.telvitor.app.ui.movies.CastMemberUi
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.theme.TelvitorTheme

/**
 * Builds the scrolling detail page from a Content state. The hero, actions, tags and synopsis are
 * always present. Facts, cast, episodes, similar series, analysis and technical details each add a
 * header item and a body item only when their list is non-empty.
 */
@Composable
private fun SeriesDetailsContent(
    content: SeriesDetailsUiState.Content,
    onWatchClick: (EpisodeItem?, Long?) -> Unit,
    onEpisodeClick: (EpisodeItem, Long) -> Unit,
    onSeasonSelected: (Int) -> Unit,
    onSeeAllEpisodesClick: () -> Unit,
    onSimilarClick: (SeriesItem) -> Unit,
    onToggleDescription: () -> Unit,
    onToggleFavorite: () -> Unit,
    onCastClick: (CastMemberUi) -> Unit,
    onTrailerClick: (String) -> Unit,
    onBack: () -> Unit
) {
    // Items are composed lazily as they scroll into view. Navigation bar padding plus 120 dp of
    // bottom padding keep the last section clear of the screen's bottom edge.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        contentPadding = PaddingValues(bottom = 120.dp)
    ) {
        // 1. Backdrop hero
        item {
            // The hero's trailer action runs onTrailerClick only when trailerKey is non-null, so
            // with no key a tap does nothing.
            SeriesDetailHero(
                series = content.series,
                isLoved = content.personalState.isLoved,
                trailerKey = content.trailerKey,
                onBack = onBack,
                onToggleFavorite = onToggleFavorite,
                onTrailerClick = { content.trailerKey?.let(onTrailerClick) }
            )
        }

        // 2. Ações
        item {
            // The primary action resumes playback. resumeEpisode may be null, and a resume
            // position of zero or less is sent as null. For example, 900 is passed as 900, while 0
            // becomes null, meaning no resume point.
            DetailActionsRow(
                primaryLabel = "▶ ASSISTIR AGORA",
                onPrimaryClick = {
                    onWatchClick(
                        content.resumeEpisode,
                        content.resumePositionSeconds.takeIf { it > 0 }
                    )
                },
                playlistLabel = if (content.isInPlaylist) "NA LISTA" else "LISTA",
                onPlaylistClick = { onToggleFavorite() },
                playlistActive = content.isInPlaylist,
                ratingLabel = content.rating?.let { "$it/10" } ?: "AVALIAR",
                onRatingClick = {}
            )
        }

        // 3. Tags
        item {
            // Tags come directly from the series genres, with no filtering applied here.
            DetailTagsRow(genres = content.series.genres)
        }

        // 4. Sinopse
        item {
            // The synopsis reads its expanded flag from state and reports taps through
            // onToggleDescription, so expanding only takes effect after the caller flips
            // expandedDescription.
            Column(Modifier.fillMaxWidth()) {
                DetailDescription(
                    description = content.series.description,
                    expanded = content.expandedDescription,
                    onToggle = onToggleDescription
                )
            }
        }

        // 5. Fatos / info rápida
        if (content.series.facts.isNotEmpty()) {
            // Each optional section emits its header and body as two separate lazy items, and only
            // when its data exists, so an empty list never leaves a lone header on screen.
            item {
                SectionHeader(title = "Fatos", modifier = Modifier.padding(top = TelvitorDimens.spaceL))
            }
            item {
                // Facts rows are handed to the same quick-info card used for the technical details
                // further down.
                DetailQuickInfoCard(
                    rows = content.series.facts,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                )
            }
        }

        // 6. Elenco
        if (content.cast.isNotEmpty()) {
            // The cast section appears only when the state has at least one cast member, and
            // tapping an actor forwards that CastMemberUi to onCastClick.
            item {
                SectionHeader(title = "Elenco", modifier = Modifier.padding(top = TelvitorDimens.spaceL))
            }
            item {
                CastRow(
                    actors = content.cast,
                    onActorClick = onCastClick,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                )
            }
        }

        // 7. Episódios
        if (content.seasons.isNotEmpty()) {
            item {
                SectionHeader(
                    title = "Episódios",
                    action = "VER TODOS",
                    onActionClick = onSeeAllEpisodesClick,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceL)
                )
            }
            item {
                // Selecting a tab only reports the chosen index through onSeasonSelected. The
                // highlighted tab moves when the caller updates selectedSeasonIndex.
                DetailSeasonTabs(
                    seasons = content.seasons,
                    selectedIndex = content.selectedSeasonIndex,
                    onSelect = onSeasonSelected,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                )
            }
            item {
                // The grid receives every season together with selectedSeasonIndex and the
                // per-episode progress, and the same index drives both the tabs and the grid.
                // Episode taps pass the episode and a position in seconds through to
                // onEpisodeClick unchanged.
                DetailEpisodeGrid(
                    seasons = content.seasons,
                    selectedSeasonIndex = content.selectedSeasonIndex,
                    episodeProgress = content.episodeProgress,
                    onEpisodeClick = { episode, positionSeconds ->
                        onEpisodeClick(episode, positionSeconds)
                    },
                    modifier = Modifier.padding(top = TelvitorDimens.spaceM)
                )
            }
        }

        // 8. Você também pode querer ver
        if (content.similarSeries.isNotEmpty()) {
            item {
                SectionHeader(
                    title = "Você também pode querer ver",
                    modifier = Modifier.padding(top = TelvitorDimens.spaceL)
                )
            }
            item {
                // At most six similar series are shown. A list of five, as in the preview, is
                // shown whole, while a list of ten is cut to its first six.
                DetailSimilarRow(
                    items = content.similarSeries.take(6),
                    onClick = onSimilarClick,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                )
            }
        }

        // 9. Análise
        if (content.series.analysis.isNotEmpty()) {
            item {
                SectionHeader(title = "Análise", modifier = Modifier.padding(top = TelvitorDimens.spaceL))
            }
            item {
                // The analysis list gets a horizontal spaceL inset here, matching the inset
                // SectionHeader applies to its own row.
                DetailAnalysisList(
                    items = content.series.analysis,
                    modifier = Modifier
                        .padding(horizontal = TelvitorDimens.spaceL)
                        .padding(top = TelvitorDimens.spaceS)
                )
            }
        }

        // 10. Ficha técnica
        if (content.series.technicalDetails.isNotEmpty()) {
            item {
                SectionHeader(title = "Ficha técnica", modifier = Modifier.padding(top = TelvitorDimens.spaceL))
            }
            item {
                // The technical details reuse the quick-info card with the same top spacing as the
                // facts section, so both tables look alike.
                DetailQuickInfoCard(
                    rows = content.series.technicalDetails,
                    modifier = Modifier.padding(top = TelvitorDimens.spaceS)
                )
            }
        }
    }
}

/**
 * Draws a section title that takes all free width through weight(1f), followed by an optional
 * tappable action label at the end of the row. The caller's modifier is applied first, then full
 * width and a horizontal spaceL inset.
 */
@Composable
private fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    action: String? = null,
    onActionClick: () -> Unit = {}
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TelvitorDimens.spaceL),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.headlineMedium,
            color = TelvitorColors.textPrimary,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Start,
            modifier = Modifier.weight(1f)
        )
        // With a null action only the title is drawn, and onActionClick is never attached to
        // anything.
        action?.let {
            // Clipping comes before clickable so the press feedback stays inside the rounded chip
            // shape. The padding comes after clickable, so the tap target includes the 8 by 4 dp
            // padding around the text.
            Text(
                text = it,
                style = MaterialTheme.typography.labelSmall,
                color = TelvitorColors.primary,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(TelvitorDimens.chipRadius))
                    .clickable(onClick = onActionClick)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
        }
    }
}

/**
 * Design-time preview that renders the content state with fixed sample data inside the app theme.
 */
@Preview(backgroundColor = 0xFF060913, showBackground = true)
@Composable
private fun PreviewSeriesDetails() {
    TelvitorTheme {
        // The sample state exercises several derived values. A rating of 9 makes the rating label
        // "9/10", and a resumePositionSeconds of 900 passes the greater-than-zero check. The five
        // similar series stay under the cap of six. onRate and onCastClick are left out, so their
        // no-op defaults are used.
        SeriesDetailsScreen(
            state = SeriesDetailsUiState.Content(
                series = PreviewFixtures.sampleSeries,
                isInPlaylist = false,
                rating = 9,
                expandedDescription = false,
                selectedSeasonIndex = 1,
                seasons = listOf(
                    SeriesSeason(
                        seasonNumber = 1,
                        episodes = listOf(
                            EpisodeItem(
                                id = "s1e1",
                                title = "Chapter 6: The Gathering Storm",
                                description = "After his time with Moff Gideon...",
                                thumbnailLabel = "S01E01",
                                durationLabel = "59 min",
                                progressLabel = "12 MIN",
                                progressFraction = 0.2f
                            ),
                            EpisodeItem(
                                id = "s1e2",
                                title = "Chapter 7: The Passenger",
                                description = "A group of bounty hunters...",
                                thumbnailLabel = "S01E02",
                                durationLabel = "55 min",
                                progressLabel = "58 MIN",
                                progressFraction = 0.92f
                            ),
                            EpisodeItem(
                                id = "s1e3",
                                title = "Chapter 8: Redemption",
                                description = "After the events on Trask...",
                                thumbnailLabel = "S01E03",
                                durationLabel = "48 min",
                                progressLabel = "NOVO",
                                progressFraction = 0f
                            )
                        )
                    ),
                    SeriesSeason(
                        seasonNumber = 2,
                        episodes = listOf(
                            EpisodeItem(
                                id = "s2e1",
                                title = "Chapter 9: Redemption",
                                description = "After the events on Trask...",
                                thumbnailLabel = "S02E01",
                                durationLabel = "52 min",
                                progressLabel = "NOVO",
                                progressFraction = 0f
                            ),
                            EpisodeItem(
                                id = "s2e2",
                                title = "Chapter 10: The Believer",
                                description = "After the Rescue of Ahsoka Tano...",
                                thumbnailLabel = "S02E02",
                                durationLabel = "49 min",
                                progressLabel = "NOVO",
                                progressFraction = 0f
                            )
                        )
                    )
                ),
                cast = listOf(
                    ActorItem("Pedro Pascal", "Din Djarin"),
                    ActorItem("Katee Sackhoff", "Bo-Katan Kryze"),
                    ActorItem("Mando", "Ahsoka Tano")
                ),
                similarSeries = listOf(
                    SeriesItem(
                        title = "The Bad Batch",
                        subtitle = "Elite clones, but with personalities. The crew of Hunter, Wrecker, Tech, Omega, and Crosshair navigates the underworld.",
                        tag = "SÉRIE",
                        imageLabel = "BB"
                    ),
                    SeriesItem(
                        title = "Andor",
                        subtitle = "Rebel spy Cassian Andor navigates the increasingly dangerous web of Imperial oppression.",
                        tag = "SÉRIE",
                        imageLabel = "AN"
                    ),
                    SeriesItem(
                        title = "Star Wars: The Clone Wars",
                        subtitle = "The conflict between the evil Separatists and the Republic is in its final, deadly stage.",
                        tag = "SÉRIE",
                        imageLabel = "CW"
                    ),
                    SeriesItem(
                        title = "Rebels",
                        subtitle = "A band of rebels operating in the dark days between the rise of the Empire and the Battle of Yavin.",
                        tag = "SÉRIE",
                        imageLabel = "RB"
                    ),
                    SeriesItem(
                        title = "Star Wars Rebels 2",
                        subtitle = "A group of rebels...",
                        tag = "Ação",
                        imageLabel = "R2"
                    )
                ),
                personalState = PersonalState(currentEpisode = 4, watchedEpisodes = 24, totalEpisodes = 24),
                isLoved = true,
                resumeEpisode = EpisodeItem(
                    id = "s2e6",
                    title = "Chapter 14: The Jedi",
                    description = "Din Djarin and Grogu travel...",
                    thumbnailLabel = "S02E06",
                    durationLabel = "40 min",
                    progressLabel = "15 MIN",
                    progressFraction = 0.37f
                ),
                resumePositionSeconds = 900
            ),
            onWatchClick = { _, _ -> },
            onEpisodeClick = { _, _ -> },
            onSeasonSelected = {},
            onSeeAllEpisodesClick = {},
            onSimilarClick = {},
            onToggleDescription = {},
            onToggleFavorite = {},
            onRetry = {},
            onBack = {},
            onTrailerClick = {}
        )
    }
}
