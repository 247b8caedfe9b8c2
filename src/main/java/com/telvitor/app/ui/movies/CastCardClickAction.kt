/*
 * Binds one cast member to a click callback so the card can fire it without arguments.
 */
package com.telvitor.app.ui.movies

/** Click action of a cast card: reports its member to [onCastClick]. */
internal class CastCardClickAction(
    private val onCastClick: (CastMemberUi) -> Unit,
    private val member: CastMemberUi,
) : () -> Unit {

    override fun invoke() {
        onCastClick(member)
    }
}
