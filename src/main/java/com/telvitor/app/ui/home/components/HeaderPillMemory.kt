/*
 * Keeps the last header tab in process memory, null until assigned.
 */
package com.telvitor.app.ui.home.components

/**
 * Memória da última aba ([HomeNavTab]) usada no header.
 *
 * Objeto singleton que só vive em memória.
 */
internal object HeaderPillMemory {
    var lastTab: HomeNavTab? = null
}
