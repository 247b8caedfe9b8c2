/*
 * Holds three fixed composable lambdas for the search screen as shared single values: a search
 * icon, a loading-spinner cell and an end-of-list text cell. The last two run inside a lazy grid
 * item scope. Each value is created once with the object, so every use reuses the same instance.
 */
package com.telvitor.app.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

internal object `ComposableSingletons$SearchScreenKt` {
  /**
   * Decorative only: contentDescription is null, so accessibility services skip the icon.
   */
  internal val `lambda-1`: @Composable () -> Unit = { Icon(
    imageVector = Icons.Filled.Search,
    contentDescription = null,
    tint = TelvitorColors.textSecondary
  ) }

  /**
   * Fills the cell's width and centers its content, so the spinner sits in the middle of the item.
   */
  internal val `lambda-2`: @Composable LazyGridItemScope.() -> Unit = { Box(
    modifier = Modifier.fillMaxWidth().padding(TelvitorDimens.spaceM),
    contentAlignment = Alignment.Center
  ) {
    // No progress value is passed, so the indicator is indeterminate and spins as long as the item
    // is shown.
    CircularProgressIndicator(modifier = Modifier.size(28.dp),
        color = TelvitorColors.goldPrimary)
  } }

  /**
   * Uses the same width and padding as the loading cell, so both items take matching space.
   */
  internal val `lambda-3`: @Composable LazyGridItemScope.() -> Unit = { Text(
    modifier = Modifier.fillMaxWidth().padding(TelvitorDimens.spaceM),
    text = "Fim da lista",
    color = TelvitorColors.textSecondary,
    textAlign = TextAlign.Center,
    style = MaterialTheme.typography.bodySmall
  ) }
}
