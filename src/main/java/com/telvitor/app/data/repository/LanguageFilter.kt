/*
 * Pairs each language filter with a numeric code and the label shown.
 */
package com.telvitor.app.data.repository

/**
 * Filtro de idioma dos filmes, com o código numérico e o rótulo exibido.
 */
enum class LanguageFilter(val code: Int, val label: String) {
    TODOS(0, "Todos"),
    LEGENDADOS(1, "Legendados"),
    DUBLADOS(2, "Dublados"),
}
