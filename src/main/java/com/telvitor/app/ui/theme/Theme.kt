/*
 * Builds a dark Material 3 color scheme from the Telvitor palette. TelvitorTheme wraps content
 * in MaterialTheme and a full-size Surface. Anything inside it reads colors and
 * TelvitorTypography through MaterialTheme, so this composable must sit at the root of the UI
 * tree.
 */
package com.telvitor.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Esquema Material 3 dark-only.
 * Mapeia papéis M3 para a paleta `Telvitor*` já derivada de `Color.kt`.
 */
val TelvitorColorScheme: ColorScheme =
    darkColorScheme(
        primary = TelvitorGold,
        onPrimary = TelvitorBlack,
        background = TelvitorBlack,
        onBackground = TelvitorWhite,
        surface = TelvitorDarkGray,
        onSurface = TelvitorWhite,
        error = TelvitorError,
    )

/**
 * Tema raiz do app: `MaterialTheme` + `Surface` com a cor de fundo (`background`).
 * Expõe `darkTheme` por compatibilidade com call-sites Compose, mas a paleta é sempre dark.
 */
@Composable
fun TelvitorTheme(
    @Suppress("UNUSED_PARAMETER")
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Roles left unset in TelvitorColorScheme, such as secondary or tertiary, keep
    // darkColorScheme's defaults.
    MaterialTheme(
        colorScheme = TelvitorColorScheme,
        typography = TelvitorTypography,
    ) {
        // The Surface reads the background from inside MaterialTheme, so it resolves to
        // TelvitorBlack. It also sets the default content color to onBackground, so unstyled text
        // inside content draws white.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            content()
        }
    }
}
