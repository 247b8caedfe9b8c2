/*
 * Draws a vertical gap of TelvitorDimens.spaceXl inside a lazy list item and serves as lambda_2
 * of the singletons object. On each call, invoke either skips to the group end or draws the
 * Spacer. Trace start and end events surround the Spacer only while a trace is in progress.
 */
package com.telvitor.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.telvitor.app.ui.theme.TelvitorDimens

// Body of a cached composable lambda, in the form the Compose compiler emits.
internal object HomeScreenLambda2 : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(scope: LazyItemScope, composer: Composer, changed: Int) {
    // The body is skipped only when bit 0 of changed is clear, bit 4 is set and the composer
    // reports skipping. The scope parameter is never read.
    if ((changed and 0x11) == 0x10 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        // This key matches the one lambda_2 registers, which ties the trace event to that lambda.
        traceEventStart(226055391, changed, -1, "com.telvitor.app.ui.home.ComposableSingletons${'$'}HomeScreenKt.lambda-2.<anonymous> (HomeScreen.kt:411)")
      }
      Spacer(Modifier.height(TelvitorDimens.spaceXl), composer, 6)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
