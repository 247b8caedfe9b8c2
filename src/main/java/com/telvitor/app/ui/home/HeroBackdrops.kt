package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.SeriesDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Busca em paralelo o backdrop do TMDB de cada item do carrossel da Home; itens sem
// backdrop ficam de fora do mapa.
internal suspend fun CoroutineScope.loadTmdbBackdrops(
    carousel: List<HomeFeaturedItem>,
    movieDetails: Map<Int, MovieDetails>,
    tmdb: TmdbRepository,
    seriesDetails: Map<Int, SeriesDetails>,
): Map<String, String> = carousel.map { item ->
    async { loadHeroBackdrop(item, movieDetails, tmdb, seriesDetails) }
}.awaitAll().filterNotNull().toMap()
