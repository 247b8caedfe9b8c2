/*
 * Decides whether a candidate, a category name, a genre or an age rating may appear in the family
 * mode. Candidate checks and name checks follow the same order: blocked category first, then any
 * unsafe family, then anime without Família, then a required positive sign. A name can also pass
 * through a kids brand. Genre checks only reject families from one of two fixed sets. Rating
 * checks accept an empty rating and block unknown ones. GenreTaxonomy does all normalizing and
 * family lookup, and the only state here is fixed sets.
 */
package com.telvitor.app.ui.moment

/**
 * Guard-rail CONSERVADOR DE SEGURANÇA pra "Em família": bloqueia famílias de gênero
 * impróprias enquanto APROVA EXPLICITAMENTE família/animação.
 *
 * DOIS modos, conforme o que se sabe do filme:
 *  - Com gêneros ([isFamilySafe], [genreAllowed]): bloqueia Terror/Crime/Guerra/
 *    Suspense/Ação/Romance.
 *  - Só com o NOME da categoria ([isSafeCategoryName]): bloqueia as mesmas famílias e
 *    exige um sinal POSITIVO de família (Família/Animação/marca kids).
 *
 *  Usa o classificador de gênero ([GenreTaxonomy]).
 */
object FamilySafety {

    // Famílias explícitas bloqueadas.
    private val unsafeFamilies = setOf(
        GenreFamily.TERROR, GenreFamily.CRIME, GenreFamily.GUERRA,
        GenreFamily.SUSPENSE, GenreFamily.ROMANCE, GenreFamily.ACAO,
    )

    // Marcas kids inequívocas, comparadas por palavra inteira do nome normalizado.
    // Nomes com "plus"/"+" nunca contam como marca kids.
    private val kidsBrandWords = setOf(
        "disney", "pixar", "dreamworks", "nickelodeon", "gloob",
        "discoverykids", "cartoonnetwork", "peppa", "bita", "luccas",
    )

    /**
     * Phrases are matched as plain substrings of the normalized name, not as tokens. This lets
     * multi-word brands match, but it also matches any longer word that contains a phrase.
     */
    private val kidsBrandPhrases = listOf(
        "discovery kids", "cartoon network", "turma da monica",
        "mundo bita", "galinha pintadinha", "palavra cantada", "bluey",
    )

    /**
     * Families are read from both the category name and the genre. The unsafe-family check runs
     * before the positive check, so a candidate tagged both Animação and Terror is rejected.
     */
    fun isFamilySafe(c: MomentCandidate): Boolean {
        // 1) Categoria bloqueada ou família de gênero imprópria => fora.
        if (GenreTaxonomy.isBlockedCategory(c.categoryName)) return false
        val fams = GenreTaxonomy.familiesOf(c.categoryName, c.genre)
        if (fams.any { it in unsafeFamilies }) return false
        // 2) Anime só passa se também for marcado como Família.
        if (("anime" in GenreTaxonomy.normalize(c.categoryName) ||
            "anime" in GenreTaxonomy.normalize(c.genre)) && GenreFamily.FAMILIA !in fams) return false
        // 3) Exige sinal positivo de Família ou Animação.
        return GenreFamily.FAMILIA in fams || GenreFamily.ANIMACAO in fams
    }

    /**
     * Leitura do NOME da categoria: bloqueia categorias/famílias impróprias e anime sem
     * Família; aprova Família, Animação ou marca kids reconhecida.
     */
    fun isSafeCategoryName(raw: String?): Boolean {
        // A null or blank name never passes, because it can give no positive sign.
        if (raw.isNullOrBlank()) return false
        if (GenreTaxonomy.isBlockedCategory(raw)) return false
        // Unlike isFamilySafe, families here come from the name alone.
        val fams = GenreTaxonomy.familiesIn(raw)
        if (fams.any { it in unsafeFamilies }) return false
        if ("anime" in GenreTaxonomy.normalize(raw) && GenreFamily.FAMILIA !in fams) return false
        // The kids-brand test comes last, so a brand name that maps to an unsafe family, or to
        // anime without Família, has already been rejected.
        return GenreFamily.FAMILIA in fams || GenreFamily.ANIMACAO in fams || isKidsBrandName(raw)
    }

    private fun isKidsBrandName(raw: String): Boolean {
        val n = GenreTaxonomy.normalize(raw)
        // This check runs before the brand lookup, so a name normalizing to 'disney plus' returns
        // false even though it contains a brand word.
        if ("plus" in n || "+" in n) return false
        // Splitting on runs of characters outside a-z and 0-9 makes brand words match whole tokens
        // only. For example, 'disney junior' matches, but 'disneyland' does not.
        val tokens = n.split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }
        if (tokens.isNotEmpty() && tokens.any { it in kidsBrandWords }) return true
        return kidsBrandPhrases.any { it in n }
    }

    /** Aceita o gênero se nenhuma de suas famílias for imprópria.
     *  Bloqueia Terror/Crime/Guerra/Suspense/Ação/Romance. */
    fun genreAllowed(genre: String?): Boolean =
        GenreTaxonomy.familiesIn(genre).none { it in unsafeFamilies }

    /** Para categorias já aprovadas: só BLOQUEIA Terror/Crime/Guerra/Suspense, então um
     *  gênero claramente adulto NÃO sobrevive numa categoria de kids. */
    private val hardUnsafeFamilies = setOf(
        GenreFamily.TERROR, GenreFamily.CRIME, GenreFamily.GUERRA, GenreFamily.SUSPENSE,
    )

    /**
     * This is looser than genreAllowed: Ação and Romance pass here, while Terror, Crime, Guerra
     * and Suspense still fail.
     */
    fun genreAllowedInApprovedCategory(genre: String?): Boolean =
        GenreTaxonomy.familiesIn(genre).none { it in hardUnsafeFamilies }

    /**
     * Bloqueia classificações EXPLÍCITAS acima de +12. Aceita os sistemas mais comuns:
     * br (L/10/12/14/16/18), numéricos (0/6/12/16/18) e MPA/TV.
     * Classificação vazia passa; valores sem numeral desconhecidos são bloqueados.
     */
    fun ageRatingAllowed(raw: String?): Boolean {
        // Trimming and lowercasing first sends ' PG-13 ' and 'pg-13' to the same branch.
        val r = raw?.trim()?.lowercase() ?: ""
        if (r.isEmpty()) return true            // sem classificação -> permitido
        // extrai o(s) numeral(is) da string
        val nums = r.filter { it.isDigit() }
        // TV ratings skip the digit branch, so 'tv-y7' reaches the accepted list while 'tv-14'
        // falls through to the blocking else.
        return when {
            // acima de +12 = bloqueia
            r.startsWith("pg-13") || r.startsWith("pg13") -> false   // 13+ cai fora de +12
            // All digits are joined into one number, so '10/12' reads as 1012 and is blocked. A
            // digit run too long for an Int becomes 99 and is blocked too. '12 anos' passes.
            nums.isNotEmpty() && !r.startsWith("tv") -> {
                // escala numérica: aceita só idades até 12
                val age = nums.toIntOrNull() ?: 99
                age <= 12
            }
            // sem numeral: só estas convenções são aceitas (aprovação positiva, senão bloqueia)
            r == "g" || r == "pg" || r == "l"        // BR Livre / MPAA G / PG (PG13 já caiu no .startsWith acima)
                || r.startsWith("livre")             // BR "Livre"/"Livre de censura"
                || r.startsWith("tv-y")              // TV-Y, TV-Y7
                || r == "tv-g" || r == "tv-pg" -> true
            else -> false   // desconhecido/exótico ("tp", …) -> bloqueia (fail-closed)
        }
    }
}
