/*
 * Closed set of three language choices, ordered as declared.
 */
package com.telvitor.app.data.repository

/**
 * Idiomas selecionáveis no catálogo.
 */
enum class MovieLanguages {
    PT,
    EN,
    PT_EN,
}
