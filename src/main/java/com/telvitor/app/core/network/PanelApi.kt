/*
 * Declares the Retrofit routes of the panel backend, each a suspend call to the single api/app.php
 * script, with the route picked by a query parameter. POST routes fix the route in the path and
 * send form fields. GET routes pass the route as a query value with a default that can be
 * overridden. Most calls identify the device by its mac field, and Retrofit drops nullable fields
 * that are left null from the request.
 */
package com.telvitor.app.core.network

import com.telvitor.app.core.model.AccessRules
import com.telvitor.app.core.model.AckMacMessageResponse
import com.telvitor.app.core.model.AppConfig
import com.telvitor.app.core.model.AuthConfigResponse
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.core.model.CheckUpdateResponse
import com.telvitor.app.core.model.GetUsuarioResponse
import com.telvitor.app.core.model.HeartbeatResponse
import com.telvitor.app.core.model.MacLookupResponse
import com.telvitor.app.core.model.MacMessage
import com.telvitor.app.core.model.MomentConfigResponse
import com.telvitor.app.core.model.MomentEventResponse
import com.telvitor.app.core.model.MomentForgetResponse
import com.telvitor.app.core.model.Plan
import com.telvitor.app.core.model.PlaybackEventResponse
import com.telvitor.app.core.model.ProfilesSyncResponse
import com.telvitor.app.core.model.ProgressSyncResponse
import com.telvitor.app.core.model.RankingsResponse
import com.telvitor.app.core.model.ThemeResponse
import com.telvitor.app.core.model.TrialResponse
import com.telvitor.app.ui.home.HomeComposeResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Rotas do painel servidas por `api/app.php`. */
interface PanelApi {
    /**
     * contentId, rank and itemCount are nullable but have no default, so every caller must pass
     * them explicitly. elapsedMs, fallback and profile can be left out and are then omitted from
     * the form body.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=moment_event")
    suspend fun reportMomentEvent(
        @Field("mac") mac: String,
        @Field("event_id") eventId: String,
        @Field("event_type") eventType: String,
        @Field("session_id") sessionId: String?,
        @Field("recommendation_id") recommendationId: String?,
        @Field("mood") mood: String?,
        @Field("duration") duration: String?,
        @Field("content_type") contentType: String?,
        @Field("content_id") contentId: Int?,
        @Field("rank") rank: Int?,
        @Field("action") action: String?,
        @Field("item_count") itemCount: Int?,
        @Field("algo_version") algoVersion: String,
        @Field("client_at") clientAt: Long,
        @Field("elapsed_ms") elapsedMs: Long? = null,
        @Field("fallback") fallback: Int? = null,
        @Field("profile") profile: String? = null,
    ): MomentEventResponse

    /**
     * completed is an integer flag rather than a boolean. seriesId, categoryName, sourceRow and
     * profile are sent only when non-null, so a minimal call carries the mac, content, watched
     * seconds and completed.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=playback_event")
    suspend fun reportPlaybackEvent(
        @Field("mac") mac: String,
        @Field("content_type") contentType: String,
        @Field("content_id") contentId: Int,
        @Field("series_id") seriesId: Int? = null,
        @Field("category_name") categoryName: String? = null,
        @Field("source_row") sourceRow: String? = null,
        @Field("watched_seconds") watchedSeconds: Long,
        @Field("completed") completed: Int,
        @Field("profile") profile: String? = null,
    ): PlaybackEventResponse

    /**
     * The optional integer flags and profile are sent only when given, so a call with no extra
     * arguments carries just the mac.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=moment_forget")
    suspend fun forgetMomentData(
        @Field("mac") mac: String,
        @Field("include_audience") includeAudience: Int? = null,
        @Field("profile") profile: String? = null,
        @Field("all") all: Int? = null,
    ): com.telvitor.app.core.model.MomentForgetResponse

    /**
     * Plain GET with no device data; because route has a default, callers pass no arguments and
     * the body decodes straight into a list of Plan.
     */
    @GET("api/app.php")
    suspend fun planos(
        @Query("route") route: String = "planos",
    ): List<Plan>

    /**
     * Same pattern as planos: passing another route would hit a different script branch but still
     * try to decode this return type.
     */
    @GET("api/app.php")
    suspend fun checkUpdate(
        @Query("route") route: String = "check_update",
    ): CheckUpdateResponse

    /**
     * Parameterless GET decoded into AppConfig.
     */
    @GET("api/app.php")
    suspend fun getConfig(
        @Query("route") route: String = "get_config",
    ): AppConfig

    /**
     * Parameterless GET decoded into ThemeResponse.
     */
    @GET("api/app.php")
    suspend fun getTheme(
        @Query("route") route: String = "get_theme",
    ): ThemeResponse

    /**
     * Parameterless GET decoded into MomentConfigResponse.
     */
    @GET("api/app.php")
    suspend fun getMomentConfig(
        @Query("route") route: String = "moment_config",
    ): MomentConfigResponse

    /**
     * loginType defaults to normal and deviceType to tv, so a caller passes only the credentials
     * and the mac, all as form fields in the body.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=auth")
    suspend fun login(
        @Field("login_type") loginType: String = "normal",
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("mac") mac: String,
        @Field("device_type") deviceType: String = "tv",
    ): AuthResponse

    /**
     * Sends only the mac and a device type that defaults to tv; getUsuario below sends the same
     * fields to a different route.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=get_access_rules")
    suspend fun getAccessRules(
        @Field("mac") mac: String,
        @Field("device_type") deviceType: String = "tv",
    ): AccessRules

    @FormUrlEncoded
    @POST("api/app.php?route=get_usuario")
    suspend fun getUsuario(
        @Field("mac") mac: String,
        @Field("device_type") deviceType: String = "tv",
    ): GetUsuarioResponse

    /**
     * The path carries a second query parameter, api_action, next to route, so the script
     * dispatches on both.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=users&api_action=mac_lookup")
    suspend fun macLookup(
        @Field("mac") mac: String,
        @Field("device_type") deviceType: String = "tv",
    ): com.telvitor.app.core.model.MacLookupResponse

    /**
     * deviceType defaults to app here, not tv as in most routes of this interface.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=get_mac_message")
    suspend fun getMacMessage(
        @Field("mac") mac: String,
        @Field("device_type") deviceType: String = "app",
    ): MacMessage

    /**
     * Identifies the message by both its id and its token, and uses the same app default as
     * getMacMessage.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=ack_mac_message")
    suspend fun ackMacMessage(
        @Field("mac") mac: String,
        @Field("message_id") messageId: Int,
        @Field("message_token") messageToken: String,
        @Field("device_type") deviceType: String = "app",
    ): AckMacMessageResponse

    /**
     * GET that puts mac and device type in the query string instead of a form body; the route and
     * action defaults select the auth config branch.
     */
    @GET("api/app.php")
    suspend fun authConfig(
        @Query("route") route: String = "auth",
        @Query("action") action: String = "config",
        @Query("mac") mac: String,
        @Query("device_type") deviceType: String = "tv",
    ): AuthConfigResponse

    /**
     * username and password default to empty strings rather than null, so unlike null fields they
     * are still included in the form.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=resgatar_codigo")
    suspend fun resgatarCodigo(
        @Field("mac") mac: String,
        @Field("codigo") codigo: String,
        @Field("username") username: String = "",
        @Field("password") password: String = "",
    ): TrialResponse

    /**
     * The device type default here is mobile, unlike the tv default of login.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=teste")
    suspend fun criarTeste(
        @Field("mac") mac: String,
        @Field("desired_username") desiredUsername: String,
        @Field("desired_password") desiredPassword: String,
        @Field("device_type") deviceType: String = "mobile",
    ): TrialResponse

    /**
     * appScreen is omitted when null, so a bare heartbeat sends only the mac and device type.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=heartbeat")
    suspend fun heartbeat(
        @Field("mac") mac: String,
        @Field("device_type") deviceType: String = "tv",
        @Field("app_screen") appScreen: String? = null,
    ): HeartbeatResponse

    /**
     * taste is one string field, so any structure in it must already be encoded by the caller.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=home_compose")
    suspend fun composeHome(
        @Field("mac") mac: String,
        @Field("taste") taste: String,
        @Field("profile") profile: String? = null,
    ): com.telvitor.app.ui.home.HomeComposeResponse

    /**
     * All profiles travel as a single string field, so the caller serializes them before the call.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=profiles_v1")
    suspend fun syncProfiles(
        @Field("mac") mac: String,
        @Field("profiles") profiles: String,
    ): ProfilesSyncResponse

    /**
     * One endpoint serves several progress operations. action is required, and every field except
     * mac is optional and dropped when null, so each caller fills in only the fields its action
     * uses.
     */
    @FormUrlEncoded
    @POST("api/app.php?route=progress_v2")
    suspend fun syncProgress(
        @Field("action") action: String,
        @Field("mac") mac: String,
        @Field("device_type") deviceType: String? = null,
        @Field("content_type") contentType: String? = null,
        @Field("content_id") contentId: Int? = null,
        @Field("series_id") seriesId: Int? = null,
        @Field("season") season: Int? = null,
        @Field("episode") episode: Int? = null,
        @Field("title") title: String? = null,
        @Field("poster") poster: String? = null,
        @Field("category") category: String? = null,
        @Field("position_s") positionS: Long? = null,
        @Field("duration_s") durationS: Long? = null,
        @Field("limit") limit: Int? = null,
        @Field("profile") profile: String? = null,
    ): ProgressSyncResponse

    /**
     * scope has no default and must always be given, while route keeps its default.
     */
    @GET("api/app.php")
    suspend fun getRankings(
        @Query("route") route: String = "rankings",
        @Query("scope") scope: String,
    ): com.telvitor.app.core.model.RankingsResponse
}
