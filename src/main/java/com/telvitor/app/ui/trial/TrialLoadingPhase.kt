/*
 * Names the two steps a Loading trial screen can show.
 */
package com.telvitor.app.ui.trial

enum class TrialLoadingPhase {
    CREATING_TEST,
    LOGGING_IN,
}
