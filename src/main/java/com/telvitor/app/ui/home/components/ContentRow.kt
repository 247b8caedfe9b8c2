@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.telvitor.app.ui.home.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.ui.components.TelvitorLoading
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.home.HomeRowSlot
import com.telvitor.app.ui.home.HomeRowState
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.home.PENDING_SEE_MORE_FOCUS_ID
import com.telvitor.app.ui.home.TOP10_ROW_ID
import com.telvitor.app.ui.home.TOP10_SERIES_ROW_ID
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.theme.plusJakartaFamily

/**
 * One width is shared by every movie card and the "see more" card, so all items in a row line up.
 */
internal val HomeCardWidth = 160.dp

/**
 * Scroll suave (animação linear de 180 ms) para listas verticais na Home.
 */
@Composable
internal fun SmoothColumnScroll(content: @Composable () -> Unit) {
  // The spec from the enclosing composition is captured so the wrapper can hand distance
  // calculation back to it and replace only the animation. remember(base) rebuilds the wrapper if
  // that ancestor spec changes.
  val base = LocalBringIntoViewSpec.current
  val spec =
      remember(base) {
        object : BringIntoViewSpec {
          /**
           * Only the animation changes: a 180 ms linear tween. How far to scroll is still decided
           * by the base spec on the next line.
           */
          override val scrollAnimationSpec: AnimationSpec<Float> = tween(180, easing = LinearEasing)

          override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float =
              base.calculateScrollDistance(offset, size, containerSize)
        }
      }
  CompositionLocalProvider(LocalBringIntoViewSpec provides spec, content = content)
}

/**
 * Fornece um [StickyRowBringIntoViewSpec] com margem de [TelvitorDimens.spaceXl] para as linhas da Home.
 */
@Composable
internal fun StickyRowScroll(content: @Composable () -> Unit) {
  // The dp margin is converted with the current density. The spec is rebuilt only when that pixel
  // value changes.
  val offsetPx = with(LocalDensity.current) { TelvitorDimens.spaceXl.toPx() }
  val spec = remember(offsetPx) { StickyRowBringIntoViewSpec(offsetPx) }
  CompositionLocalProvider(LocalBringIntoViewSpec provides spec, content = content)
}

/**
 * An empty Content state draws nothing at all, not even the header. Loading and Error draw the
 * header followed by their placeholder.
 */
@Composable
internal fun ContentRow(
    slot: HomeRowSlot,
    onItemClick: (MovieCardUi, categoryId: String, pageTitle: String) -> Unit,
    onRetry: (categoryId: String) -> Unit,
    loadMovieDetails: suspend (Int) -> MovieDetails?,
    onSeeMoreClick: (categoryId: String, title: String) -> Unit,
    modifier: Modifier = Modifier,
    pendingFocusMovieId: Int? = null,
    onFocusRestored: () -> Unit = {},
) {
  when (val rowState = slot.state) {
    is HomeRowState.Content -> if (rowState.items.isEmpty()) return
    is HomeRowState.Loading, is HomeRowState.Error -> Unit
  }

  // The empty graphicsLayer() puts the whole row in its own graphics layer.
  Column(
      modifier = modifier.graphicsLayer().padding(vertical = TelvitorDimens.spaceM),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
  ) {
    Row(
        modifier =
            Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
      Box(
          modifier =
              Modifier.padding(end = TelvitorDimens.spaceS)
                  .size(width = 4.dp, height = 22.dp)
                  .background(
                      TelvitorColors.goldPrimary,
                      shape = RoundedCornerShape(2.dp),
                  ),
      )
      Text(
          text = slot.title,
          color = TelvitorColors.textPrimary,
          fontWeight = FontWeight.Bold,
          fontFamily = plusJakartaFamily,
          style = MaterialTheme.typography.titleLarge,
      )
      // This is only a text label. The focusable, clickable "see all" target is the SeeMoreCard
      // appended at the end of the LazyRow.
      if (slot.showSeeMore) {
        Text(
            text = "  Ver todos ›",
            color = TelvitorColors.goldPrimary,
            style = MaterialTheme.typography.labelLarge,
        )
      }
    }
    when (val rowState = slot.state) {
      is HomeRowState.Loading -> {
        RowLoadingPlaceholder()
      }

      is HomeRowState.Error -> {
        RowErrorPlaceholder(onRetry = { onRetry(slot.categoryId) })
      }

      is HomeRowState.Content -> {
        val items = rowState.items
        // The empty-list early return above means this check always passes here.
        if (items.isNotEmpty()) {
          val rowListState = rememberLazyListState()
          // This one requester is attached to at most one item: the movie card whose id matches
          // pendingFocusMovieId, or the SeeMoreCard when restoreSeeMore is true.
          val targetFocusRequester = remember { FocusRequester() }

          // -2 pede o foco no card "Ver todos" (posicionado logo após o último item).
          val restoreSeeMore = pendingFocusMovieId == PENDING_SEE_MORE_FOCUS_ID && slot.showSeeMore
          // Example: with 5 items and -2 plus showSeeMore, the result is 5, the index of the "see
          // more" item just after the last card. An id of 42 that is not in the list gives -1, so
          // no scroll or focus happens. With -2 but no "see more" card, the lookup searches for id
          // -2.
          val targetIndex = remember(items, pendingFocusMovieId, restoreSeeMore) {
            when {
              restoreSeeMore -> items.size
              pendingFocusMovieId == null -> -1
              else -> items.indexOfFirst { it.id == pendingFocusMovieId }
            }
          }

          if (targetIndex >= 0) {
            // Keyed on pendingFocusMovieId, so this runs once per request. Scrolling comes first
            // so the target item is composed and its requester attached before focus is requested.
            // onFocusRestored runs last so the caller can clear the pending id. If targetIndex
            // drops below 0, the effect leaves composition and is cancelled.
            LaunchedEffect(pendingFocusMovieId) {
              rowListState.scrollToItem(targetIndex)
              targetFocusRequester.requestFocus()
              onFocusRestored()
            }
          }

          // Only these two category ids get the ranked layout. Every other id uses plain cards
          // that slide in.
          val isTop10 = slot.categoryId == TOP10_ROW_ID || slot.categoryId == TOP10_SERIES_ROW_ID
          StickyRowScroll {
            LazyRow(
                state = rowListState,
                contentPadding = PaddingValues(horizontal = TelvitorDimens.spaceXl),
                horizontalArrangement =
                    Arrangement.spacedBy(if (isTop10) TelvitorDimens.spaceXl else TelvitorDimens.spaceL),
            ) {
              // Items are keyed by movie id, so ids must be unique within a row because LazyRow
              // rejects duplicate keys. A click reports the slot's sourceKey as the page title, or
              // the slot title when sourceKey is null.
              itemsIndexed(
                  items,
                  key = { _: Int, item -> item.id },
                  contentType = { _, _ -> "rowCard" },
              ) { index, ui ->
                val card: @Composable () -> Unit = {
                  val focusRequester = if (pendingFocusMovieId != null && ui.id == pendingFocusMovieId) targetFocusRequester else null
                  // Last card with no "See all" item: D-pad right is cancelled so focus does not move.
                  val cardModifier =
                      if (!slot.showSeeMore && index == items.lastIndex) {
                        Modifier.focusProperties { right = FocusRequester.Cancel }
                      } else {
                        Modifier
                      }
                  HomeRowMovieCard(
                      movie = ui,
                      onClick = { onItemClick(ui, slot.categoryId, slot.sourceKey ?: slot.title) },
                      collapsedWidth = HomeCardWidth,
                      loadMovieDetails = loadMovieDetails,
                      modifier = cardModifier,
                      focusRequester = focusRequester,
                  )
                }
                // Top-10 layout: the cards are bottom-aligned beside the rank, and index + 1 gives
                // a 1-based rank, so the first item shows 1. The card is shifted left by spaceL so
                // it overlaps the number.
                if (isTop10) {
                  Row(
                      horizontalArrangement = Arrangement.Start,
                      verticalAlignment = Alignment.Bottom,
                  ) {
                    Top10RankNumber(index + 1)
                    Box(modifier = Modifier.offset(x = -TelvitorDimens.spaceL), contentAlignment = Alignment.TopStart) {
                      card()
                    }
                  }
                } else {
                  card()
                }
              }
              // The key is a String prefixed with the category id, so it cannot collide with the
              // Int movie-id keys. D-pad right is cancelled because this is always the last item.
              if (slot.showSeeMore) {
                item(key = "see_more_${slot.categoryId}") {
                  SeeMoreCard(
                      onClick = { onSeeMoreClick(slot.categoryId, slot.title) },
                      modifier = Modifier
                          .focusProperties { right = FocusRequester.Cancel }
                          .then(if (restoreSeeMore) Modifier.focusRequester(targetFocusRequester) else Modifier),
                      width = HomeCardWidth,
                  )
                }
              }
            }
          }
        }
      }
    }
  }
}

@Composable
private fun RowErrorPlaceholder(onRetry: () -> Unit) {
  // The retry callback arrives already bound to this row's categoryId, so the button needs no
  // arguments.
  Column(
      modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
  ) {
    Text(
        text = "Não foi possível carregar esta categoria.",
        color = TelvitorColors.textSecondary,
        style = MaterialTheme.typography.bodyMedium,
    )
    TelvitorOutlineButton(
        text = "TENTAR NOVAMENTE",
        onClick = onRetry,
        modifier = Modifier.padding(top = TelvitorDimens.spaceS),
    )
  }
}

@Composable
private fun RowLoadingPlaceholder() {
  // Uses the same horizontal padding as the header, so the indicator lines up under the title.
  Row(
      modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
  ) {
    TelvitorLoading()
  }
}
