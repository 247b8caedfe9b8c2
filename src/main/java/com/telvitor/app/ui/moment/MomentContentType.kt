package com.telvitor.app.ui.moment

/** Tipo de conteúdo da sessão: filme ou série. */
enum class MomentContentType { MOVIE, SERIES }
