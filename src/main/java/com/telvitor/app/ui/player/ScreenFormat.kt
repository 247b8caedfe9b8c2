/*
 * Pairs each screen format with a stable key, a display label and a Portuguese description, and
 * maps a stored key back to its format.
 */
package com.telvitor.app.ui.player

enum class ScreenFormat(val key: String, val label: String, val description: String) {
    ORIGINAL(
        key = "original",
        label = "Original",
        description = "Mantém a proporção do vídeo, com barras pretas quando necessário."
    ),
    CINEMA(
        key = "cinema",
        label = "Cinema",
        description = "Janela de cinema 2,39:1, com barras pretas maiores em cima e embaixo."
    ),
    FILL(
        key = "fill",
        label = "Preencher Tela",
        description = "Amplia sem distorcer até ocupar a tela; as bordas podem ser cortadas."
    ),
    STRETCH(
        key = "stretch",
        label = "Esticar",
        description = "Ocupa toda a tela; a imagem pode ficar distorcida."
    );

    companion object {
        /**
         * The key must match exactly, case included; null or unknown keys fall back to ORIGINAL,
         * so "cinema" gives CINEMA but "Cinema" gives ORIGINAL.
         */
        fun fromKey(key: String?): ScreenFormat = entries.firstOrNull { it.key == key } ?: ORIGINAL
    }
}
