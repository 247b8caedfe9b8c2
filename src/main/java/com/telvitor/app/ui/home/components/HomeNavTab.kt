/*
 * Defines the home screen's five navigation tabs, with the declaration order fixing each ordinal.
 */
package com.telvitor.app.ui.home.components

enum class HomeNavTab { INICIO, FILMES, SERIES, MINHA_LISTA, PESQUISA }
