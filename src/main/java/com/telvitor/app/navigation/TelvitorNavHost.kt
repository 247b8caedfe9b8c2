/*
 * Hosts the app's Compose navigation graph, which starts at the splash route and, through
 * bootstrap, reaches home and the catalog, detail and profile screens. Each destination hands its
 * back-stack entry to an entry composable, together with the shared nav controller, view model
 * factory and callbacks. A global PIN gate also lives here: screens pass an action to requirePin,
 * which either runs it at once or parks it in state until the verify dialog succeeds. A second
 * slot holds an action that waits for a new PIN to be set. Player navigation events are collected
 * for the host's lifetime, and the helpers below handle returning to home, resuming playback and
 * the splash and bootstrap hand-offs.
 */
package com.telvitor.app.navigation

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.ui.bootstrap.BootstrapPhase
import com.telvitor.app.ui.bootstrap.BootstrapScreen
import com.telvitor.app.ui.bootstrap.BootstrapViewModel
import com.telvitor.app.ui.components.dpadThrottle
import com.telvitor.app.ui.player.PlayerActivity
import com.telvitor.app.ui.player.PlayerNavigationBus
import com.telvitor.app.ui.profiles.PinSetupDialog
import com.telvitor.app.ui.profiles.PinVerifyDialog
import com.telvitor.app.ui.series.findEpisode
import com.telvitor.app.ui.splash.SplashScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun TelvitorNavHost() {
    val context = LocalContext.current
    // The cast throws ClassCastException if the application object is not a TelvitorApp, so every
    // route built here relies on that application class.
    val app = context.applicationContext as TelvitorApp
    // Remembered without keys, so one factory instance serves every destination for as long as
    // this host stays in composition.
    val viewModelFactory = remember {
        TelvitorViewModelFactory(app)
    }

    val navController = rememberNavController()

    // ⭐ PIN state (Global)
    var pendingPinAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Kept as a MutableState object rather than only delegated, so the home and profile-select
    // entries can receive it and store an action in it. The delegate on the next line reads and
    // writes the same state.
    val pendingPinSetup = remember { mutableStateOf<(() -> Unit)?>(null) }
    var pendingPinSetupAction by pendingPinSetup

    // The profile is read when the lambda is called, not when it is built. A kids profile with a
    // stored PIN parks the action and shows the verify dialog below; any other profile, or a kids
    // profile without a PIN, runs the action immediately.
    val requirePin = remember(app) {
        { action: () -> Unit ->
            if (app.currentProfile.kids && app.pinGuard.hasPin()) {
                // Only one action can wait at a time, so a second call before the dialog closes
                // replaces the first.
                pendingPinAction = action
            } else {
                action()
            }
        }
    }

    // The setup dialog stays in composition for as long as an action is waiting. Each callback is
    // remembered per action, so a new action gets fresh callbacks.
    pendingPinSetupAction?.let { action ->
        val onPinSetSuccess = remember(app, action) {
            { newPin: String ->
                app.pinGuard.setPin(newPin)
                // The slot is cleared before the action runs, so the dialog leaves composition
                // even if the action navigates away.
                pendingPinSetupAction = null
                action()
            }
        }
        // Cancelling drops the waiting action without running it.
        val onPinSetupCancel = remember { { pendingPinSetupAction = null } }

        PinSetupDialog(
            onSet = onPinSetSuccess,
            onDismiss = onPinSetupCancel
        )
    }

    pendingPinAction?.let { action ->
        val verifyPin = remember(app) { { pin: String -> app.pinGuard.verify(pin) } }
        // Empty input is rejected outright. With no current session, the comparison is against
        // null and fails.
        val verifyPassword = remember(app) {
            { pass: String ->
                pass.isNotEmpty() && pass == app.authRepository.currentSession()?.password
            }
        }

        // Same order as the setup path: the slot is cleared first, then the deferred action runs.
        val onVerifySuccess = remember(app, action) {
            {
                pendingPinAction = null
                action()
            }
        }

        // This only clears the stored PIN; the pending action is neither cleared nor run here.
        val onForgotReset = remember(app) {
            {
                app.pinGuard.clearPin()
            }
        }

        // Dismissing discards the deferred action, so the guarded navigation or playback never
        // happens.
        val onVerifyDismiss = remember { { pendingPinAction = null } }

        PinVerifyDialog(
            title = "Área para adultos",
            verify = verifyPin,
            verifyAccountPassword = verifyPassword,
            onForgotReset = onForgotReset,
            onSuccess = onVerifySuccess,
            onDismiss = onVerifyDismiss
        )
    }

    // Does nothing when there is no current session. Otherwise it builds the recharge route from
    // the session's username and password.
    val goToRecarga = remember(app, navController) {
        {
            val session = app.authRepository.currentSession()
            if (session != null) {
                navController.navigate(Routes.recarga(session.username, session.password))
            }
        }
    }

    // Escuta os eventos de navegação enviados pelo player
    LaunchedEffect(Unit) {
        // The Unit key starts this collection once and keeps it running until TelvitorNavHost
        // leaves composition. Each event goes to a collector bound to this nav controller.
        PlayerNavigationBus.events.collect(NavigationEventCollector(navController))
    }

    val contentModifier = Modifier.dpadThrottle()

    // The builder is rebuilt only when one of these keys changes. Since the captured callbacks are
    // themselves remembered, ordinary recompositions pass the same builder instance to NavHost.
    val navGraphBuilder: NavGraphBuilder.() -> Unit = remember(
        navController,
        app,
        viewModelFactory,
        context,
        requirePin,
        goToRecarga
    ) {
        {
            composable("splash", content = SplashRouteContent(navController, app).content)

            composable("welcome") {
                WelcomeEntry(it, navController)
            }

            composable(
                route = "login?initialTab={initialTab}",
                arguments = listOf(
                    navArgument("initialTab") {
                        type = NavType.IntType
                        // A plain "login" route with no query resolves initialTab to 0.
                        defaultValue = 0
                    }
                )
            ) {
                LoginEntry(it, viewModelFactory, navController)
            }

            // Both segments are required path arguments, so a value that is empty or contains an
            // unencoded '/' will not match this pattern.
            composable(
                route = "recarga/{username}/{password}",
                arguments = listOf(
                    navArgument("username") { type = NavType.StringType },
                    navArgument("password") { type = NavType.StringType }
                )
            ) {
                RecargaEntry(it, viewModelFactory, navController)
            }

            composable("bootstrap") {
                // Builds the route object and then invokes it directly with this destination's
                // animated scope and back-stack entry.
                BootstrapNavRoute(navController, app)(this, it)
            }

            composable("home") {
                HomeEntry(
                    entry = it,
                    factory = viewModelFactory,
                    app = app,
                    navController = navController,
                    context = context,
                    requirePin = requirePin,
                    onRecarga = goToRecarga,
                    pendingPinSetup = pendingPinSetup
                )
            }

            composable("profile_select") {
                ProfileSelectEntry(
                    it,
                    app,
                    navController,
                    requirePin,
                    pendingPinSetup
                )
            }

            composable(
                route = "profile_edit?profileId={profileId}",
                arguments = listOf(navArgument("profileId") {
                    type = NavType.StringType
                    defaultValue = ""
                })
            ) {
                ProfileEditEntry(it, app, navController)
            }

            composable("onboarding") {
                OnboardingEntry(it, app, navController)
            }

            composable("preferences") {
                PreferencesEntry(it, viewModelFactory, navController)
            }

            composable("moment") {
                MomentEntry(it, viewModelFactory, navController, context)
            }

            composable(
                route = "movies_catalog?categoryId={categoryId}&categoryName={categoryName}",
                arguments = listOf(
                    navArgument("categoryId") {
                        type = NavType.StringType
                        nullable = true
                        // Both query arguments are nullable with null defaults, so a bare
                        // "movies_catalog" matches and the entry receives nulls for an unfiltered
                        // catalog.
                        defaultValue = null
                    },
                    navArgument("categoryName") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    }
                )
            ) {
                MoviesCatalogEntry(it, navController, requirePin, goToRecarga, app)
            }

            composable(
                route = "series_catalog?categoryId={categoryId}&categoryName={categoryName}",
                arguments = listOf(
                    navArgument("categoryId") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    },
                    navArgument("categoryName") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    }
                )
            ) {
                SeriesCatalogEntry(it, navController, requirePin, goToRecarga, app)
            }

            composable("profile") {
                ProfileEntry(it, viewModelFactory, app, navController)
            }

            composable("my_list_stub") {
                MyListEntry(it, navController, requirePin, goToRecarga, context, app)
            }

            composable("search") {
                SearchEntry(it, navController, requirePin, goToRecarga, app)
            }

            // seriesId is an integer path argument, so a non-numeric id makes the route fail to
            // match. The categoryName and sourceRow query arguments fall back to null when absent.
            composable(
                route = "series_details/{seriesId}?categoryName={categoryName}&sourceRow={sourceRow}",
                arguments = listOf(
                    navArgument("seriesId") { type = NavType.IntType },
                    navArgument("categoryName") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    },
                    navArgument("sourceRow") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    }
                )
            ) {
                SeriesDetailsEntry(it, context, navController, app)
            }

            composable(
                route = "series_episodes/{seriesId}/{initialSeason}",
                arguments = listOf(
                    navArgument("seriesId") { type = NavType.IntType },
                    navArgument("initialSeason") { type = NavType.IntType }
                )
            ) {
                // Both the series id and the starting season are required integer path segments.
                SeriesEpisodesEntry(it, context, navController, app)
            }

            composable(
                route = "trailer/{videoId}",
                arguments = listOf(navArgument("videoId") { type = NavType.StringType })
            ) {
                TrailerEntry(it, navController)
            }

            composable(
                route = "movie_details/{movieId}?categoryName={categoryName}&sourceRow={sourceRow}",
                arguments = listOf(
                    navArgument("movieId") { type = NavType.IntType },
                    navArgument("categoryName") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    },
                    navArgument("sourceRow") {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    }
                )
            ) {
                MovieDetailsEntry(it, context, navController, app)
            }
            // name falls back to the default when omitted, and profilePath may be null, so only
            // personId is required.
            composable(
                route = "actor_filmography/{personId}?name={name}&profilePath={profilePath}",
                arguments = listOf(
                    navArgument("personId") { type = NavType.IntType },
                    navArgument("name") { type = NavType.StringType; defaultValue = "" },
                    navArgument("profilePath") { type = NavType.StringType; nullable = true; defaultValue = null }
                )
            ) {
                ActorFilmographyEntry(it, navController, app)
            }
        }
    }

    // The graph always starts at splash, which then replaces itself with bootstrap or welcome.
    NavHost(
        navController = navController,
        startDestination = "splash",
        modifier = contentModifier,
        builder = navGraphBuilder
    )
}

/**
 * Shared by the fade animation and the navigation delay in BootstrapRoute, so the route switches
 * just as the fade ends.
 */
private const val BOOTSTRAP_EXIT_FADE_MILLIS = 250

/**
 * popBackStack returns true only if it removed at least one entry above an existing home. When
 * home is missing or already on top, the navigate call adds home. It clears any old home entry and
 * what sits above it, saving and restoring state, and launchSingleTop prevents a duplicate copy.
 */
internal fun goToHomeTab(navController: NavHostController) {
    val homeInStack = navController.popBackStack("home", inclusive = false)
    if (!homeInStack) {
        navController.navigate("home") {
            popUpTo("home") { inclusive = true; saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}

/**
 * Resumes playback at the saved position. Movies start straight from the stored progress;
 * episodes are looked up again in the series details by (season, episode) to get their
 * playable URL. If the episode can't be resolved, [onUnavailable] receives the series id.
 */
internal fun playContinueWatching(
    context: Context,
    app: TelvitorApp,
    scope: CoroutineScope,
    progress: PlaybackProgress,
    onUnavailable: (seriesId: Int) -> Unit
) {
    when (progress.contentType) {
        // Movies need no lookup: the stored URL and position go straight to the player, under the
        // fixed source row label.
        PlaybackContentType.MOVIE -> PlayerActivity.start(
            context = context,
            contentId = progress.contentId,
            contentType = PlaybackContentType.MOVIE,
            title = progress.title,
            streamUrl = progress.playableUrl,
            posterUrl = progress.posterUrl,
            backdropUrl = progress.backdropUrl,
            categoryName = progress.categoryName,
            sourceRow = "Continue Assistindo",
            startPositionMs = progress.positionMs
        )
        PlaybackContentType.EPISODE -> {
            val seriesId = progress.seriesId
            val season = progress.seasonNumber
            val episodeNumber = progress.episodeNumber
            // All three identifiers are needed to locate the episode. If any is missing, the
            // failure is reported at once without a network call.
            if (seriesId != null && season != null && episodeNumber != null) {
                // Runs in the caller's scope, so cancelling that scope abandons the lookup without
                // calling either the player or onUnavailable.
                scope.launch {
                    val repository = app.catalogRepositoryForCurrentSession()
                    // A missing repository or any non-Success result leaves details null, and that
                    // path ends in onUnavailable.
                    val details = (repository?.loadSeriesDetails(seriesId) as? CatalogResult.Success)?.data
                    val episode = details?.let { findEpisode(it, season, episodeNumber) }
                    if (episode != null) {
                        PlayerActivity.start(
                            context = context,
                            contentId = episode.id,
                            contentType = PlaybackContentType.EPISODE,
                            title = progress.title,
                            streamUrl = episode.playableUrl,
                            seriesId = seriesId,
                            seasonNumber = season,
                            episodeNumber = episodeNumber,
                            posterUrl = progress.posterUrl,
                            backdropUrl = progress.backdropUrl,
                            categoryName = progress.categoryName,
                            sourceRow = "Continue Assistindo",
                            startPositionMs = progress.positionMs
                        )
                    } else {
                        onUnavailable(seriesId)
                    }
                }
            } else {
                // 0 stands in when the series id itself is missing. For example, progress with
                // seriesId 12 but no season reports 12.
                onUnavailable(seriesId ?: 0)
            }
        }
    }
}

@Composable
internal fun SplashRoute(navController: NavHostController, app: TelvitorApp) {
    // A stored session sends the user to bootstrap to load the catalog; without one, the user goes
    // to welcome. The splash entry is popped inclusively, so Back cannot return to it.
    val onSplashFinished = remember(app, navController) {
        {
            val destination = if (app.authRepository.hasStoredSession()) {
                "bootstrap"
            } else {
                "welcome"
            }
            navController.navigate(destination) {
                popUpTo("splash") { inclusive = true }
            }
        }
    }
    SplashScreen(onFinished = onSplashFinished)
}

@Composable
internal fun BootstrapRoute(
    navController: NavHostController,
    app: TelvitorApp
) {
    val viewModelFactory = remember {
        // The factory ignores modelClass and always builds a BootstrapViewModel, so the unchecked
        // cast holds only when this view model type is requested. viewModel() caches the result in
        // the back-stack entry, so create runs once per bootstrap entry.
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return BootstrapViewModel(
                    hasStoredSession = { app.authRepository.hasStoredSession() },
                    catalogRepositoryProvider = { app.catalogRepositoryForCurrentSession() },
                    catalogIndexRepositoryProvider = { app.catalogIndexRepositoryForCurrentSession() },
                    reauthenticate = { bootstrapAutoLogin(app) }
                ) as T
            }
        }
    }
    val viewModel: BootstrapViewModel =
        viewModel(factory = viewModelFactory)
    val uiState by viewModel.uiState.collectAsState()
    // Once ready, fade the screen out before replacing the destination.
    var exiting by remember { mutableStateOf(false) }
    val exitFade by animateFloatAsState(
        targetValue = if (exiting) 0f else 1f,
        animationSpec = tween(
            durationMillis = BOOTSTRAP_EXIT_FADE_MILLIS
        ),
        label = "bootstrapExitFade"
    )
    // Trace: the phase becomes READY, exiting flips to true, alpha animates from 1 to 0 over 250
    // ms, the delay waits the same 250 ms, and then home replaces bootstrap.
    LaunchedEffect(uiState.phase) {
        if (uiState.phase == BootstrapPhase.READY && !exiting) {
            exiting = true
            delay(BOOTSTRAP_EXIT_FADE_MILLIS.toLong())
            navController.navigate("home") {
                popUpTo("bootstrap") { inclusive = true }
            }
        }
    }
    // Going back to login clears the session and the catalog cache before navigating, and
    // bootstrap is popped so Back cannot re-enter the loading screen.
    BootstrapScreen(
        uiState = uiState,
        onRetry = viewModel::retry,
        onBackToLogin = {
            app.authRepository.logout()
            app.clearCatalogCache()
            navController.navigate(Routes.login()) {
                popUpTo("bootstrap") { inclusive = true }
            }
        },
        modifier = Modifier.alpha(exitFade)
    )
}
