/*
 * Returns null for every MomentCard passed in, whatever its contents.
 */
package com.telvitor.app.ui.moment

// Default content type for the results list: no item has one.
internal class ResultsItemNullContentType :
    Function1<MomentCard, Nothing?> {
    override fun invoke(card: MomentCard): Nothing? = null
}
