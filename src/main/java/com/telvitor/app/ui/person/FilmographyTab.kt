package com.telvitor.app.ui.person

/** Aba escolhida na filmografia. */
enum class FilmographyTab {
    ALL,
    MOVIES,
    SERIES;
}
