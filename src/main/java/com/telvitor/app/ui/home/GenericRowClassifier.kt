/*
 * Sorts raw Home rows into four kinds, "trend", "provider", "genre" or "other", from a row id and
 * its title. kindOf tries the checks in a fixed order and returns the first that matches, so a row
 * that is both a trend and a provider counts as "trend". containsToken matches provider markers
 * against the normalized title. describe bundles the kind with a trimmed title and a few family
 * names into a GenericRowInfo.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.ui.moment.GenreTaxonomy

/**
 * Classifica linhas cruas da Home em categorias de HUB:
 *  - "trend": TMDB trending, top 10, lançamentos, populares genéricos
 *  - "provider": rótulos de provider (Netflix, HBO, etc.)
 *  - "genre": tem gênero reconhecível no título (vira seção nomeada)
 *  - "other": não classificado
 *
 * Token-based — sem regex.
 */
object GenericRowClassifier {

    /**
     * Ids that are always classed as trend, whatever the title says.
     */
    private val trendIds = setOf(
        FILMES_LANCAMENTOS_SPEC.categoryId,
        CINEMA_SPEC.categoryId,
        TOP10_ROW_ID,
        TOP10_SERIES_ROW_ID,
        SERIES_LANCAMENTOS_ROW_ID,
        TMDB_EM_ALTA_ROW_ID,
    ) + TMDB_BELOW_TOP10_ROW_IDS

    private val providerIds: Set<String>
        get() = CURATED_SERIES_CATEGORY_IDS

    /** Substrings genéricas de providers usados no classificador. */
    private val providerMarkers = listOf(
        "netflix", "hbo", "max", "prime", "disney", "apple", "paramount",
        "globoplay", "star+", "amazon",
    )

    fun kindOf(id: String, title: String): String {
        val normalized = GenreTaxonomy.normalize(title)
        // Trend is checked first and wins over provider and genre, both by id and by fixed phrases
        // in the normalized title.
        if (id in trendIds ||
            "top 10" in normalized ||
            "em alta" in normalized ||
            "lancamento" in normalized ||
            "populares" in normalized ||
            "melhores" in normalized) {
            return "trend"
        }
        if (id in providerIds) return "provider"
        if (providerMarkers.any { containsToken(normalized, it) }) return "provider"
        // The genre families are looked up from the raw title, not the normalized one.
        val families = GenreTaxonomy.familiesIn(title)
        if (families.isNotEmpty()) return "genre"
        return "other"
    }

    /**
     * Trims the title to 80 characters and keeps at most 4 family names; kindOf runs on the full,
     * untrimmed title.
     */
    fun describe(id: String, title: String): GenericRowInfo = GenericRowInfo(
        id = id,
        title = title.take(80),
        kind = kindOf(id, title),
        families = GenreTaxonomy.familiesIn(title).map { it.name }.take(4),
    )

    /**
     * Splits on space, '+', '-', ':' and '/', and compares each piece to the needle with '+'
     * removed, so "star+" matches the piece "star". Short markers such as "max" only match a whole
     * piece, so "maximo" does not; markers of 5 or more characters also match as substrings.
     */
    private fun containsToken(haystack: String, needle: String): Boolean {
        val tokens = haystack.split(' ', '+', '-', ':', '/')
        for (t in tokens) {
            if (t == needle.trim('+')) return true
        }
        // Fallback substring para marcadores compostos (ex.: "star+").
        return haystack.contains(needle) && needle.length >= 5
    }
}
