/*
 * Exposes the onboarding header item, unchanged, as the single field headerItem.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object OnboardingItems {
  internal val headerItem: @Composable LazyItemScope.() -> Unit = onboardingHeaderItem
}
