/*
 * Binds one card to a details callback, so invoking it calls onMoreInfo.
 */
package com.telvitor.app.ui.moment

import kotlin.Unit

internal class MoreInfoCardAction(private val onMoreInfo: (MomentCard) -> Unit, private val card: MomentCard) : () -> Unit {
    override fun invoke() = onMoreInfo(card)
}
