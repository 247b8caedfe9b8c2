package com.telvitor.app.ui.home

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithTag
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import com.telvitor.app.data.AppGraph
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.navigation.TelvitorViewModelFactory
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import org.robolectric.Shadows
import android.content.ComponentName
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home jobs B1-B11 through HomeScreen with the HomeViewModel the factory builds, over the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    /** The test activity is in no manifest: Robolectric's package manager is told of it first. */
    @get:Rule val chain: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                Shadows.shadowOf(AppGraph.app.packageManager)
                    .addActivityIfNotPresent(ComponentName(AppGraph.app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)
    private val rule get() = compose

    private val clicks = mutableListOf<String>()

    private fun home(): HomeViewModel {
        AppGraph.session()
        val vm = ViewModelProvider(ViewModelStore(), TelvitorViewModelFactory(AppGraph.app))[HomeViewModel::class.java]
        vm.loadIfNeeded()
        rule.setContent {
            val state by vm.uiState.collectAsState()
            HomeScreen(
                state = state,
                onFeaturedClick = { clicks += "play:${it.title}" },
                onFeaturedDetails = { clicks += "details:${it.title}" },
                onCardClick = { card, row, _ -> clicks += "card:$row:${card.title}" },
                onProgressClick = { clicks += "resume:${it.title}" },
                onRowSeeAll = { row, _ -> clicks += "all:$row" },
                onTabSelected = { clicks += "tab:$it" },
                onRetry = vm::retry,
                onRetryRow = vm::retryRow,
                pendingFocusCategoryId = vm.pendingFocusCategoryId,
                pendingFocusMovieId = vm.pendingFocusMovieId,
                onClearPendingFocus = vm::clearPendingCardFocus,
                onProfileClick = { clicks += "profile" },
                onReconnectClick = { clicks += "recarregar" },
                onScreenVisibilityChanged = vm::setScreenVisible,
                onHeroFocusChanged = vm::setHeroFocused,
                onPreviousHeroRequested = vm::goToPreviousHero,
                onNextHeroRequested = vm::goToNextHero,
                loadMovieDetails = { vm.loadMovieDetails(it) },
            )
        }
        return vm
    }

    private fun waitForRow(vm: HomeViewModel, id: String): List<MovieCardUi> {
        rule.waitUntil(20_000) {
            val row = (vm.uiState.value as? HomeUiState.Content)?.rows?.firstOrNull { it.categoryId == id }
            row != null && row.state !is HomeRowState.Loading
        }
        val row = (vm.uiState.value as HomeUiState.Content).rows.first { it.categoryId == id }
        return (row.state as HomeRowState.Content).items
    }

    /** B1: header, curated rows with the stand-in's titles. */
    @Test
    fun b1HomeShowsRows() {
        val vm = home()
        assertEquals(listOf(101, 102, 103, 104), waitForRow(vm, "23").map { it.id }.sorted())
        rule.waitForIdle()
        rule.onNodeWithText("Início").assertExists()
        rule.onNodeWithText("Lançamentos — Filmes", substring = true).assertExists()
        rule.onAllNodes(hasText("O Último Farol")).fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
    }
}
