/*
 * The NavHost's entries: each wraps the destination piece of its route and hands it the route's
 * back-stack entry, so the route's arguments reach the screen.
 */
package com.telvitor.app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.home.HomeViewModel

/**
 * Each entry below only forwards its arguments. Some pass the back-stack entry straight to a
 * destination composable. Others construct a route object and invoke it with this
 * AnimatedContentScope and the entry. Either way, the route's arguments reach the screen.
 */
@Composable
internal fun AnimatedContentScope.WelcomeEntry(entry: NavBackStackEntry, navController: NavHostController) =
    WelcomeDestination(entry, navController)

/**
 * with makes the LoginDestinationContent the receiver of LoginContent while this
 * AnimatedContentScope stays in scope; only LoginContent receives the entry.
 */
@Composable
internal fun AnimatedContentScope.LoginEntry(entry: NavBackStackEntry, factory: TelvitorViewModelFactory, navController: NavHostController) =
    with(LoginDestinationContent(factory, navController)) { LoginContent(entry) }

/**
 * RecargaRoute is built from the factory and navController, then called like a function with the
 * scope and the entry; the later route-object entries follow the same pattern.
 */
@Composable
internal fun AnimatedContentScope.RecargaEntry(entry: NavBackStackEntry, factory: TelvitorViewModelFactory, navController: NavHostController) =
    RecargaRoute(factory, navController)(this, entry)

/** Home: the entry guard, the profile and onboarding checks and the progress pull, then the screen. */
@Composable
internal fun AnimatedContentScope.HomeEntry(
    entry: NavBackStackEntry,
    factory: TelvitorViewModelFactory,
    app: TelvitorApp,
    navController: NavHostController,
    context: Context,
    requirePin: (() -> Unit) -> Unit,
    onRecarga: () -> Unit,
    pendingPinSetup: MutableState<(() -> Unit)?>,
) {
    // Inside the NavHost, viewModel resolves against this back-stack entry's owner, so every
    // composition of this entry gets the same HomeViewModel, which is the one handed to both
    // checks below.
    val homeVm: HomeViewModel = viewModel(factory = factory)
    // The Unit key runs this block once each time the entry enters composition and cancels it if
    // the entry leaves. The three steps run in order, each starting after the previous call
    // returns, so the progress pull comes only after both checks.
    LaunchedEffect(Unit) {
        navController.homeEntryCheck(app, homeVm)
        navController.profileOnboardingCheck(app, homeVm, pendingPinSetup)
        app.launchProgressPull()
    }
    // The content is composed right away, in the same pass that starts the effect, so it does not
    // wait for the checks or the pull to finish.
    with(HomeRouteContent(factory, app, navController, context, requirePin, onRecarga, pendingPinSetup)) { Content(entry) }
}

/**
 * ProfileSelectContent is invoked through its content member rather than called as a function, but
 * it receives the same scope and entry pair.
 */
@Composable
internal fun AnimatedContentScope.ProfileSelectEntry(
    entry: NavBackStackEntry,
    app: TelvitorApp,
    navController: NavHostController,
    requirePin: (() -> Unit) -> Unit,
    pendingPinSetup: MutableState<(() -> Unit)?>,
) = ProfileSelectContent(app, navController, requirePin, pendingPinSetup).content(this, entry)

@Composable
internal fun AnimatedContentScope.ProfileEditEntry(entry: NavBackStackEntry, app: TelvitorApp, navController: NavHostController) =
    ProfileEditRoute(app, navController)(this, entry)

@Composable
internal fun AnimatedContentScope.OnboardingEntry(entry: NavBackStackEntry, app: TelvitorApp, navController: NavHostController) =
    OnboardingRoute(app, navController)(this, entry)

@Composable
internal fun AnimatedContentScope.PreferencesEntry(entry: NavBackStackEntry, factory: TelvitorViewModelFactory, navController: NavHostController) =
    PreferencesRoute(factory, navController)(this, entry)

@Composable
internal fun AnimatedContentScope.MomentEntry(entry: NavBackStackEntry, factory: TelvitorViewModelFactory, navController: NavHostController, context: Context) =
    MomentRoute(factory, navController, context)(this, entry)

/**
 * goToRecarga and requirePin are passed through unchanged; the catalog destination decides when
 * each is called.
 */
@Composable
internal fun AnimatedContentScope.MoviesCatalogEntry(
    entry: NavBackStackEntry,
    navController: NavHostController,
    requirePin: (() -> Unit) -> Unit,
    goToRecarga: () -> Unit,
    app: TelvitorApp,
) = MoviesCatalogDestination(entry, navController, requirePin, goToRecarga, app)

@Composable
internal fun AnimatedContentScope.SeriesCatalogEntry(
    entry: NavBackStackEntry,
    navController: NavHostController,
    requirePin: (() -> Unit) -> Unit,
    goToRecarga: () -> Unit,
    app: TelvitorApp,
) = SeriesCatalogRoute(navController, requirePin, goToRecarga, app)(this, entry)

@Composable
internal fun AnimatedContentScope.ProfileEntry(entry: NavBackStackEntry, factory: TelvitorViewModelFactory, app: TelvitorApp, navController: NavHostController) =
    ProfileDestination(factory, app, navController)(this, entry)

/**
 * MyListDestination takes no back-stack entry; goToRecarga becomes its refresh action, and
 * requirePin guards its profile route.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun AnimatedContentScope.MyListEntry(
    entry: NavBackStackEntry,
    navController: NavHostController,
    requirePin: (() -> Unit) -> Unit,
    goToRecarga: () -> Unit,
    context: Context,
    app: TelvitorApp,
) = MyListDestination(navController, requirePin, goToRecarga, context, app)

@Composable
internal fun AnimatedContentScope.SearchEntry(
    entry: NavBackStackEntry,
    navController: NavHostController,
    requirePin: (() -> Unit) -> Unit,
    goToRecarga: () -> Unit,
    app: TelvitorApp,
) = SearchDestination(navController, requirePin, goToRecarga, app)(this, entry)

@Composable
internal fun AnimatedContentScope.SeriesDetailsEntry(entry: NavBackStackEntry, context: Context, navController: NavHostController, app: TelvitorApp) =
    SeriesDetailsDestination(context, navController, app)(this, entry)

/**
 * SeriesEpisodesDestination, like TrailerDestination, receives the entry directly instead of
 * through a route object.
 */
@Composable
internal fun AnimatedContentScope.SeriesEpisodesEntry(entry: NavBackStackEntry, context: Context, navController: NavHostController, app: TelvitorApp) =
    SeriesEpisodesDestination(entry, context, navController, app)

@Composable
internal fun AnimatedContentScope.TrailerEntry(entry: NavBackStackEntry, navController: NavHostController) =
    TrailerDestination(entry, navController)

@Composable
internal fun AnimatedContentScope.MovieDetailsEntry(entry: NavBackStackEntry, context: Context, navController: NavHostController, app: TelvitorApp) =
    MovieDetailsComposable(context, navController, app)(this, entry)

@Composable
internal fun AnimatedContentScope.ActorFilmographyEntry(entry: NavBackStackEntry, navController: NavHostController, app: TelvitorApp) =
    ActorFilmographyRoute(navController, app)(this, entry)
