/*
 * Turns a per-card content-type function into a per-index one; an index outside items throws.
 */
package com.telvitor.app.ui.moment

private class ResultsItemContentType(
    private val contentType: (MomentCard) -> Any?,
    private val items: List<MomentCard>,
) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? = contentType(items[index])
    }
