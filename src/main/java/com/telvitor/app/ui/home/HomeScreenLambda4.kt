/*
 * Draws TelvitorScreen with lambda_3 as its content, inside an AnimatedVisibilityScope, and
 * serves as lambda_4.
 */
package com.telvitor.app.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telvitor.app.ui.components.TelvitorScreen

// Body of a cached composable lambda, in the form the Compose compiler emits.
internal object HomeScreenLambda4 : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
  /**
   * Unlike the other three lambdas, this one has no skip check. Every call reaches
   * TelvitorScreen, and the scope is never read.
   */
  override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
    if (isTraceInProgress()) {
      traceEventStart(-1563263133, changed, -1, "com.telvitor.app.ui.home.ComposableSingletons${'$'}HomeScreenKt.lambda-4.<anonymous> (HomeScreen.kt:469)")
    }
    // The content is read from the shared singleton, so the loading lambda is not rebuilt here.
    TelvitorScreen(content = `ComposableSingletons$HomeScreenKt`.lambda_3)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
