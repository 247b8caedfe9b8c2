/*
 * Builds an in-memory index of dubbed/subtitled movie pairs and of each movie's original language
 * from the catalog DAO, and answers per-movie language hints from it. refresh rebuilds the pair
 * and candidate sets under a mutex, restoring saved pair decisions and languages from
 * SharedPreferences, and then starts one background worker. request puts lookups into a bounded
 * deque, deduplicated by a key set, and signals a conflated channel. The worker drains the deque
 * newest first, resolves TMDB ids and languages, and writes the results to the state map and to
 * prefs. init must run first, or prefs and language lookups do nothing.
 */
package com.telvitor.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.telvitor.app.core.db.CatalogMovieDao
import com.telvitor.app.core.db.DubLegPairRow
import com.telvitor.app.domain.hasLegSuffix
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Índice local de filmes dublados/legendados pareados e do idioma original de cada um,
 * montado a partir do catálogo.
 */
object MovieLanguageRegistry {
    // Pares dublado/legendado confirmados (ids do catálogo).
    private var pairIds by mutableStateOf<Set<Int>>(emptySet())

    // Verdadeiro depois do primeiro refresh bem-sucedido.
    private var ready by mutableStateOf(false)

    /**
     * Id do catálogo -> idioma original ("en", "pt" ou "other").
     * Também salvo nas prefs com a chave "lang:<id>".
     */
    private val originalLang = mutableStateMapOf<Int, String>()

    private const val PREFS = "movie_languages"
    /**
     * Upper bound on queued jobs; when request pushes past it, the oldest entries are dropped and
     * their keys freed.
     */
    private const val MAX_PENDING = 40
    private val mutex = Mutex()
    private var prefsContext: Context? = null
    // Candidatos a par ainda sem confirmação pelo TMDB.
    private var candidateIds by mutableStateOf<Set<Int>>(emptySet())

    // Resolve o id do catálogo para o id do TMDB.
    @Volatile
    private var tmdbIdFetcher: (suspend (Int) -> Int?)? = null

    // Idioma original de um id do TMDB.
    private var languageFetcher: (suspend (Int) -> String?)? = null

    /**
     * A plain flag is enough because startWorkersIfNeeded is only called inside refresh's mutex.
     */
    private var workersStarted = false

    /** Chaves dos trabalhos que já estão na fila. */
    private val queued = ConcurrentHashMap.newKeySet<Int>()

    // Incrementado por clear; um trabalho só grava se a geração dele ainda for a atual.
    @Volatile
    private var generation = 0

    // Geração em que o trabalho atual foi retirado da fila.
    @Volatile
    private var jobGeneration = 0
    /**
     * SupervisorJob keeps the scope alive if the worker's coroutine fails, and process is also
     * wrapped in runCatching.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Id do catálogo -> par dublado/legendado ao qual pertence.
    @Volatile
    private var pairOf: Map<Int, DubLegPairRow> = emptyMap()

    // Guarda o contexto e a busca do idioma original.
    fun init(context: Context, originalLanguageOf: suspend (Int) -> String?) {
        prefsContext = context.applicationContext
        languageFetcher = originalLanguageOf
    }
    /**
     * Shared by request callers and the worker; every access synchronizes on the deque itself.
     */
    private val pending = ArrayDeque<Job>()
    /**
     * Conflated, so several trySend calls before the worker wakes collapse into one signal;
     * nothing is lost, because each signal drains the whole deque.
     */
    private val wake = Channel<Unit>(Channel.CONFLATED)

    private fun prefs() = prefsContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Desfaz a montagem (ao trocar de conta). */
    fun clear() {
        ready = false
        pairIds = emptySet()
        candidateIds = emptySet()
        originalLang.clear()
        pairOf = emptyMap()
        queued.clear()
        synchronized(pending) { generation++; pending.clear() }
        // This also erases the saved "0"/"1" pair decisions and the "lang:" entries, so candidates
        // are checked again after the next refresh; workersStarted stays true, so the same worker
        // is reused.
        prefs()?.edit()?.clear()?.apply()
    }

    /**
     * A indicação local para este filme.
     * null quando ainda não há indicação (índice não montado, candidato pendente
     * ou idioma original desconhecido).
     */
    fun languagesOf(movieId: Int, title: String): MovieLanguages? {
        if (!ready) return null
        // A candidate stays without a hint until process confirms or rejects it, even if a
        // language is known.
        if (movieId in candidateIds) return null
        if (movieId in pairIds) {
            val s = originalLang[movieId] ?: return null
            // For a pair, "en" gives PT_EN, while "pt" or "other" gives PT.
            return if (s == "en") MovieLanguages.PT_EN else MovieLanguages.PT
        }
        // A subtitled title outside any pair with language "other", or with no language yet,
        // yields null, which is what request then tries to fill.
        if (hasLegSuffix(title)) { // legendado avulso: depende do idioma original
            return when (originalLang[movieId]) {
                "en" -> MovieLanguages.EN
                "pt" -> MovieLanguages.PT
                else -> null
            }
        }
        // Every other movie gets PT with no lookup.
        return MovieLanguages.PT
    }

    /**
     * Coloca na fila a busca da indicação de um filme ainda sem indicação local.
     * O trabalhador processa a fila.
     */
    fun request(movieId: Int, title: String) {
        // Calls before the first successful refresh are ignored, because the index and the TMDB
        // fetcher are not set yet.
        if (!ready || tmdbIdFetcher == null) return
        val pair = pairOf[movieId]
        val work = when {
            movieId in candidateIds && pair != null -> Job.Pair(pair, needsTmdbMatch = true)
            movieId in pairIds && pair != null && originalLang[movieId] == null ->
                Job.Pair(pair, needsTmdbMatch = false)
            movieId !in pairIds && movieId !in candidateIds && hasLegSuffix(title) ->
                if (originalLang[movieId] == null) Job.Single(movieId) else null
            else -> null
        } ?: return
        // Pair jobs are keyed by dubId, so both members share one entry; with dubId 10 and legId
        // 11, request(11) uses key 10 and is skipped if 10 is already queued.
        val key = if (work is Job.Pair) work.pair.dubId else movieId
        if (queued.add(key)) {
            synchronized(pending) {
                pending.addLast(work)
                // Mantém só os pedidos mais recentes; os descartados podem ser pedidos de novo.
                while (pending.size > MAX_PENDING) {
                    val dropped = pending.pollFirst() ?: break
                    // A job is either Pair or Single, so the cast cannot fail.
                    queued.remove(if (dropped is Job.Pair) dropped.pair.dubId else (dropped as Job.Single).id)
                }
            }
            wake.trySend(Unit)
        }
    }

    /**
     * Reconstrói o índice a partir do catálogo, sob a mutex.
     */
    suspend fun refresh(dao: CatalogMovieDao, fetcher: (suspend (Int) -> Int?)?) {
        mutex.withLock {
            // If the pair query fails, the previous index and ready flag stay as they were.
            val rows = runCatching { dao.findDubLegPairs() }.getOrNull() ?: return
            val pairs = HashSet<Int>()
            val map = HashMap<Int, DubLegPairRow>()
            for (row in uniquePairs(rows)) {
                pairs.add(row.dubId)
                pairs.add(row.legId)
                map[row.dubId] = row
                map[row.legId] = row
            }
            // Candidatos: sem prova até o TMDB confirmar; a decisão anterior fica salva nas prefs.
            val p = prefs()
            val candidateSet = HashSet<Int>()
            // A failing candidate query is treated as having no candidates.
            val candidates = runCatching { dao.findDubLegCandidatePairs() }.getOrNull().orEmpty()
            for (row in uniquePairs(candidates)) {
                // A candidate that shares a movie with a confirmed pair is discarded.
                if (row.dubId in pairs || row.legId in pairs) continue
                when (p?.getString("${row.dubId}:${row.legId}", null)) {
                    "0" -> Unit // já se sabe que não é par.
                    "1" -> { // par já confirmado.
                        pairs.add(row.dubId); pairs.add(row.legId)
                        map[row.dubId] = row; map[row.legId] = row
                    }
                    else -> {
                        candidateSet.add(row.dubId); candidateSet.add(row.legId)
                        map[row.dubId] = row; map[row.legId] = row
                    }
                }
            }
            // Idiomas originais já salvos.
            p?.all?.forEach { (k, v) ->
                if (k.startsWith("lang:") && v is String) {
                    // Saved languages are merged into the map; entries already present are kept or
                    // overwritten, never cleared here.
                    k.removePrefix("lang:").toIntOrNull()?.let { originalLang[it] = v }
                }
            }
            // ready is set last, so languagesOf never sees it true with the new sets only partly
            // assigned.
            pairOf = map
            tmdbIdFetcher = fetcher
            candidateIds = candidateSet
            pairIds = pairs
            ready = true
            startWorkersIfNeeded()
        }
    }

    // Só mantém pares em que o dublado e o legendado aparecem uma única vez.
    private fun uniquePairs(rows: List<DubLegPairRow>): List<DubLegPairRow> {
        // Example: for rows (1,2), (1,3), (4,5), dubId 1 counts 2, so only (4,5) is kept.
        val dubCount = HashMap<Int, Int>(rows.size)
        val legCount = HashMap<Int, Int>(rows.size)
        for (row in rows) {
            dubCount[row.dubId] = (dubCount[row.dubId] ?: 0) + 1
            legCount[row.legId] = (legCount[row.legId] ?: 0) + 1
        }
        return rows.filter { dubCount[it.dubId] == 1 && legCount[it.legId] == 1 }
    }

    /** Inicia o trabalhador uma única vez. */
    private fun startWorkersIfNeeded() {
        if (workersStarted) return
        workersStarted = true
        scope.launch { registryWorker() }
    }

    // Processa primeiro os pedidos mais recentes, com pausa entre eles.
    private suspend fun registryWorker() {
        for (signal in wake) {
            while (true) {
                // pollLast takes the most recently requested job first, since it is likely the one
                // on screen.
                val job = synchronized(pending) { jobGeneration = generation; pending.pollLast() } ?: break
                val key = if (job is Job.Pair) job.pair.dubId else (job as Job.Single).id
                // Failures are swallowed; the key is freed afterwards either way, so the movie can
                // be requested again.
                runCatching { process(job) }
                queued.remove(key)
                // The 400 ms pause spaces out remote lookups between jobs.
                delay(400L)
            }
        }
    }

    /** TMDB -> idioma original normalizado ("en", "pt" ou "other"). */
    private suspend fun lookupLanguage(tmdbId: Int): String? {
        // Non-positive TMDB ids are treated as no match.
        if (tmdbId <= 0) return null
        val s = languageFetcher?.invoke(tmdbId) ?: return null
        // Comparison ignores case: "EN" becomes "en", and "fr" becomes "other".
        return when (s.lowercase()) {
            "en" -> "en"
            "pt" -> "pt"
            else -> "other"
        }
    }

    private suspend fun process(job: Job) {
        val fetcher = tmdbIdFetcher ?: return
        when (job) {
            is Job.Single -> {
                val tmdb = fetcher(job.id) ?: return
                lookupLanguage(tmdb)?.let { storeLanguage(job.id, it) }
            }
            is Job.Pair -> {
                val pair = job.pair
                // A null TMDB id ends the job without recording anything, so a candidate stays a
                // candidate and can be requested again.
                val dubTmdb = fetcher(pair.dubId) ?: return
                if (!job.needsTmdbMatch) {
                    lookupLanguage(dubTmdb)?.let { lang ->
                        storeLanguage(pair.dubId, lang)
                        storeLanguage(pair.legId, lang)
                    }
                    return
                }
                delay(150) // pausa entre as duas consultas do candidato.
                val legTmdb = fetcher(pair.legId) ?: return
                if (jobGeneration != generation) return
                when {
                    // A non-positive id on either side ends the job without saving a decision.
                    dubTmdb <= 0 || legTmdb <= 0 -> return
                    // Both titles resolve to the same TMDB movie, which confirms the pair; "1" is
                    // saved so later refreshes skip the lookup.
                    dubTmdb == legTmdb -> {
                        prefs()?.edit()?.putString("${pair.dubId}:${pair.legId}", "1")?.apply()
                        lookupLanguage(dubTmdb)?.let { lang ->
                            storeLanguage(pair.dubId, lang)
                            storeLanguage(pair.legId, lang)
                        }
                        // New sets are assigned rather than mutated, so Compose readers of the
                        // state see the change.
                        if (jobGeneration != generation) return
                        pairIds = pairIds + pair.dubId + pair.legId
                        candidateIds = candidateIds - pair.dubId - pair.legId
                    }
                    else -> {
                        // TMDB diferente: não é par. Guarda a decisão e só o idioma do legendado.
                        prefs()?.edit()?.putString("${pair.dubId}:${pair.legId}", "0")?.apply()
                        candidateIds = candidateIds - pair.dubId - pair.legId
                        // Only the subtitled title keeps a language, since it may still be shown
                        // as a standalone subtitled movie.
                        lookupLanguage(legTmdb)?.let { storeLanguage(pair.legId, it) }
                    }
                }
            }
        }
    }

    /**
     * Writes to both the in-memory map and prefs under "lang:<id>", which is the format refresh
     * reads back.
     */
    private fun storeLanguage(id: Int, language: String) {
        if (jobGeneration != generation) return
        originalLang[id] = language
        prefs()?.edit()?.putString("lang:$id", language)?.apply()
    }

    /** Trabalho na fila: um par dublado/legendado ou um filme avulso. */
    sealed interface Job {
        data class Pair(val pair: DubLegPairRow, val needsTmdbMatch: Boolean) : Job
        data class Single(val id: Int) : Job
    }
}
