/*
 * Holds the app-wide object graph. Session, auth, panel, telemetry and sync services are built
 * once in onCreate, while the user-state repositories (history, favorites, ratings, playback
 * progress) are rebuilt whenever the active profile changes. A profile switch goes through
 * switchProfile. It updates currentProfile, the per-profile personalization prefs and the
 * kids-policy cache, rebinds the repositories to that profile's database, resets progress sync and
 * emits on profileFlow last. Telemetry and the sync services receive lambdas instead of values, so
 * they always read the current profile, prefs and repositories after a switch. Catalog
 * repositories are tied to the session: they are created lazily from the stored session and
 * dropped by clearCatalogCache.
 */
package com.telvitor.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.telvitor.app.core.db.TelvitorDatabase
import com.telvitor.app.core.db.ProfileDatabase
import com.telvitor.app.core.device.TrialAttemptTracker
import com.telvitor.app.core.media.FrameCaptureHelper
import com.telvitor.app.core.security.SecureSessionStore
import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.profile.PinGuard
import com.telvitor.app.data.profile.Profile
import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.data.profile.ProfileStore
import com.telvitor.app.data.profile.ProfileSyncService
import com.telvitor.app.data.profile.SharedPrefsKeyValueStore
import com.telvitor.app.data.repository.AuthRepository
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.FavoriteRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.data.repository.RatingRepository
import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.data.repository.WatchHistoryRepository
import com.telvitor.app.data.sync.ProgressSyncService
import com.telvitor.app.ui.moment.MomentConfigStore
import com.telvitor.app.ui.moment.MomentTelemetry
import com.telvitor.app.ui.moment.PersonalizationPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Dispatcher

/**
 * As an ImageLoaderFactory, this class supplies Coil's shared loader through newImageLoader.
 */
open class TelvitorApp : Application(), ImageLoaderFactory {
    /**
     * Set lazily by catalogRepositoryForCurrentSession and reset to null by clearCatalogCache,
     * which forces a rebuild from the stored session.
     */
    private var catalogRepository: CatalogRepository? = null
    private var catalogIndexRepository: CatalogIndexRepository? = null
    /**
     * This and the next three repositories are reassigned by bindProfileData on every switch, so a
     * reference kept elsewhere keeps pointing at the database that was bound when it was read.
     */
    lateinit var watchHistoryRepository: WatchHistoryRepository
        private set
    lateinit var favoriteRepository: FavoriteRepository
        private set
    lateinit var ratingRepository: RatingRepository
        private set
    lateinit var playbackProgressRepository: PlaybackProgressRepository
        private set
    lateinit var sessionStore: SecureSessionStore
        private set
    lateinit var authRepository: AuthRepository
        private set
    lateinit var trialAttemptTracker: TrialAttemptTracker
        private set

    /** Prefs de personalização do prompt do Momento — recriada no switch de perfil. */
    lateinit var personalizationPrefs: PersonalizationPrefs
        private set

    /** Telemetria anônima do Momento. */
    lateinit var momentTelemetry: MomentTelemetry
        private set

    /** Config do Momento vinda do painel; refrescada no boot. */
    lateinit var momentConfig: com.telvitor.app.ui.moment.MomentConfigStore
        private set
    lateinit var panelRepository: PanelRepository
        private set
    lateinit var tmdbRepository: TmdbRepository
        private set

    /** Sync serverside do progresso da sessão atual. */
    lateinit var progressSync: ProgressSyncService
        private set

    /** Sync da lista de perfis com o servidor (inclui o delete remoto). */
    lateinit var profileSync: ProfileSyncService
        private set

    // ── Perfis ──
    // Cada perfil tem seu próprio banco Room + prefs de personalização.
    // O perfil "main" usa o TelvitorDatabase clássico;
    // perfis criados usam um arquivo dedicado via ProfileDatabase.

    @Volatile
    var currentProfile: Profile = Profile("main", "Perfil principal")
        /**
         * The setter is private: only onCreate, switchProfile and updateProfile assign it, and
         * each of them also pushes the new value to _profileFlow.
         */
        private set

    /**
     * Assigned in onCreate over the "telvitor_profiles" store. Create, update, activate and
     * remove all go through it before a profile sync is scheduled.
     */
    lateinit var profileStore: ProfileStore
        private set

    /** Verificador de PIN dos perfis, criado no primeiro uso. */
    val pinGuard: PinGuard by lazy {
        // Uses the same "telvitor_profiles" store name as profileStore.
        PinGuard(SharedPrefsKeyValueStore(this, "telvitor_profiles"))
    }

    /** Fluxo observável do perfil ativo — mudar o perfil emite aqui. */
    private val _profileFlow = kotlinx.coroutines.flow.MutableStateFlow(currentProfile)
    /**
     * Seeded at construction with the default main profile. onCreate then replaces the value with
     * the stored active profile.
     */
    val profileFlow: kotlinx.coroutines.flow.StateFlow<Profile> = _profileFlow

    /** Escopo do app para métricas/eventos nunca bloquearem a UI. */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Gate de "Quem está assistindo?" já confirmado neste ciclo do
     * app (processo). Começa false a cada abertura fria.
     */
    @Volatile
    var profileConfirmedThisLaunch: Boolean = false

    /** Cache do parse de categorias → kids policy (evita reparse por filme). */
    @Volatile
    private var kidsPolicyCache: com.telvitor.app.ui.moment.KidsPolicy? = null

    /**
     * Política kids do perfil ATIVO: null quando o perfil não é kids
     * (filtro inerte); senão, a política montada a partir das categorias
     * do catálogo. Sem sessão, os conjuntos ficam vazios.
     */
    suspend fun kidsPolicyForCurrentProfile(): com.telvitor.app.ui.moment.KidsPolicy? {
        // Non-kids profiles get null, so callers skip filtering. switchProfile and updateProfile
        // clear the cache, so a cached policy always belongs to the active profile.
        if (!currentProfile.kids) return null
        kidsPolicyCache?.let { return it }
        val repo = catalogRepositoryForCurrentSession()
            ?: return com.telvitor.app.ui.moment.KidsPolicy(emptySet(), emptySet())
        val movieCats = (repo.loadCategories() as? com.telvitor.app.data.catalog.CatalogResult.Success)
            ?.data.orEmpty()
        val seriesCats = (repo.loadSeriesCategories() as? com.telvitor.app.data.catalog.CatalogResult.Success)
            ?.data.orEmpty()
        val built = com.telvitor.app.ui.moment.KidsPolicy.build(movieCats, seriesCats)
        // Só cacheia se as categorias de filmes e de séries realmente vieram.
        if (movieCats.isNotEmpty() && seriesCats.isNotEmpty()) {
            kidsPolicyCache = built
        }
        return built
    }

    /**
     * Alterna o perfil ATIVO: aponta o perfil ativo no store, recria o
     * perfil corrente e os prefs de personalização (settings são por perfil)
     * e religa os repositórios ao banco do perfil. Retorna false se o store
     * recusar o perfil.
     */
    fun switchProfile(id: String): Boolean {
        // Switching to the profile that is already active reports success without rebinding
        // anything or emitting again.
        if (id == currentProfile.id) return true
        // The store is updated first. If it rejects the id, no in-memory state has been touched
        // yet.
        if (!profileStore.setActive(id)) return false
        currentProfile = profileStore.active()
        // Personalização do prompt é por perfil — recria no switch.
        personalizationPrefs = PersonalizationPrefs(this, currentProfile.id, currentProfile.kids)
        // Dropped because the new profile's kids flag, and therefore its policy, may differ.
        kidsPolicyCache = null
        // Rebinds the DAOs before progress sync is reset and before observers are notified. This
        // way, anything reacting to profileFlow already sees the new profile's repositories.
        bindProfileData(currentProfile)
        // Reseta o estado do sync de progresso para o novo perfil.
        progressSync.resetState()
        // Emitted last, so collectors of profileFlow observe a fully switched app.
        _profileFlow.value = currentProfile
        return true
    }

    /** Cria um perfil e devolve-o (ou null se o store recusar). */
    fun createProfile(name: String, avatar: Int, kids: Boolean): Profile? {
        val created = profileStore.add(name, avatar, kids)
        // A server sync is scheduled only when the store actually created the profile.
        if (created != null) profileSync.syncSoon()
        return created
    }

    /** Renomeia/edita e reflete o nome se for o perfil ativo. */
    fun updateProfile(id: String, name: String, avatar: Int, kids: Boolean): Profile? {
        val updated = profileStore.update(id, name, avatar, kids) ?: return null
        profileSync.syncSoon()
        // Only the active profile needs its in-memory copies refreshed. The kids flag may have
        // changed, so the prefs and the kids policy are rebuilt as well.
        if (id == currentProfile.id) {
            currentProfile = updated
            personalizationPrefs = PersonalizationPrefs(this, updated.id, updated.kids)
            kidsPolicyCache = null
            _profileFlow.value = updated
        }
        return updated
    }

    /**
     * Limpa só os dados LOCAIS do perfil (banco + prefs + thumbnails), sem
     * chamar o servidor. Nunca mexe no perfil main; se o perfil for o ativo,
     * volta ao main e exige nova confirmação do gate.
     */
    suspend fun removeProfileLocalData(id: String) {
        // Main's data lives in the shared TelvitorDatabase and is never wiped through this path.
        if (id == "main") return
        if (currentProfile.id == id) {
            switchProfile("main")
            // Resets the "who is watching" gate, so the user must pick a profile again after being
            // moved to main.
            profileConfirmedThisLaunch = false
        }
        wipeProfileLocalData(id)
    }

    /**
     * Runs on the IO dispatcher because it opens a database, deletes files and removes the
     * profile's database.
     */
    private suspend fun wipeProfileLocalData(id: String): Unit = withContext(Dispatchers.IO) {
        // 1. Apaga as thumbnails físicas referenciadas pelo banco do perfil
        // antes de apagar o banco; falhas aqui não impedem o resto.
        runCatching {
            // Thumbnail paths are read from the profile's own database, so this must run before
            // the database is deleted. Blank paths are skipped, and any exception is swallowed so
            // the deletion below still runs.
            val dao = ProfileDatabase.get(this@TelvitorApp, id).playbackProgressDao()
            dao.allThumbnailPaths()
                .filter { it.isNotBlank() }
                .forEach { FrameCaptureHelper.deleteThumbnail(it) }
        }
        com.telvitor.app.core.db.ProfileDatabase.delete(this@TelvitorApp, id)
        // 2. Prefs de personalização do perfil — NÃO são apagadas junto com o banco.
        PersonalizationPrefs(this@TelvitorApp, id).deleteAll()
    }

    /**
     * Apaga o perfil de VERDADE — **exclusão permanente**: pede ao servidor
     * para esquecer os dados do perfil e só depois limpa o local. Não apaga
     * se o perfil não existir ou se [ProfileRules.canDelete] recusar.
     */
    suspend fun deleteProfile(id: String): Boolean {
        // An unknown id or a refusal from ProfileRules.canDelete returns false before anything is
        // changed.
        val victim = profileStore.list().firstOrNull { it.id == id } ?: return false
        if (!ProfileRules.canDelete(victim, profileStore.list())) return false
        // Moves to main first, so the repositories are no longer bound to the database that is
        // about to be wiped.
        if (currentProfile.id == id) {
            // Sai do perfil antes de apagá-lo.
            switchProfile("main")
        }
        // Best-effort — falha no servidor não impede a limpeza local.
        runCatching {
            // Exceptions from this server request are swallowed. The local wipe and the store
            // removal happen either way.
            panelRepository.forgetMomentData(authRepository.deviceId, true, victim.id, true)
        }
        wipeProfileLocalData(victim.id)
        // The returned value reflects only the store removal, not the outcome of the server
        // request.
        val removed = profileStore.remove(victim.id)
        profileSync.syncSoon()
        return removed
    }

    /**
     * Liga os repositórios de estado do usuário ao banco do perfil:
     *  - perfil `main` → singleton [TelvitorDatabase];
     *  - perfil criado → arquivo dedicado via [ProfileDatabase].
     *
     * O catálogo não passa por aqui — fica no [TelvitorDatabase] global.
     */
    private fun bindProfileData(profile: Profile) {
        // O tag do nome de arquivo de frame (FrameCaptureHelper) é por perfil
        // pra não sobrescrever frames de outro perfil.
        com.telvitor.app.core.media.FrameCaptureHelper.setProfileTag(
            if (profile.isMain) "" else "${profile.id}_",
        )
        // Each DAO is a val assigned in exactly one branch, so all four are set before the
        // repositories are built. Before that, the frame tag is empty for main and "<id>_"
        // otherwise; for example, id "abc" gives "abc_".
        val progressDao: com.telvitor.app.core.db.PlaybackProgressDao
        val fav: com.telvitor.app.core.db.FavoriteDao
        val hist: com.telvitor.app.core.db.WatchHistoryDao
        val rate: com.telvitor.app.core.db.RatingDao
        // Main uses the shared TelvitorDatabase singleton. Any other profile opens its own
        // ProfileDatabase, keyed by profile.id.
        if (profile.isMain) {
            val d = com.telvitor.app.core.db.TelvitorDatabase.getInstance(this)
            progressDao = d.playbackProgressDao(); fav = d.favoriteDao()
            hist = d.watchHistoryDao(); rate = d.ratingDao()
        } else {
            val p = com.telvitor.app.core.db.ProfileDatabase.get(this, profile.id)
            progressDao = p.playbackProgressDao(); fav = p.favoriteDao()
            hist = p.watchHistoryDao(); rate = p.ratingDao()
        }
        watchHistoryRepository = WatchHistoryRepository(hist)
        favoriteRepository = FavoriteRepository(fav)
        ratingRepository = RatingRepository(rate)
        // The callbacks read watchHistoryRepository and progressSync only when they run. That is
        // why onCreate can bind before progressSync is assigned, as long as no progress is saved
        // or removed in between.
        playbackProgressRepository = PlaybackProgressRepository(
            progressDao,
            { path -> com.telvitor.app.core.media.FrameCaptureHelper.deleteThumbnail(path) },
            { progress -> watchHistoryRepository.recordCompletion(progress) },
            // Progresso salvo/removido vai para o sync serverside.
            { progress -> progressSync.onSaved(progress) },
            { progress -> progressSync.onRemoved(progress) },
        )
    }

    override fun onCreate() {
        super.onCreate()
        // Classificação do device antes de qualquer uso.
        com.telvitor.app.core.DevicePerformance.init(this)
        // Preferência do mini banner.
        com.telvitor.app.core.MiniBannerPrefs.init(this)
        // The session store is built before AuthRepository, which receives it, and before any
        // catalog repository, since those read the session from it.
        sessionStore = SecureSessionStore(this)
        authRepository = AuthRepository(
            deviceIdProvider = com.telvitor.app.core.device.DeviceIdProvider(this),
            sessionStore = sessionStore,
        )
        trialAttemptTracker = com.telvitor.app.core.device.TrialAttemptTracker(this)
        panelRepository = PanelRepository()
        // Perfis ANTES da personalização (que agora é por perfil).
        profileStore = ProfileStore(com.telvitor.app.data.profile.SharedPrefsKeyValueStore(this, "telvitor_profiles"))
        // Prefs are keyed by the active profile's id and kids flag, so the store must exist and be
        // read before personalizationPrefs is created.
        currentProfile = profileStore.active()
        _profileFlow.value = currentProfile
        personalizationPrefs = PersonalizationPrefs(this, currentProfile.id, currentProfile.kids)
        // Amostras anônimas do Momento → painel (respeitando o toggle de
        // personalização) e config remota, logo cedo.
        momentTelemetry = MomentTelemetry(
            panelRepository,
            authRepository.deviceId,
            applicationScope,
            { personalizationPrefs.enabled },
            { currentProfile.serverId },
        )
        // The config store and the telemetry share applicationScope, so their network work runs on
        // IO and never blocks onCreate.
        momentConfig = MomentConfigStore(panelRepository, applicationScope)
        // Called once at boot; nothing else here refreshes it.
        momentConfig.refreshOnce()
        tmdbRepository = TmdbRepository("YOUR_TMDB_API_KEY")
        // Pré-carrega o mapa filme→idioma original, consultando o TMDB
        // pra o taste loader aplicar o idioma principal sem custo.
        com.telvitor.app.data.repository.MovieLanguageRegistry.init(this) { id ->
            tmdbRepository.movieOriginalLanguage(id)
        }
        // Runs after the prefs exist and before progressSync is built. The progress callbacks only
        // reach progressSync when they fire.
        bindProfileData(currentProfile)
        // If the service is not a UiModeManager, the safe call yields null and the comparison is
        // false, so the platform string becomes "mobile".
        val isTv = (getSystemService(Context.UI_MODE_SERVICE) as? android.app.UiModeManager)
            ?.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
        // Sync serverside do progresso: só sincroniza com a preferência
        // "syncProgress" do perfil ligada.
        progressSync = ProgressSyncService(
            panelRepository,
            authRepository.deviceId,
            if (isTv) "tv" else "mobile",
            applicationScope,
            { playbackProgressRepository },
            { catalogRepositoryForCurrentSession() },
            { personalizationPrefs.syncProgress },
            // O perfil vai junto para o servidor.
            { currentProfile.serverId },
        )
        // Perfis apagados no servidor têm os dados locais removidos.
        profileSync = com.telvitor.app.data.profile.ProfileSyncService(
            panelRepository,
            authRepository.deviceId,
            profileStore,
            applicationScope,
            { authRepository.hasStoredSession() },
            { serverId -> removeProfileLocalData(serverId) },
        )
        // Com sessão guardada, sincroniza os perfis pouco depois do boot.
        applicationScope.launch {
            // Scheduled only when a session is stored. runCatching keeps a failure from escaping
            // this coroutine, and the 3000L argument is passed to syncSoon.
            runCatching { if (authRepository.hasStoredSession()) profileSync.syncSoon(3000L) }
        }
    }

    /**
     * Returns the cached repository when present. Otherwise it needs a stored session (null
     * without one), builds on the global TelvitorDatabase catalog DAOs whatever the profile, and
     * caches the result until clearCatalogCache.
     */
    fun catalogRepositoryForCurrentSession(): CatalogRepository? {
        catalogRepository?.let { return it }
        val session = sessionStore.readSession() ?: return null
        val database = TelvitorDatabase.getInstance(this)
        return CatalogRepository(
            session,
            database.catalogMovieDao(),
            database.catalogSeriesDao(),
            database.catalogEpisodeDao(),
        ).also { catalogRepository = it }
    }

    fun clearCatalogCache() {
        // Zera o registry de idioma e os repositórios da sessão, depois
        // limpa as tabelas do catálogo em segundo plano.
        com.telvitor.app.data.repository.MovieLanguageRegistry.clear()
        // Nulling both forces the next ...ForCurrentSession call to rebuild from whatever session
        // is stored at that point.
        catalogRepository = null
        catalogIndexRepository = null
        val database = TelvitorDatabase.getInstance(this)
        // The tables are cleared on applicationScope without waiting, so this method returns
        // before they are empty.
        applicationScope.launch {
            database.catalogMovieDao().clearAll()
            database.catalogSeriesDao().clearAll()
            database.catalogEpisodeDao().clearAll()
            database.syncMetadataDao().clearAll()
        }
    }

    /**
     * Monta o [com.telvitor.app.ui.moment.TasteLoader] do perfil ativo
     * (sessão atual + prefs por perfil). Devolve null se não houver sessão.
     */
    fun tasteLoaderForCurrentSession(): com.telvitor.app.ui.moment.TasteLoader? {
        // Built fresh on each call from the currently bound repositories and prefs, so it reflects
        // the profile that is active when called.
        val repo = catalogRepositoryForCurrentSession() ?: return null
        return com.telvitor.app.ui.moment.TasteLoader(
            repo,
            playbackProgressRepository,
            watchHistoryRepository,
            favoriteRepository,
            ratingRepository,
            personalizationPrefs,
        )
    }

    /**
     * Uses the same lazy caching and session requirement as catalogRepositoryForCurrentSession. It
     * also receives the sync-metadata DAO and a MovieYearsSync given movie_years.json in filesDir.
     */
    fun catalogIndexRepositoryForCurrentSession(): CatalogIndexRepository? {
        catalogIndexRepository?.let { return it }
        val session = sessionStore.readSession() ?: return null
        val database = TelvitorDatabase.getInstance(this)
        return CatalogIndexRepository(
            session,
            database.catalogMovieDao(),
            database.catalogSeriesDao(),
            database.syncMetadataDao(),
            database.catalogEpisodeDao(),
            com.telvitor.app.data.repository.MovieYearsSync(
                database.catalogMovieDao(),
                java.io.File(filesDir, "movie_years.json"),
            ),
        ).also { catalogIndexRepository = it }
    }

    /**
     * Coil ajustado para aparelhos modestos: cache de memória pelo
     * memoryClass, cache em disco de 100 MB e decode em RGB_565 em low-end.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        // Permite RGB_565 só em low-end; no resto fica ARGB.
        .allowRgb565(com.telvitor.app.core.DevicePerformance.isLowEnd)
        .memoryCache {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // memoryClass is the app's approximate heap limit in megabytes, as reported by
            // ActivityManager.
            val memoryClassMb = activityManager.memoryClass
            // aparelho apertado: cache menor para não competir com o heap
            val memCacheMb = if (memoryClassMb <= 128) 24 else 40
            // Converts to bytes in Int arithmetic: 24 MB is 25,165,824 bytes and 40 MB is
            // 41,943,040, both well within range.
            MemoryCache.Builder(this).maxSizeBytes(memCacheMb * 1024 * 1024).build()
        }
        .diskCache {
            // 100 MB em disco.
            DiskCache.Builder().directory(cacheDir.resolve("image_cache")).maxSizeBytes(100L * 1024 * 1024).build()
        }
        // Limita as conexões paralelas do carregador de imagens.
        .okHttpClient {
            // This client is used only by Coil and allows at most 24 concurrent image requests
            // overall and 8 per host.
            Dispatcher().apply { maxRequests = 24; maxRequestsPerHost = 8 }
                .let { okhttp3.OkHttpClient.Builder().dispatcher(it).build() }
        }
        // Ignora os cabeçalhos de cache (Cache-Control/ETag) do servidor.
        .respectCacheHeaders(false)
        // 2 decodes paralelos com até 4 núcleos, 3 acima disso.
        .bitmapFactoryMaxParallelism(if (Runtime.getRuntime().availableProcessors() <= 4) 2 else 3)
        // Em low-end, RGB_565 (2 B/px) em vez de ARGB_8888 (4 B/px).
        .bitmapConfig(
            if (com.telvitor.app.core.DevicePerformance.isLowEnd) android.graphics.Bitmap.Config.RGB_565
            else android.graphics.Bitmap.Config.ARGB_8888,
        )
        .build()
}
