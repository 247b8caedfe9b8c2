/*
 * Wraps the panel endpoints of PanelApi in suspend methods that return a PanelResult instead of
 * throwing. Each public method passes its arguments, sometimes lightly converted, to one PanelApi
 * call inside safeCall. safeCall moves the work to Dispatchers.IO, runs the call and turns any
 * thrown exception into PanelResult.Error with a fixed message. Callers never see network
 * exceptions and may call these methods from the main thread. The repository keeps no state
 * besides the api reference, so the calls need no particular order.
 */
package com.telvitor.app.data.panel

import com.telvitor.app.core.model.AccessRules
import com.telvitor.app.core.model.AckMacMessageResponse
import com.telvitor.app.core.model.AppConfig
import com.telvitor.app.core.model.HeartbeatResponse
import com.telvitor.app.core.model.MacLookupResponse
import com.telvitor.app.core.model.MacMessage
import com.telvitor.app.core.model.MomentConfigResponse
import com.telvitor.app.core.model.MomentEventResponse
import com.telvitor.app.core.model.MomentForgetResponse
import com.telvitor.app.core.model.PlaybackEventResponse
import com.telvitor.app.core.model.ProfilesSyncResponse
import com.telvitor.app.core.model.ProgressSyncResponse
import com.telvitor.app.core.model.RankingsResponse
import com.telvitor.app.core.network.NetworkModule
import com.telvitor.app.core.network.PanelApi
import com.telvitor.app.ui.home.HomeComposeResponse
import java.net.ConnectException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The api defaults to NetworkModule.panelApi, and any other PanelApi can be passed to the
 * constructor in its place.
 */
class PanelRepository(
    private val api: PanelApi = NetworkModule.panelApi,
) {
    /**
     * Like every method here, this returns Success with the parsed body, or Error if the call
     * throws.
     */
    suspend fun getAppConfig(): PanelResult<AppConfig> = safeCall { api.getConfig() }

    suspend fun heartbeat(mac: String): PanelResult<HeartbeatResponse> =
        safeCall { api.heartbeat(mac) }

    suspend fun getAccessRules(mac: String): PanelResult<AccessRules> =
        safeCall { api.getAccessRules(mac) }

    suspend fun getMacMessage(mac: String): PanelResult<MacMessage> =
        safeCall { api.getMacMessage(mac) }

    suspend fun ackMacMessage(mac: String, messageId: Int, messageToken: String): PanelResult<AckMacMessageResponse> =
        safeCall { api.ackMacMessage(mac, messageId, messageToken) }

    suspend fun macLookup(mac: String): PanelResult<MacLookupResponse> =
        safeCall { api.macLookup(mac) }

    suspend fun reportPlaybackEvent(
        mac: String,
        contentType: String,
        contentId: Int,
        seriesId: Int?,
        categoryName: String?,
        sourceRow: String?,
        watchedSeconds: Long,
        completed: Int,
        profile: String? = null,
    ): PanelResult<PlaybackEventResponse> =
        safeCall {
            // Arguments are passed by position, so their order must match
            // PanelApi.reportPlaybackEvent's parameter order exactly, and profile stays null
            // unless the caller sets it.
            api.reportPlaybackEvent(
                mac, contentType, contentId, seriesId, categoryName, sourceRow, watchedSeconds, completed, profile
            )
        }

    suspend fun reportMomentEvent(
        mac: String,
        eventId: String,
        eventType: String,
        sessionId: String?,
        recommendationId: String?,
        mood: String?,
        duration: String?,
        contentType: String?,
        contentId: Int?,
        rank: Int?,
        action: String?,
        itemCount: Int?,
        algoVersion: String,
        clientAt: Long,
        elapsedMs: Long? = null,
        fallback: Int? = null,
        profile: String? = null,
    ): PanelResult<MomentEventResponse> =
        safeCall {
            // Named arguments keep this long list correct even if PanelApi reorders its
            // parameters. The optional elapsedMs, fallback and profile go through as null when not
            // given.
            api.reportMomentEvent(
                mac = mac,
                eventId = eventId,
                eventType = eventType,
                sessionId = sessionId,
                recommendationId = recommendationId,
                mood = mood,
                duration = duration,
                contentType = contentType,
                contentId = contentId,
                rank = rank,
                action = action,
                itemCount = itemCount,
                algoVersion = algoVersion,
                clientAt = clientAt,
                elapsedMs = elapsedMs,
                fallback = fallback,
                profile = profile,
            )
        }

    suspend fun forgetMomentData(
        mac: String,
        includeAudience: Boolean = false,
        profile: String? = null,
        all: Boolean = false,
    ): PanelResult<MomentForgetResponse> =
        safeCall {
            // The Boolean flags become 1 when true and null, not 0, when false, so a false flag
            // carries no value to the api.
            api.forgetMomentData(
                mac = mac,
                includeAudience = if (includeAudience) 1 else null,
                profile = profile,
                all = if (all) 1 else null,
            )
        }

    suspend fun pushSyncedProgress(
        mac: String,
        deviceType: String,
        contentType: String,
        contentId: Int,
        seriesId: Int?,
        season: Int?,
        episode: Int?,
        title: String,
        poster: String?,
        category: String?,
        positionS: Long,
        durationS: Long,
        profile: String? = null,
    ): PanelResult<ProgressSyncResponse> =
        safeCall {
            // A single syncProgress endpoint serves push, pull, remove and clear, chosen by the
            // first argument. Push fills every content field, and only profile is named.
            api.syncProgress(
                "push", mac, deviceType, contentType, contentId, seriesId, season, episode,
                title, poster, category, positionS, durationS, profile = profile,
            )
        }

    /**
     * Pull sends only mac, limit and profile, and leaves the content fields to PanelApi's
     * defaults.
     */
    suspend fun pullSyncedProgress(mac: String, limit: Int, profile: String? = null): PanelResult<ProgressSyncResponse> =
        safeCall { api.syncProgress("pull", mac, limit = limit, profile = profile) }

    suspend fun removeSyncedProgress(
        mac: String,
        contentType: String,
        contentId: Int,
        profile: String? = null,
    ): PanelResult<ProgressSyncResponse> =
        safeCall {
            // Remove identifies the entry by contentType and contentId alone, within the given
            // profile.
            api.syncProgress("remove", mac, contentType = contentType, contentId = contentId, profile = profile)
        }

    /**
     * Clear sends no content fields, so the request names only the device and the optional
     * profile.
     */
    suspend fun clearSyncedProgress(mac: String, profile: String? = null): PanelResult<ProgressSyncResponse> =
        safeCall { api.syncProgress("clear", mac, profile = profile) }

    suspend fun composeHome(
        mac: String,
        tasteJson: String,
        profile: String? = null,
    ): PanelResult<HomeComposeResponse> =
        safeCall { api.composeHome(mac, tasteJson, profile) }

    suspend fun syncProfiles(mac: String, profilesJson: String): PanelResult<ProfilesSyncResponse> =
        safeCall { api.syncProfiles(mac, profilesJson) }

    suspend fun getMomentConfig(): PanelResult<MomentConfigResponse> =
        safeCall { api.getMomentConfig() }

    suspend fun getRankings(scope: String): PanelResult<RankingsResponse> =
        safeCall { api.getRankings(scope = scope) }

    // Runs the call on the IO dispatcher and maps network failures to user-facing error results.
    private suspend fun <T> safeCall(block: suspend () -> T): PanelResult<T> =
        withContext(Dispatchers.IO) {
            // Any exception from block(), including one thrown while the response body is parsed,
            // is caught here and never reaches the caller.
            try {
                // Success wraps whatever block returns, without any further check.
                PanelResult.Success(block())
            } catch (_: ConnectException) {
                // ConnectException and SocketTimeoutException must stay above the generic
                // Exception catch, or that catch would take them and their specific messages would
                // be lost.
                PanelResult.Error("Não foi possível conectar ao painel. Verifique a rede/adb reverse.")
            } catch (_: SocketTimeoutException) {
                PanelResult.Error("Tempo esgotado ao falar com o painel.")
            } catch (e: HttpException) {
                // The status code from the HttpException goes into the message, so a 404 reply
                // yields "Painel respondeu com erro HTTP 404.".
                PanelResult.Error("Painel respondeu com erro HTTP ${e.code()}.")
            } catch (_: Exception) {
                // Every other exception gets one generic message, and its type and detail are
                // dropped.
                PanelResult.Error("Erro inesperado ao falar com o painel.")
            }
        }
}
