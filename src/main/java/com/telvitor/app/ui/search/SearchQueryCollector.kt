/*
 * Passes each emitted query to the view model's performSearch, one call per emission.
 */
package com.telvitor.app.ui.search

/** Collector que dispara a busca para cada consulta emitida. */
internal class SearchQueryCollector(
    private val model: SearchViewModel,
) : kotlinx.coroutines.flow.FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.performSearch(value)
    }
}
