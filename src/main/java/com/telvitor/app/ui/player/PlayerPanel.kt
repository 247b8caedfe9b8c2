/*
 * Enumerates three panel kinds (audio, size and engine), carrying no data.
 */
package com.telvitor.app.ui.player

enum class PlayerPanel {
    AUDIO,
    SIZE,
    ENGINE;

}
