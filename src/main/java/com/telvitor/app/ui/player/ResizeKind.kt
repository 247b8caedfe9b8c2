/*
 * Enumerates three resize kinds (fit, zoom and fill), carrying no data.
 */
package com.telvitor.app.ui.player

enum class ResizeKind {
    FIT,
    ZOOM,
    FILL;

}
