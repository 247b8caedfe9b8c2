/*
 * Lists the seven interactive header elements the focus can rest on.
 */
package com.telvitor.app.ui.home.components

/**
 * Identifica em qual elemento interativo do header o foco está pousado.
 */
enum class HeaderFocusTarget {
    INICIO,
    FILMES,
    SERIES,
    MINHA_LISTA,
    PESQUISA,
    RECARREGAR,
    PERFIL,
}
