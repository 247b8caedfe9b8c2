/*
 * Draws a full-screen welcome prompt that asks whether the user is new and returns the answer
 * through two callbacks: the outline button calls onJaTenhoConta and the filled button calls
 * onQueroUmaConta. The screen keeps no state except a remembered FocusRequester, and navigation is
 * left to the caller. The private color constants at the end feed the background gradient and the
 * two headings.
 */
package com.telvitor.app.ui.welcome

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorOutlineButton

/**
 * Tela de boas-vindas: pergunta se é a primeira vez e oferece as duas
 * ações de autenticação.
 *
 * Ao surgir, o foco vai para "NÃO — JÁ TENHO CONTA".
 */
@Composable
fun WelcomeScreen(
    onJaTenhoConta: () -> Unit,
    onQueroUmaConta: () -> Unit
) {
    // FocusRequester para levar o foco inicial para "NÃO — JÁ TENHO CONTA".
    val primeiroBotaoFocus = remember { FocusRequester() }
    // Keyed on Unit, the effect runs once after the first composition, when the outline button's
    // focusRequester modifier is already attached, and it does not run again on recomposition.
    LaunchedEffect(Unit) { primeiroBotaoFocus.requestFocus() }
    // Fills the screen with the vertical gradient and centers the column both ways.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(WelcomeBgTop, WelcomeBgBottom))
            ),
        contentAlignment = Alignment.Center
    ) {
        // The padding sits inside the 560dp cap, so content is at most 496dp wide. On narrower
        // screens it shrinks with the screen.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "🍿", style = MaterialTheme.typography.displayMedium)
            Text(
                text = "Seja bem-vindo ao Telvitor!",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = WelcomeTitleGold,
                textAlign = TextAlign.Center
            )
            Text(
                text = "É a sua primeira vez neste aplicativo Telvitor?",
                style = MaterialTheme.typography.titleMedium,
                color = WelcomeSubtitle,
                textAlign = TextAlign.Center
            )
            // This column's 12dp top padding adds to the outer 24dp spacing, giving 36dp above the
            // first button. fillMaxWidth on each button keeps both the same width.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // This modifier attaches primeiroBotaoFocus; without it the requestFocus call
                // above has no target.
                TelvitorOutlineButton(
                    text = "NÃO — JÁ TENHO CONTA",
                    onClick = onJaTenhoConta,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(primeiroBotaoFocus)
                )
                TelvitorButton(
                    text = "SIM — QUERO UMA CONTA",
                    onClick = onQueroUmaConta,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Top and bottom stops of the background gradient.
 */
private val WelcomeBgTop = Color(0xFF0B1E3D)
private val WelcomeBgBottom = Color(0xFF07152B)
/**
 * Colors for the title and subtitle texts.
 */
private val WelcomeTitleGold = Color(0xFFF4D21F)
private val WelcomeSubtitle = Color(0xFFE7EAF0)
