/*
 * The loading body of the startup screen for one phase: the popcorn animation over the phase's
 * caption. The Home shows it (PREPARING_HOME) over the screen while its catalog loads.
 */
package com.telvitor.app.ui.bootstrap

import androidx.compose.runtime.Composable

@Composable
fun BootstrapLoadingContent(phase: BootstrapPhase) {
    PopcornBurstAnimation()
    bootstrapCaption(secondaryLineFor(phase) ?: "")
}
