/*
 * Gives every index of items the same null content type.
 */
package com.telvitor.app.ui.home

class ContinueWatchingContentType(internal val items: List<*>) : (Int) -> Any? {
    // Sem tipo de conteúdo: o item é apenas lido e o resultado é sempre nulo.
    override fun invoke(index: Int): Any? {
        // An index outside the list still throws here.
        items[index]
        return null
    }
}
