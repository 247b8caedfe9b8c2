/*
 * The constants take ordinals 0, 1 and 2 in their declared order.
 */
package com.telvitor.app.ui.search

/** Abas de filtro da busca. */
enum class SearchTab {
  TODOS,
  FILMES,
  SERIES
}
