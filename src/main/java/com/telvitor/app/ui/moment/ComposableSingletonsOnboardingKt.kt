/*
 * Exposes the onboarding header item, unchanged, as the single field lambda-1.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsOnboardingKt {
  internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = onboardingHeaderItem
}
