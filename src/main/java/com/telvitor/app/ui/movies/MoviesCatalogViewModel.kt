package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieCategory

private const val TAG = "MoviesCatalogVM"

/** Tamanho da página de filmes por chamada; o catálogo carrega em lotes (scroll infinito). */
const val CATALOG_PAGE_SIZE = 15

/** Cortes de nota mínima da barra lateral (Todas ... 1). */
val CATALOG_RATING_TIERS: List<RatingTier> = listOf(
    RatingTier("Todas", null),
    RatingTier("10", 10.0),
    RatingTier("9.0+", 9.0),
    RatingTier("8.0+", 8.0),
    RatingTier("7.0+", 7.0),
    RatingTier("6.0+", 6.0),
    RatingTier("5.0+", 5.0),
    RatingTier("4.0+", 4.0),
    RatingTier("3.0+", 3.0),
    RatingTier("2.0+", 2.0),
    RatingTier("1.0+", 1.0),
)

/** Sidebar = pseudo-categoria "Todos" + categorias recebidas. */
fun buildCatalogSidebar(categories: List<MovieCategory>): List<MovieCategory> =
    listOf(MovieCategory("__todos__", "Todos")) + categories

/** Há mais filmes para carregar quando o total ainda não foi alcançado. */
fun catalogHasMore(loaded: Int, total: Int): Boolean = loaded < total

/**
 * Decide se deve buscar a próxima página do catálogo (scroll infinito). Dispara quando foi
 * renderizado até alguns itens do fim da lista já carregada e ainda há mais itens para trazer.
 */
fun shouldLoadMoreCatalog(
    lastVisibleIndex: Int,
    loadedCount: Int,
    hasMore: Boolean,
    threshold: Int = 4,
): Boolean = hasMore && lastVisibleIndex >= loadedCount - threshold
