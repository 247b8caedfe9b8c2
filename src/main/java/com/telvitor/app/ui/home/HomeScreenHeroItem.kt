/*
 * Renders the hero slot of the home list from the Content state's hero, choosing between a banner
 * for the current featured item, a loading placeholder, or a thin anchor. All three bind the same
 * heroFocusRequester, so a focus request always has a target. While the banner shows, an effect
 * prefetches the backdrops beside the selected item. When the banner gains focus while the list is
 * scrolled, the list is scrolled back to its start.
 */
package com.telvitor.app.ui.home

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.ui.home.components.HeroBanner
import com.telvitor.app.ui.home.components.HeroLoadingPlaceholder
import com.telvitor.app.ui.home.components.rememberHeroHeight

import kotlinx.coroutines.launch

@Composable
internal fun HomeHeroCarousel(
    hero: HomeHeroState,
    onWatchFeatured: (HomeFeaturedItem) -> Unit,
    onMoreInfoFeatured: (HomeFeaturedItem) -> Unit,
    onHeroNavigatePrevious: () -> Unit,
    onHeroNavigateNext: () -> Unit,
    heroFocusRequester: FocusRequester,
    onHeroFocusChanged: (Boolean) -> Unit,
    listState: LazyListState,
    onMomentClick: (() -> Unit)?,
) {
        when (hero) {
            is HomeHeroState.Ready -> {
                // currentIndex must lie within items, or this lookup throws.
                val current = hero.items[hero.currentIndex]
                val coroutineScope = rememberCoroutineScope()
                val context = LocalContext.current
                val heroHeight = rememberHeroHeight().dp
                val heroWidth = LocalConfiguration.current.screenWidthDp.dp
                val density = LocalDensity.current
                // Sizes are converted from dp to whole pixels for prefetchHeroBackdrops; the width is
                // the full screen width.
                val heroHeightPx = with(density) { heroHeight.roundToPx() }
                val heroWidthPx = with(density) { heroWidth.roundToPx() }

                // Keyed on index and list, so moving from item 0 to 1, or a new items list,
                // prefetches the new neighbours.
                LaunchedEffect(hero.currentIndex, hero.items) {
                    prefetchHeroBackdrops(
                        heroState = hero,
                        screenWidthPx = heroWidthPx,
                        heroHeightPx = heroHeightPx,
                        context = context
                    )
                }

                HeroBanner(
                    item = current,
                    index = hero.currentIndex,
                    count = hero.items.size,
                    onPrimaryClick = { onWatchFeatured(current) },
                    onMoreInfoClick = { onMoreInfoFeatured(current) },
                    onNavigatePrevious = onHeroNavigatePrevious,
                    onNavigateNext = onHeroNavigateNext,
                    requester = heroFocusRequester,
                    onFocusChanged = { focused ->
                        onHeroFocusChanged(focused)
                        if (
                            focused &&
                            (listState.firstVisibleItemIndex > 0 ||
                                listState.firstVisibleItemScrollOffset > 0)
                        ) {
                            // The scroll runs only when the list is off its top: index 0 with
                            // offset 0 skips it, while index 0 with offset 12 scrolls. The focus
                            // callback is not suspending, so the scroll is launched in the
                            // remembered scope.
                            coroutineScope.launch {
                                scrollToTop(listState)
                            }
                        }
                    },
                    onMomentClick = onMomentClick
                )
            }
            is HomeHeroState.Loading -> {
                // The placeholder takes the focus requester so that focus requests made during
                // loading still land.
                HeroLoadingPlaceholder(
                    requester = heroFocusRequester
                )
            }
            is HomeHeroState.Unavailable -> {
                // Thin focusable anchor so the hero focus requester still has a target.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .focusRequester(heroFocusRequester)
                        .focusable()
                )
            }
        }
    }
