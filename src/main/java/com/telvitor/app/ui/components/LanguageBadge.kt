/*
 * Draws a small indicator of whether a MovieLanguages value covers Portuguese, English or both.
 * LanguageBadge makes a dark pill with two-letter codes, and LanguagesAvailableLine makes a
 * labelled row with the full language names. Both work out which languages to show in the same way
 * and draw their flags through the private Canvas helpers BrazilFlag and UsaFlag. Those helpers
 * place every shape as a fraction of the canvas size, so callers only pick the dimensions. No
 * state is shared, and calls can happen in any order.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.data.repository.MovieLanguages
import com.telvitor.app.ui.theme.TelvitorColors

/**
 * Badge compacto de idiomas disponíveis com bandeiras do Brasil e EUA.
 *
 * Regras:
 *  - PT_EN → [Bandeira BR] PT  |  [Bandeira EUA] EN
 *  - PT   → [Bandeira BR] PT
 *  - EN   → [Bandeira EUA] EN
 */
@Composable
fun LanguageBadge(
    languages: MovieLanguages,
    modifier: Modifier = Modifier
) {
    // showPt is true for every value except EN, and showEn for every value except PT, so PT_EN (or
    // any other value) turns on both sides.
    val showPt = languages != MovieLanguages.EN
    val showEn = languages != MovieLanguages.PT

    // Background and border use the same 5.dp corner shape so the outline follows the rounded
    // fill, and padding comes last in the chain so it insets the content inside both.
    Row(
        modifier = modifier
            .background(
                color = Color(0xCC0A0A0A),
                shape = RoundedCornerShape(5.dp)
            )
            .border(
                width = 0.5.dp,
                color = Color(0x33FFFFFF),
                shape = RoundedCornerShape(5.dp)
            )
            .padding(horizontal = 5.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (showPt) {
            BrazilFlag()
            Text(
                text = "PT",
                color = TelvitorColors.textPrimary,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The bar is only added when both languages are shown, so a single-language badge has no
        // trailing separator.
        if (showPt && showEn) {
            Text(
                text = "|",
                color = TelvitorColors.textSecondary,
                fontSize = 8.sp,
                style = MaterialTheme.typography.labelSmall
            )
        }
        if (showEn) {
            UsaFlag()
            Text(
                text = "EN",
                color = TelvitorColors.textPrimary,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Linha "Idiomas disponíveis:" com bandeira + nome do idioma
 * (Português / Inglês) por extenso.
 */
@Composable
fun LanguagesAvailableLine(
    languages: MovieLanguages,
    modifier: Modifier = Modifier
) {
    // This is the same derivation as in LanguageBadge, and the two must stay in step or the badge
    // and this line would disagree for the same movie.
    val showPt = languages != MovieLanguages.EN
    val showEn = languages != MovieLanguages.PT

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Idiomas disponíveis:",
            color = TelvitorColors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        if (showPt) {
            // This passes a larger size than the 13x9 dp default, and the drawing scales from the
            // canvas size, so nothing else changes.
            BrazilFlag(width = 18.dp, height = 12.dp)
            Text(
                text = "Português",
                color = TelvitorColors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall
            )
        }
        if (showPt && showEn) {
            Text(
                text = "|",
                color = TelvitorColors.textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        if (showEn) {
            UsaFlag(width = 18.dp, height = 12.dp)
            Text(
                text = "Inglês",
                color = TelvitorColors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

// ── Bandeira do Brasil ────────────────────────────────────────────────────────

@Composable
private fun BrazilFlag(width: Dp = 13.dp, height: Dp = 9.dp) {
    // The clip comes after width and height, so the 1.5.dp rounded corners trim whatever the draw
    // block paints, including shapes that touch the edges.
    Canvas(
        modifier = Modifier
            .width(width)
            .height(height)
            .clip(RoundedCornerShape(1.5.dp))
    ) {
        val w = size.width
        val h = size.height
        // Fundo verde
        drawRect(color = Color(0xFF009C3B))
        // Losango amarelo (diamante)
        val diamond = Path().apply {
            // The diamond's points sit at 10% and 90% of the height and 8% and 92% of the width.
            // With w=13 and h=9, the top is (6.5, 0.9) and the right point is (11.96, 4.5).
            moveTo(w * 0.5f, h * 0.10f)
            lineTo(w * 0.92f, h * 0.50f)
            lineTo(w * 0.50f, h * 0.90f)
            lineTo(w * 0.08f, h * 0.50f)
            close()
        }
        drawPath(diamond, color = Color(0xFFFFDF00))
        // Círculo azul central
        drawCircle(
            color = Color(0xFF002776),
            radius = h * 0.24f,
            center = Offset(w * 0.5f, h * 0.5f)
        )
    }
}

// ── Bandeira dos EUA ──────────────────────────────────────────────────────────

@Composable
private fun UsaFlag(width: Dp = 13.dp, height: Dp = 9.dp) {
    Canvas(
        modifier = Modifier
            .width(width)
            .height(height)
            .clip(RoundedCornerShape(1.5.dp))
    ) {
        val w = size.width
        val h = size.height
        val stripes = 7
        // With h=9, each stripe is about 1.286 tall.
        val stripeH = h / stripes.toFloat()

        // 7 listras alternadas: vermelho / branco (começa e termina em vermelho)
        repeat(stripes) { i ->
            val color = if (i % 2 == 0) Color(0xFFB22234) else Color(0xFFFFFFFF)
            // Each stripe is 0.5 taller than stripeH so it overlaps the next, which is drawn over
            // it, leaving no hairline at fractional edges. Only the last stripe spills past h, and
            // the clip removes that part.
            drawRect(
                color = color,
                topLeft = Offset(0f, i * stripeH),
                size = Size(w, stripeH + 0.5f)
            )
        }

        // Canto azul simplificado (retângulo azul sobre as 4 primeiras listras)
        val cantonW = w * 0.45f
        // The blue rectangle covers four of the seven stripe heights (about 5.14 at h=9) and 45%
        // of the width. It is drawn after the stripes so it sits on top of them.
        val cantonH = stripeH * 4
        drawRect(
            color = Color(0xFF3C3B6E),
            topLeft = Offset.Zero,
            size = Size(cantonW, cantonH)
        )
    }
}
