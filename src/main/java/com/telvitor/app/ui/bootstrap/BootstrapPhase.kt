/*
 * Ordered stages of app startup, ending in either a ready or an error state.
 */
package com.telvitor.app.ui.bootstrap

enum class BootstrapPhase {
    CHECKING_SESSION,
    LOADING_CONFIG,
    INDEXING_CATALOG,
    PREPARING_HOME,
    READY,
    ERROR
}
