/*
 * Adds the per-edge fractions into per-axis totals and turns them into a Portuguese status line.
 */
package com.telvitor.app.ui.player

/**
 * Barras embutidas (letterbox / pillarbox) lidas DO PRÓPRIO VÍDEO,
 * como fração do quadro em cada borda (0..1). Não é a moldura preta do PLAYER.
 */
data class LetterboxBars(
    val top: Float,
    val bottom: Float,
    val left: Float,
    val right: Float
) {
    val vertical: Float get() = top + bottom
    val horizontal: Float get() = left + right

    fun describe(): String {
        fun pct(f: Float) = "${Math.round(f * 100f)}%"
        // If both sums are under 0.02 the line reads as none; otherwise each sum is rounded to a
        // percent, so 0.126 shows as 13%.
        return if (vertical < 0.02f && horizontal < 0.02f) {
            "Barras embutidas: nenhuma"
        } else {
            "Barras embutidas: ${pct(vertical)} em cima/embaixo, ${pct(horizontal)} nas laterais"
        }
    }
}
