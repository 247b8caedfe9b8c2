/*
 * Enumerates two pending actions (reset and erase), carrying no data.
 */
package com.telvitor.app.ui.preferences

enum class PendingAction {
    RESET,
    ERASE
}
