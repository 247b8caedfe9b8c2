/*
 * Binds one favorite to a click callback, so invoking it calls onClick with that favorite.
 */
package com.telvitor.app.ui.mylist

import com.telvitor.app.domain.Favorite

internal class FavoriteClickAction(
    private val onClick: (Favorite) -> Unit,
    private val favorite: Favorite,
) : () -> Unit {
    override fun invoke() {
        onClick(favorite)
    }
}
