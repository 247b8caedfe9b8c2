/*
 * Scans an ARGB frame for dark edge rows and columns to measure embedded bars. detect counts
 * bright pixels per row and column in one pass, then walks inward from each edge while the counts
 * stay within a noise allowance. It rejects results that take more than 60% of either axis.
 * combine merges several readings, keeping the thinnest bar seen on each edge.
 */
package com.telvitor.app.ui.player

import kotlin.math.max

/**
 * Detecção CONSERVADORA de barras embutidas. Uma linha/coluna só vira barra se QUASE TODOS
 * os pixels dela forem escuros, e as barras nunca podem ocupar mais de 60% do quadro.
 */
object LetterboxDetector {

    private const val LUMA_THRESHOLD = 28      // pixel "escuro" (luminância 0..255)
    private const val NOISE_FRACTION = 0.01f   // até 1% da linha pode ser ruído (não é barra)

    fun detect(argb: IntArray, width: Int, height: Int): LetterboxBars? {
        // Needs row-major pixels and at least 16 on each side; the alpha byte is ignored when
        // computing luma.
        if (width < 16 || height < 16 || argb.size < width * height) return null
        val rowLit = IntArray(height)
        val colLit = IntArray(width)
        var anyLit = false
        for (y in 0 until height) {
            val base = y * width
            for (x in 0 until width) {
                val c = argb[base + x]
                val r = (c shr 16) and 0xff
                val g = (c shr 8) and 0xff
                val b = c and 0xff
                val luma = (r * 299 + g * 587 + b * 114) / 1000
                if (luma > LUMA_THRESHOLD) {
                    rowLit[y]++
                    colLit[x]++
                    anyLit = true
                }
            }
        }
        // Quadro todo escuro: nada a medir.
        if (!anyLit) return null

        // A width of 320 allows 3 bright pixels per row; any width below 200 gives an allowance of
        // 1.
        val rowNoise = max(1, (width * NOISE_FRACTION).toInt())
        val colNoise = max(1, (height * NOISE_FRACTION).toInt())

        var top = 0
        while (top < height && rowLit[top] <= rowNoise) top++
        var bottom = 0
        // This loop is bounded by height - top so the two runs never overlap. If every bright row
        // is within the noise allowance, top equals height and the frame is rejected below.
        while (bottom < height - top && rowLit[height - 1 - bottom] <= rowNoise) bottom++
        var left = 0
        while (left < width && colLit[left] <= colNoise) left++
        var right = 0
        while (right < width - left && colLit[width - 1 - right] <= colNoise) right++

        if (top + bottom > height * 0.6f) return null
        if (left + right > width * 0.6f) return null

        return LetterboxBars(
            top = top / height.toFloat(),
            bottom = bottom / height.toFloat(),
            left = left / width.toFloat(),
            right = right / width.toFloat()
        )
    }

    /**
     * Needs at least minCount non-null readings and keeps each edge's minimum, so tops of 0.12,
     * 0.10 and 0.11 give 0.10.
     */
    fun combine(samples: List<LetterboxBars?>, minCount: Int = 3): LetterboxBars? {
        val present = samples.filterNotNull()
        if (present.size < minCount) return null
        return LetterboxBars(
            top = present.minOf { it.top },
            bottom = present.minOf { it.bottom },
            left = present.minOf { it.left },
            right = present.minOf { it.right }
        )
    }
}
