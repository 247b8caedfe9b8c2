/*
 * Builds every ViewModel in the app from the TelvitorApp object graph and picks the constructor
 * by matching the requested class in a single when. Services that depend on the catalog are
 * created only when the current session yields a catalog repository, so one factory can produce a
 * ViewModel with or without its personalization or recommendation service. Values such as the kids
 * flag, the cache key and the display name are read once, when the ViewModel is created. The
 * provider lambdas instead read the app's state every time they are invoked.
 */
package com.telvitor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.ui.home.HomeCompositionClient
import com.telvitor.app.ui.home.HomePersonalizationService
import com.telvitor.app.ui.home.HomeViewModel
import com.telvitor.app.ui.login.LoginViewModel
import com.telvitor.app.ui.moment.CandidatePoolBuilder
import com.telvitor.app.ui.moment.KidsPolicy
import com.telvitor.app.ui.moment.MomentRecommendationService
import com.telvitor.app.ui.moment.MomentViewModel
import com.telvitor.app.ui.moment.TasteLoader
import com.telvitor.app.ui.preferences.PreferencesViewModel
import com.telvitor.app.ui.profile.ProfileViewModel
import com.telvitor.app.ui.recarga.RecargaViewModel
import com.telvitor.app.ui.trial.TrialViewModel

/**
 * Factory única para todos os ViewModels do app: monta cada um a partir do grafo do [TelvitorApp],
 * injetando os repositórios adequados (auth / catálogo da sessão atual).
 */
class TelvitorViewModelFactory(private val app: TelvitorApp) : ViewModelProvider.Factory {

    /**
     * The unchecked casts hold because each branch builds exactly the class it matched. A class
     * with no branch reaches the else branch and throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (modelClass) {
            // These screens receive only the auth repository (the trial screen also gets the
            // attempt tracker) and take no catalog repository.
            LoginViewModel::class.java -> LoginViewModel(app.authRepository) as T
            TrialViewModel::class.java -> TrialViewModel(app.authRepository, app.trialAttemptTracker) as T
            RecargaViewModel::class.java -> RecargaViewModel(app.authRepository) as T
            ProfileViewModel::class.java -> ProfileViewModel(app.authRepository) as T
            // The HomeViewModel call mixes named and positional arguments, and the positional ones
            // depend on their place in the constructor. The catalog repository is fetched again
            // for the personalization service. When it is null, the ViewModel gets no
            // personalization service at all.
            HomeViewModel::class.java -> HomeViewModel(
                authRepository = app.authRepository,
                app.catalogRepositoryForCurrentSession(),
                playbackProgressRepository = app.playbackProgressRepository,
                panelRepository = app.panelRepository,
                app.catalogIndexRepositoryForCurrentSession(),
                tmdbRepository = app.tmdbRepository,
                watchHistoryRepository = app.watchHistoryRepository,
                app.catalogRepositoryForCurrentSession()?.let { repository ->
                    HomePersonalizationService(
                        poolBuilder = CandidatePoolBuilder(
                            catalog = repository,
                            index = app.catalogIndexRepositoryForCurrentSession(),
                        ),
                        tasteLoader = TasteLoader(
                            catalog = repository,
                            progressRepo = app.playbackProgressRepository,
                            historyRepo = app.watchHistoryRepository,
                            favoriteRepo = app.favoriteRepository,
                            ratingRepo = app.ratingRepository,
                            prefs = app.personalizationPrefs,
                        ),
                        homeEnabled = { app.momentConfig.homePersonalized },
                        familyMode = { app.personalizationPrefs.familyMode },
                    )
                },
                homeCompositionClient = HomeCompositionClient(
                    panel = app.panelRepository,
                    deviceId = app.authRepository.deviceId,
                    prefs = app.personalizationPrefs,
                    familyMode = { app.personalizationPrefs.familyMode },
                    profileId = { app.currentProfile.serverId },
                ),
                kidsPolicyProvider = if (app.currentProfile.kids) {
                    // For a kids profile, the policy is loaded lazily inside a suspend lambda, and
                    // a null result becomes a policy with two empty sets. The kids check itself
                    // runs only once, when the ViewModel is created.
                    suspend { app.kidsPolicyForCurrentProfile() ?: KidsPolicy(emptySet(), emptySet()) }
                } else {
                    // Profiles that are not kids profiles get a null provider rather than an empty
                    // policy.
                    null
                },
            ) as T
            // The recommendation service is null when there is no catalog repository, but
            // telemetry is always passed. The cache key is the username's String.hashCode in base
            // 16, a dash, then the profile id, so a hash of -255 gives "-ff-" followed by the id.
            MomentViewModel::class.java -> MomentViewModel(
                service = app.catalogRepositoryForCurrentSession()?.let { repository ->
                    MomentRecommendationService(
                        catalog = repository,
                        index = app.catalogIndexRepositoryForCurrentSession(),
                        progressRepo = app.playbackProgressRepository,
                        historyRepo = app.watchHistoryRepository,
                        favoriteRepo = app.favoriteRepository,
                        ratingRepo = app.ratingRepository,
                        prefs = app.personalizationPrefs,
                        // Chave desta credencial + perfil: o cache nunca atravessa conta nem serve para o
                        // perfil vizinho. Formato: base16(hash) do usuário + id do perfil.
                        profileKey = "${app.authRepository.currentSession()?.username.orEmpty().hashCode().toString(16)}-${app.currentProfile.id}",
                        weightsProvider = { app.momentConfig.weights },
                        ttlProvider = { app.momentConfig.cacheTtlMs },
                    )
                },
                telemetry = app.momentTelemetry,
            ) as T
            // The TasteLoader built in the run block is the second, positional argument.
            // displayName is fixed at creation as the avatar emoji, a space and the profile name.
            // The profile server id, retention days and remote clearing are lambdas evaluated on
            // each use.
            PreferencesViewModel::class.java -> PreferencesViewModel(
                prefs = app.personalizationPrefs,
                run {
                    // Unlike Home and Moment, this screen has no null fallback: with no catalog
                    // repository, error throws IllegalStateException and creation fails.
                    val repository = app.catalogRepositoryForCurrentSession() ?: error("sem sessao")
                    TasteLoader(
                        catalog = repository,
                        progressRepo = app.playbackProgressRepository,
                        historyRepo = app.watchHistoryRepository,
                        favoriteRepo = app.favoriteRepository,
                        ratingRepo = app.ratingRepository,
                        prefs = app.personalizationPrefs,
                    )
                },
                ratingRepo = app.ratingRepository,
                favoriteRepo = app.favoriteRepository,
                historyRepo = app.watchHistoryRepository,
                progressRepo = app.playbackProgressRepository,
                panelRepo = app.panelRepository,
                deviceId = app.authRepository.deviceId,
                retentionDays = { app.momentConfig.retentionDays },
                clearRemoteProgress = { app.progressSync.clearRemote() },
                profileId = { app.currentProfile.serverId },
                profileLabel = "${ProfileRules.avatarEmoji(app.currentProfile.avatar)} ${app.currentProfile.name}",
            ) as T
            else -> throw IllegalArgumentException("ViewModel desconhecido: $modelClass")
        }
    }
}
