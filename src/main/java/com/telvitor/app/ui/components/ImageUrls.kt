/*
 * Shrinks the width segment of TMDB image URLs to a requested smaller width, and never enlarges a
 * width or changes an original-sized path.
 */
package com.telvitor.app.ui.components

/**
 * Seleção de tamanho de artwork TMDB.
 *
 * Este helper "reescreve" o segmento de tamanho do caminho TMDB
 * (`image.tmdb.org/t/p/w{N}/...`) para um tamanho menor quando o callsite sabe que a
 * imagem será exibida pequena.
 *
 * Política de segurança: se o tamanho pedido não for numérico, se a URL não tiver o
 * padrão TMDB reconhecido, se usar `original`, ou se já pedir um tamanho menor ou igual,
 * devolve a string original inalterada.
 */
private val TmdbSizeRegex = Regex("""(image\.tmdb\.org/t/p/)(w\d+|original)(/)""")

fun String.withTmdbSize(size: String): String {
    // A non-numeric request such as "original" returns the string unchanged.
    val requested = size.removePrefix("w").toIntOrNull() ?: return this
    // Each match is handled on its own: w780 with "w342" becomes w342, while w185 or original
    // stays as it is.
    return TmdbSizeRegex.replace(this) { match ->
        val current = match.groupValues[2].removePrefix("w").toIntOrNull()
        if (current == null || current <= requested) match.value
        else "${match.groupValues[1]}w$requested${match.groupValues[3]}"
    }
}
