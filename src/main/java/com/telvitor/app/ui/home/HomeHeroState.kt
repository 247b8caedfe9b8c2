/*
 * Models the Home hero carousel as one of three states; only Ready carries the items and the
 * selected position.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.domain.HomeFeaturedItem

// Estado do hero (carrossel) da Home: carregando, pronto com os itens e o índice
// atual, ou indisponível.
sealed class HomeHeroState {
    data object Loading : HomeHeroState()
    data class Ready(val items: List<HomeFeaturedItem>, val currentIndex: Int) : HomeHeroState()
    data object Unavailable : HomeHeroState()
}
