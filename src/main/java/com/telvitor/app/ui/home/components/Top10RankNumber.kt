/*
 * Renders a ranking number as large, extra-bold, centered text that reads as an outlined numeral,
 * by stacking two Text layers built from one shared style inside a Box; the Box takes the caller's
 * modifier, so size and placement come from the caller.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvitor.app.ui.theme.TelvitorColors

private val Top10NumberSize: TextUnit = 84.sp
private val Top10StrokeWidth: Dp = 2.dp

@Composable
fun Top10RankNumber(
    rank: Int,
    modifier: Modifier = Modifier,
) {
    // Stroke takes its width in pixels, so the 2 dp width is converted with the current density;
    // at density 3 it becomes 6 px, keeping the outline the same visual thickness on every screen.
    val strokeWidthPx = with(LocalDensity.current) {
        Top10StrokeWidth.toPx()
    }

    val baseStyle = TextStyle(
        fontSize = Top10NumberSize,
        fontWeight = FontWeight.ExtraBold,
        textAlign = TextAlign.Center,
    )

    // Número preenchido com a cor de fundo e, por cima, o mesmo número só com contorno.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = rank.toString(),
            style = baseStyle.copy(color = TelvitorColors.backgroundPrimary),
        )
        // Drawn after the filled copy, so the 40% alpha outline sits on top; reversing the two
        // Text calls would let the filled copy cover most of the outline.
        Text(
            text = rank.toString(),
            style = baseStyle.copy(
                color = TelvitorColors.textPrimary.copy(alpha = 0.4f),
                drawStyle = Stroke(width = strokeWidthPx),
            ),
        )
    }
}
