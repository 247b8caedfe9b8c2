/*
 * Deduplicates title lists whose entries differ only by a trailing, case-insensitive "[LEG]"
 * marker. Both dedupe functions take accessor lambdas, so they work on any item type, and both
 * group items by normalizeSearchText(stripLegSuffix(title)).
 */
package com.telvitor.app.domain

/**
 * Regras compartilhadas para agrupar variantes de título (ex.: "Filme" e "Filme [LEG]").
 */

private val LEG_SUFFIX_REGEX = Regex("""\s*\[\s*LEG\s*]\s*$""", RegexOption.IGNORE_CASE)

/** Remove o sufixo `[LEG]` (ex.: `Filme [LEG]` → `Filme`). */
fun stripLegSuffix(title: String): String =
    title.replace(LEG_SUFFIX_REGEX, "").trim()

/**
 * Matches only at the end of the title, so "[LEG] Filme" returns false.
 */
fun hasLegSuffix(title: String): Boolean = LEG_SUFFIX_REGEX.containsMatchIn(title)

/**
 * Agrupa itens cujo título, após [stripLegSuffix] + [normalizeSearchText], coincide.
 * Mantém o registro sem sufixo quando o catálogo trouxer os dois (sem `[LEG]` tem prioridade);
 * nos demais casos fica o primeiro registro.
 */
fun <T> dedupeLegVariants(items: List<T>, titleOf: (T) -> String): List<T> {
    // Insertion order is kept, so a group stays where its first item appeared even when a later
    // unsuffixed item replaces it.
    val keep = LinkedHashMap<String, T>()
    for (item in items) {
        val title = titleOf(item)
        val key = normalizeSearchText(stripLegSuffix(title))
        val current = keep[key]
        if (current == null) {
            keep[key] = item
        } else if (hasLegSuffix(titleOf(current)) && !hasLegSuffix(title)) {
            keep[key] = item
        }
    }
    return keep.values.toList()
}

/**
 * Remove duplicatas dentro de uma mesma lista mantendo a primeira ocorrência:
 * - [keyOf] repetida;
 * - [posterOf] repetido para o mesmo título normalizado;
 * - variante `[LEG]` de um título que já aparece sem sufixo na mesma lista.
 *
 * [appliesTo] permite restringir o dedupe de título e cartaz a parte dos itens;
 * a checagem de [keyOf] vale para todos.
 */
fun <T> dedupeRowDuplicates(
    items: List<T>,
    titleOf: (T) -> String,
    posterOf: (T) -> String?,
    keyOf: (T) -> Any?,
    appliesTo: (T) -> Boolean = { true }
): List<T> {
    // Lists of zero or one item are returned as the same instance.
    if (items.size < 2) return items

    // Filled in a first pass, so a [LEG] item is dropped even when its unsuffixed twin comes
    // later.
    val titlesPresentWithoutSuffix = HashSet<String>()
    for (item in items) {
        if (!appliesTo(item)) continue
        val title = titleOf(item)
        if (!hasLegSuffix(title)) {
            titlesPresentWithoutSuffix.add(normalizeSearchText(stripLegSuffix(title)))
        }
    }

    val seenKeys = HashSet<Any?>()
    val seenPosters = HashSet<String>()
    val result = ArrayList<T>(items.size)

    for (item in items) {
        // The key check runs before appliesTo, so a repeated key is dropped for every item,
        // including a repeated null key.
        if (!seenKeys.add(keyOf(item))) continue
        if (!appliesTo(item)) {
            result.add(item)
            continue
        }
        val title = titleOf(item)
        val normalized = normalizeSearchText(stripLegSuffix(title))

        if (hasLegSuffix(title) && normalized in titlesPresentWithoutSuffix) continue

        val poster = posterOf(item)?.trim().orEmpty()
        // The NUL separator keeps different title and poster pairs from colliding; blank posters
        // skip this check.
        if (poster.isNotEmpty() && !seenPosters.add("$normalized\u0000$poster")) continue

        result.add(item)
    }

    return result
}
