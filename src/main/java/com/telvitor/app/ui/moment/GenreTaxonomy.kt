/*
 * Maps free text (category names, genre strings, row titles) onto genre families by whole words
 * of the normalized text (lower case, accents stripped), flags adult categories, and gives each
 * mood its family weights and the families that never fit it.
 */
package com.telvitor.app.ui.moment

import java.text.Normalizer

/**
 * Keeps no state of its own: every function reads only its argument and the fixed tables below, so
 * calls can come in any order and from any thread.
 */
object GenreTaxonomy {

    /**
     * Each word is already lower case and without accents, so it compares directly with tokens
     * from normalize. Loose tags still match: "Sci-Fi" splits into "sci" and "fi", and "sci" alone
     * maps to FICCAO.
     */
    private val terms: Map<GenreFamily, Set<String>> = mapOf(
        GenreFamily.SUSPENSE to setOf("suspense", "thriller", "thrillers", "misterio", "mistery", "mystery"),
        GenreFamily.CRIME to setOf("crime", "crimes", "policial", "policiais", "investigacao"),
        GenreFamily.TERROR to setOf("terror", "horror"),
        GenreFamily.ACAO to setOf("acao", "action"),
        GenreFamily.AVENTURA to setOf("aventura", "aventuras", "adventure"),
        GenreFamily.COMEDIA to setOf("comedia", "comedias", "comedy"),
        GenreFamily.DRAMA to setOf("drama", "dramas"),
        GenreFamily.ROMANCE to setOf("romance", "romances", "romantico", "romantica", "romanticos"),
        GenreFamily.FICCAO to setOf("ficcao", "scifi", "sci"),
        GenreFamily.FANTASIA to setOf("fantasia", "fantasy"),
        GenreFamily.ANIMACAO to setOf("animacao", "animacoes", "animation", "anime", "animes", "desenho", "desenhos"),
        GenreFamily.FAMILIA to setOf("familia", "family", "infantil", "infantis", "kids"),
        GenreFamily.DOCUMENTARIO to setOf("documentario", "documentarios", "documentary"),
        GenreFamily.GUERRA to setOf("guerra", "war"),
        GenreFamily.HISTORIA to setOf("historia", "historico", "history"),
        GenreFamily.MUSICA to setOf("musica", "musical", "musicais", "music"),
        GenreFamily.FAROESTE to setOf("faroeste", "western"),
    )

    /** Lower case without accents; null gives "". */
    fun normalize(text: String?): String {
        if (text == null) return ""
        // NFD splits an accented letter into its base letter plus a combining mark, and removing
        // \p{M} drops the marks. For example, "Ação " becomes "Acao " and then "acao". trim
        // removes only outer whitespace, so inner spaces stay for the tokenizer.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase()
            .trim()
    }

    fun familiesIn(text: String?): Set<GenreFamily> {
        // Splitting on any run of characters outside a-z and 0-9 yields whole words. "Sci-Fi &
        // Ação" gives the tokens {sci, fi, acao}, which match FICCAO and ACAO. A longer word such
        // as "actionable" does not match "action".
        val tokens = normalize(text).split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }.toSet()
        // Null, blank or punctuation-only text gives no tokens, so it returns at once with no
        // families.
        if (tokens.isEmpty()) return emptySet()
        // A family is kept when at least one of its words appears among the tokens. The result is
        // the set of those map keys, so a family appears at most once even if several of its words
        // match.
        return terms.filterValues { words -> words.any { it in tokens } }.keys
    }

    /**
     * The result is the union of both sources. A family found in both the category name and the
     * genre still counts once, and two null inputs give an empty set.
     */
    fun familiesOf(categoryName: String?, genre: String?): Set<GenreFamily> =
        familiesIn(categoryName) + familiesIn(genre)

    /**
     * Uses a substring test on the normalized name, not the word test of familiesIn. "Adultos",
     * "Filmes +18 Adulto" and "XXX" are all blocked, including when the text sits inside a longer
     * word.
     */
    fun isBlockedCategory(name: String?): Boolean {
        val n = normalize(name)
        return "adulto" in n || "xxx" in n
    }

    /**
     * The mood's main family weighs 1.0 and related families weigh less; for example, SUSPENSE
     * gives CRIME 0.8 and TERROR 0.4. A family missing from the map has no weight for that mood,
     * and SURPRESA has no weights at all.
     */
    fun moodWeights(mood: MomentMood): Map<GenreFamily, Double> = when (mood) {
        MomentMood.COMEDIA -> mapOf(GenreFamily.COMEDIA to 1.0, GenreFamily.FAMILIA to 0.4, GenreFamily.ANIMACAO to 0.4, GenreFamily.ROMANCE to 0.3)
        MomentMood.SUSPENSE -> mapOf(GenreFamily.SUSPENSE to 1.0, GenreFamily.CRIME to 0.8, GenreFamily.TERROR to 0.4, GenreFamily.ACAO to 0.3)
        MomentMood.EMOCAO -> mapOf(GenreFamily.DRAMA to 1.0, GenreFamily.ROMANCE to 0.9, GenreFamily.MUSICA to 0.3, GenreFamily.FAMILIA to 0.3)
        MomentMood.ACAO -> mapOf(GenreFamily.ACAO to 1.0, GenreFamily.AVENTURA to 0.8, GenreFamily.GUERRA to 0.5, GenreFamily.FICCAO to 0.5, GenreFamily.FAROESTE to 0.4, GenreFamily.CRIME to 0.3)
        MomentMood.REFLEXAO -> mapOf(GenreFamily.DOCUMENTARIO to 1.0, GenreFamily.DRAMA to 0.7, GenreFamily.FICCAO to 0.6, GenreFamily.HISTORIA to 0.6)
        MomentMood.TERROR -> mapOf(GenreFamily.TERROR to 1.0, GenreFamily.SUSPENSE to 0.6)
        MomentMood.FAMILIA -> mapOf(GenreFamily.FAMILIA to 1.0, GenreFamily.ANIMACAO to 0.9, GenreFamily.AVENTURA to 0.5, GenreFamily.COMEDIA to 0.5, GenreFamily.FANTASIA to 0.5)
        MomentMood.SURPRESA -> emptyMap()
    }

    /**
     * Families that clash with a mood, for example TERROR when the mood is COMEDIA or EMOCAO. None
     * of these sets overlaps the same mood's weights. SUSPENSE, ACAO, REFLEXAO and SURPRESA fall
     * to else and exclude nothing.
     */
    fun excludedFamilies(mood: MomentMood): Set<GenreFamily> = when (mood) {
        MomentMood.COMEDIA, MomentMood.EMOCAO -> setOf(GenreFamily.TERROR)
        MomentMood.TERROR -> setOf(GenreFamily.COMEDIA, GenreFamily.FAMILIA, GenreFamily.ANIMACAO)
        MomentMood.FAMILIA -> setOf(GenreFamily.TERROR, GenreFamily.CRIME, GenreFamily.GUERRA)
        else -> emptySet()
    }
}
