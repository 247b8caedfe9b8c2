/*
 * Holds four lambdas that are built once and shared. Each one wraps a HomeScreenLambda object
 * through composableLambdaInstance under a fixed integer key and is cast to its function type.
 * When lambda_4 runs, it reads lambda_3 from this object.
 */
package com.telvitor.app.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The results of composableLambdaInstance are cast to Function types without a check, so that
 * warning is suppressed.
 */
@Suppress("UNCHECKED_CAST", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object `ComposableSingletons$HomeScreenKt` {
  /**
   * The key matches the one HomeScreenLambda1 passes to traceEventStart, and false is the tracked
   * argument.
   */
  internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(
      -1824202274,  /* -1824202274 */
      false,
      HomeScreenLambda1
    ) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> =
    composableLambdaInstance(
      226055391,  /* 226055391 */
      false,
      HomeScreenLambda2
    ) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> =
    composableLambdaInstance(
      -920162940,  /* -920162940 */
      false,
      HomeScreenLambda3
    ) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
    composableLambdaInstance(
      -1563263133,  /* -1563263133 */
      false,
      HomeScreenLambda4
    ) as Function3<AnimatedVisibilityScope, Composer, Int, Unit>
}
