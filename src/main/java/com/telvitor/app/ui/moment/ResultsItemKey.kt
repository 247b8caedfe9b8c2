/*
 * Turns a per-card key function into a per-index one by reading items at that index.
 */
package com.telvitor.app.ui.moment

private class ResultsItemKey(
    private val key: (MomentCard) -> Any,
    private val items: List<MomentCard>,
) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? = key(items[index])
    }
