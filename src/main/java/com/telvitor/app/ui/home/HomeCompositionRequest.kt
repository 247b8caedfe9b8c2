/*
 * Serializes a profile's taste and the Home's generic rows into one JSON string with a shared Gson
 * instance. tasteJson reads the ProfileTaste fields, keeps only positive affinities, sorts the
 * declared ids so equal sets always give identical output, and flattens each row into four fields.
 */
package com.telvitor.app.ui.home

import com.google.gson.Gson
import com.telvitor.app.ui.moment.GenreFamily
import com.telvitor.app.ui.moment.ProfileTaste

/**
 * Payload da composição da Home: contagem de sinais, afinidades LONGA e RECENTE por
 * família, modo família, presença de âncora, "no_inherit", identificadores já
 * declarados (ordenados) e as prateleiras GENÉRICAS (id, título, tipo e famílias).
 */
object HomeCompositionRequest {
    private val gson = Gson()

    /**
     * Affinities pass through vec, which truncates instead of rounding: 0.98765 times 1000 is
     * 987.65, toLong gives 987, so the result is 0.987 rather than 0.988.
     */
    fun tasteJson(
        taste: ProfileTaste,
        familyMode: Boolean,
        rows: List<GenericRowInfo>,
        noInherit: Boolean = false,
        declared: Set<String> = emptySet(),
    ): String {
        // Só famílias com afinidade positiva, truncadas em 3 casas decimais.
        fun vec(m: Map<GenreFamily, Double>): Map<String, Double> =
            m.filterValues { it > 0.0 }.entries.associate { it.key.name to ((it.value * 1000).toLong() / 1000.0) }
        val payload = mapOf(
            "signals" to taste.signalCount,
            "long" to vec(taste.familyAffinity),
            "recent" to vec(taste.recentAffinity),
            "family_mode" to familyMode,
            "has_anchor" to (taste.anchor != null),
            "no_inherit" to noInherit,
            "declared" to declared.sorted(),
            "generic_rows" to rows.map {
                mapOf("id" to it.id, "title" to it.title, "kind" to it.kind, "families" to it.families)
            },
        )
        return gson.toJson(payload)
    }
}
