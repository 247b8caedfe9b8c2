/*
 * Binds one card to a play callback, so invoking it calls onPlay.
 */
package com.telvitor.app.ui.moment

import kotlin.Unit

internal class PlayCardAction(private val onPlay: (MomentCard) -> Unit, private val card: MomentCard) : () -> Unit {
    override fun invoke() = onPlay(card)
}
