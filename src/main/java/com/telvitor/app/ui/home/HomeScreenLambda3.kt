/*
 * Shows the bootstrap loading content in its PREPARING_HOME phase and serves as lambda_3.
 * HomeScreenLambda4 passes it as the content of TelvitorScreen.
 */
package com.telvitor.app.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telvitor.app.ui.bootstrap.BootstrapLoadingContent
import com.telvitor.app.ui.bootstrap.BootstrapPhase

// Body of a cached composable lambda, in the form the Compose compiler emits.
internal object HomeScreenLambda3 : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // This lambda takes no parameters, so only two bits are tested. The body is skipped when bit 0
    // is clear, bit 1 is set and the composer allows skipping.
    if ((changed and 0x3) == 0x2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-920162940, changed, -1, "com.telvitor.app.ui.home.ComposableSingletons${'$'}HomeScreenKt.lambda-3.<anonymous> (HomeScreen.kt:470)")
      }
      // The phase is fixed, so this lambda always shows the same loading step.
      BootstrapLoadingContent(phase = BootstrapPhase.PREPARING_HOME, composer, 6)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
