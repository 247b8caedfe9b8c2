package com.telvitor.app.ui.player

import java.util.Locale

object CinemaPlanner {

    data class Plan(val resize: ResizeKind, val note: String)

    // Sem dados suficientes sobre o enquadramento
    const val NO_INFO_NOTE =
        "Sem informação suficiente sobre o enquadramento: usando a proporção original."

    private const val FIT_NOTE = "Proporção original preservada."

    // Fração mínima de barras verticais para serem consideradas significativas.
    private const val MIN_BAR = 0.04f

    // Tolerância para barras laterais.
    private const val SIDE_TOLERANCE = 0.02f

    // Decide entre manter a proporção original (FIT) ou ampliar (ZOOM):
    // - se as barras embutidas escondem uma imagem que preenche a tela, o zoom corta as barras;
    // - caso contrário, mantém o vídeo como está.
    fun plan(
        contentAspect: Float?,
        screenAspect: Float,
        bars: LetterboxBars?,
    ): Plan {
        if (contentAspect == null || contentAspect <= 0f || screenAspect <= 0f || bars == null) {
            return Plan(ResizeKind.FIT, NO_INFO_NOTE)
        }
        val remaining = 1f - bars.vertical
        val remainingHoriz = 1f - bars.horizontal
        if (remaining <= 0.2f || remainingHoriz <= 0.2f) {
            return Plan(ResizeKind.FIT, NO_INFO_NOTE)
        }
        val hasVerticalBars = bars.vertical >= MIN_BAR
        val hasSidePillars = !(bars.horizontal <= SIDE_TOLERANCE)
        if (!hasVerticalBars || hasSidePillars) {
            return Plan(ResizeKind.FIT, FIT_NOTE)
        }
        val imageRatio = contentAspect * remainingHoriz / remaining
        return if (contentAspect < screenAspect * (1f - SIDE_TOLERANCE) &&
            imageRatio >= screenAspect * (1f - SIDE_TOLERANCE)
        ) {
            Plan(
                ResizeKind.ZOOM,
                "Barras pretas embutidas no vídeo removidas (imagem ${imageRatio.format()}).",
            )
        } else {
            // o conteúdo já traz as barras do próprio formato: mantém como está
            Plan(ResizeKind.FIT, "O filme já traz as barras do formato ${imageRatio.format()}: mantido como está.")
        }
    }

    private fun Float.format(): String = "%.2f".format(Locale("", ""), this)
}
