/*
 * Draws a decorative gold curve that spans the full height (vertical) or full width (horizontal)
 * of a thin strip. A cubic Bézier path is built from fractions of the canvas size. The same path
 * is then stroked three times, widest and faintest first, so each thinner and brighter stroke
 * lands on top. Every stroke uses a gradient from fade that is transparent at both ends, which
 * gives the tapered tips.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Divisor decorativo da navegação: uma curva dourada suave em vez de uma
 * linha reta.
 *
 * Implementação nativa via Compose [Canvas]/[Path] + [Brush] (cubic Bézier
 * com dois pontos de controle), sem assets de imagem.
 *
 * Desenho: curva principal (glow largo + miolo fino, dourado) com
 * afinamento nas extremidades via gradiente com alpha 0.
 *
 * Não captura key events: é puramente decorativo, nunca participa do foco.
 */
@Composable
fun GoldenCurveDivider(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFFFFD23F),
    orientation: Orientation = Orientation.Vertical,
) {
    val base = when (orientation) {
        Orientation.Vertical -> modifier
            .fillMaxHeight()
            .width(28.dp)
        Orientation.Horizontal -> modifier
            .fillMaxWidth()
            .height(20.dp)
    }
    Canvas(modifier = base) {
        val w = size.width
        val h = size.height

        val path = Path()
        when (orientation) {
            Orientation.Vertical -> {
                // This is an S-curve that starts and ends at the horizontal center. The control
                // points pull toward 5% and then 95% of the width, so on a 28 dp strip it bends
                // toward 1.4 dp in the upper third and toward 26.6 dp in the lower third.
                path.moveTo(w * 0.5f, 0f)
                path.cubicTo(
                    w * 0.05f, h * 0.33f,
                    w * 0.95f, h * 0.66f,
                    w * 0.5f, h,
                )
            }
            Orientation.Horizontal -> {
                // This is a symmetric sag: both ends sit at 14% of the height and both control
                // points at 83%. The midpoint (t = 0.5) therefore lands at 0.125·0.14·2 +
                // 0.375·0.83·2 ≈ 0.66 of the height, about 13 dp on a 20 dp strip.
                path.moveTo(0f, h * 0.14f)
                path.cubicTo(
                    w * 0.25f, h * 0.83f,
                    w * 0.75f, h * 0.83f,
                    w, h * 0.14f,
                )
            }
        }

        // Glow largo (suave, externo).
        drawPath(
            path = path,
            brush = fade(orientation, color, 0.18f),
            style = Stroke(width = 26.dp.toPx()),
        )
        // Glow médio.
        drawPath(
            path = path,
            brush = fade(orientation, color, 0.35f),
            style = Stroke(width = 14.dp.toPx()),
        )
        // Miolo fino, mais nítido e denso na metade.
        drawPath(
            path = path,
            brush = fade(orientation, color, 0.95f),
            style = Stroke(width = 2.5.dp.toPx()),
        )
    }
}

/** Brush com afinamento nas extremidades (alpha 0) e máximo no centro. */
private fun fade(orientation: Orientation, color: Color, alpha: Float): Brush =
    if (orientation == Orientation.Vertical) {
        // The stops are evenly spaced, so alpha peaks exactly halfway along the same axis the
        // curve runs on.
        Brush.verticalGradient(
            colors = listOf(color.copy(alpha = 0f), color.copy(alpha = alpha), color.copy(alpha = 0f))
        )
    } else {
        Brush.horizontalGradient(
            colors = listOf(color.copy(alpha = 0f), color.copy(alpha = alpha), color.copy(alpha = 0f))
        )
    }
