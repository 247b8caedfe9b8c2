/*
 * The Home screen: the header over the home list (hero, continue watching, rows), the error, empty
 * and kids-empty states, the loading overlay and the server message host.
 */
package com.telvitor.app.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import coil.size.Size
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.ui.bootstrap.BootstrapLoadingContent
import com.telvitor.app.ui.bootstrap.BootstrapPhase
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.home.components.HomeHeader
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.home.components.TrackHeaderScroll
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Every callback is forwarded untouched to the header or to HomeScreenListContent; the screen
 * itself owns only the list state, the hero focus requester, the prefetched-row set and the
 * effects below.
 */
@Composable
fun HomeScreen(
    state: HomeUiState,
    onFeaturedClick: (HomeFeaturedItem) -> Unit,
    onFeaturedDetails: (HomeFeaturedItem) -> Unit,
    onCardClick: (MovieCardUi, String, String) -> Unit,
    onProgressClick: (PlaybackProgress) -> Unit,
    onRowSeeAll: (String, String) -> Unit,
    onTabSelected: (HomeNavTab) -> Unit,
    onRetry: () -> Unit,
    onRetryRow: (String) -> Unit,
    pendingFocusCategoryId: String?,
    pendingFocusMovieId: Int?,
    onClearPendingFocus: () -> Unit,
    onProfileClick: () -> Unit,
    onReconnectClick: () -> Unit,
    onScreenVisibilityChanged: (Boolean) -> Unit,
    onHeroFocusChanged: (Boolean) -> Unit,
    onPreviousHeroRequested: () -> Unit,
    onNextHeroRequested: () -> Unit,
    loadMovieDetails: suspend (Int) -> MovieDetails?,
    onMomentClick: (() -> Unit)? = null,
) {
    val listState = rememberLazyListState()
    val heroFocusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    val density = LocalDensity.current
    // This is a remembered plain set, not Compose state, so changing it never triggers
    // recomposition. prefetchPosters gets the same set on each run, and it is lost only when
    // HomeScreen leaves composition.
    val rowsPrefetched = remember { mutableSetOf<String>() }
    // The screen reports itself visible on entering composition; the value HomeScreenDisposeEffect
    // returns serves as this effect's dispose result, run when HomeScreen leaves.
    DisposableEffect(Unit) {
        onScreenVisibilityChanged(true)
        HomeScreenDisposeEffect(onScreenVisibilityChanged)
    }
    TrackHeaderScroll(listState)
    // homeReady is true only for Content, so the loading, error and empty states all pass false.
    ServerMessageHost(homeReady = state is HomeUiState.Content)
    // Keyed on state, so each new state restarts the block and cancels any prefetch still running;
    // only Content prefetches.
    LaunchedEffect(state) {
        if (state is HomeUiState.Content) {
            // This is a 120 dp width in pixels with a 2:3 height. At density 2.0 that is 240 by
            // 360 px. Integer division rounds down, so a width of 241 gives a height of 361.
            val w = with(density) { 120.dp.roundToPx() }
            prefetchPosters(state, rowsPrefetched, context, Size(w, w * 3 / 2))
        }
    }
    // Volta à fileira do card aberto (foco pendente) antes de o card pedir o foco.
    LaunchedEffect(pendingFocusCategoryId, state is HomeUiState.Content) {
        // The keys are the pending category and whether the state is Content, so this reruns when
        // the pending id changes or content arrives, not on every new Content value.
        val content = state as? HomeUiState.Content ?: return@LaunchedEffect
        // indexOfFirst gives -1 when no row has the pending id, and then nothing scrolls.
        val rowIndex = content.rows.indexOfFirst { it.categoryId == pendingFocusCategoryId }
        if (rowIndex >= 0) scrollToRow(content, listState, rowIndex)
    }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            HomeHeader(
                onNavClick = onTabSelected,
                onProfileClick = onProfileClick,
                onRefreshClick = onReconnectClick,
                activeTab = HomeNavTab.INICIO,
                downRequester = heroFocusRequester,
            )
            // Loading draws nothing here because the overlay below covers it; Error, Empty and
            // KidsEmpty all reuse HomeMessage with the same onRetry.
            when (state) {
                is HomeUiState.Content -> HomeScreenListContent(
                    heroFocusRequester, listState, state, onFeaturedClick, onFeaturedDetails,
                    onPreviousHeroRequested, onNextHeroRequested, onHeroFocusChanged, onMomentClick,
                    onProgressClick, onCardClick, onRetryRow, loadMovieDetails, onRowSeeAll,
                    onClearPendingFocus, pendingFocusCategoryId, pendingFocusMovieId,
                )
                is HomeUiState.Error -> HomeMessage(state.message, onRetry)
                HomeUiState.Empty -> HomeMessage("Nenhum conteúdo disponível.", onRetry)
                is HomeUiState.KidsEmpty -> HomeMessage("Nenhuma categoria liberada para este perfil.", onRetry)
                HomeUiState.Loading -> Unit
            }
        }
        // Placed after the Column in the Box, the overlay draws above the header and the list, and
        // it animates out once the state leaves Loading.
        AnimatedVisibility(visible = state is HomeUiState.Loading) {
            TelvitorScreen { Column(horizontalAlignment = Alignment.CenterHorizontally) { BootstrapLoadingContent(phase = BootstrapPhase.PREPARING_HOME) } }
        }
    }
}

/**
 * Centres the message over a spaceL gap and a retry button within the whole remaining area.
 */
@Composable
private fun HomeMessage(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TelvitorErrorMessage(message)
        Spacer(Modifier.height(TelvitorDimens.spaceL))
        TelvitorButton("TENTAR NOVAMENTE", onRetry)
    }
}
