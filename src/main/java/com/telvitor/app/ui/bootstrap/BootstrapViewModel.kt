/*
 * Maps each startup phase to a secondary caption shown while loading.
 */
package com.telvitor.app.ui.bootstrap

fun secondaryLineFor(phase: BootstrapPhase): String? = when (phase) {
    BootstrapPhase.CHECKING_SESSION,
    BootstrapPhase.LOADING_CONFIG -> "Organizando seu cinema..."
    BootstrapPhase.INDEXING_CATALOG -> "Preparando filmes e séries..."
    BootstrapPhase.PREPARING_HOME -> "Quase pronto..."
    // Terminal phases yield null, so no caption applies to them.
    BootstrapPhase.READY,
    BootstrapPhase.ERROR -> null
}
