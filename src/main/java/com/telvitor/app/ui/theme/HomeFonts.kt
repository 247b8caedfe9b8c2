/*
 * Declares the app's three font families from bundled font resources. Bebas Neue has a single
 * static face. The other two reuse one variable font file several times and pin each entry's
 * weight axis to the number matching its FontWeight. That lets Compose draw the right instance
 * whenever text asks for that weight.
 */
package com.telvitor.app.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

import com.telvitor.app.R

/**
 * Only Normal is declared, so text asking for any other weight still resolves to this one face.
 */
val bebasNeueFamily = FontFamily(
    Font(R.font.bebas_neue_regular, FontWeight.Normal),
)

/**
 * There is no Normal (400) entry, so a Normal request resolves to the nearest declared weight
 * above it, Medium at 500.
 */
val plusJakartaFamily = FontFamily(
    Font(
        R.font.plus_jakarta_sans_variable,
        FontWeight.Medium,
        variationSettings = FontVariation.Settings(FontVariation.weight(500)),
    ),
    Font(
        R.font.plus_jakarta_sans_variable,
        FontWeight.SemiBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(600)),
    ),
    Font(
        R.font.plus_jakarta_sans_variable,
        FontWeight.Bold,
        variationSettings = FontVariation.Settings(FontVariation.weight(700)),
    ),
    Font(
        R.font.plus_jakarta_sans_variable,
        FontWeight.ExtraBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(800)),
    ),
)

/**
 * Covers 400 to 700, so an ExtraBold or heavier request resolves to Bold at 700.
 */
val interFamily = FontFamily(
    Font(
        R.font.inter_variable,
        FontWeight.Normal,
        variationSettings = FontVariation.Settings(FontVariation.weight(400)),
    ),
    Font(
        R.font.inter_variable,
        FontWeight.Medium,
        variationSettings = FontVariation.Settings(FontVariation.weight(500)),
    ),
    Font(
        R.font.inter_variable,
        FontWeight.SemiBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(600)),
    ),
    Font(
        R.font.inter_variable,
        FontWeight.Bold,
        variationSettings = FontVariation.Settings(FontVariation.weight(700)),
    ),
)
