/*
 * Stands for the service's panel server: api/app.php?route=... and /downloads/movie_years.json.
 * Sign-in (auth), free trial (teste), code redemption (resgatar_codigo), account lookups
 * (get_usuario, users&api_action=mac_lookup, auth&action=config) and plans are the service's
 * licence, purchase and expiry checks: here they always refuse. The other routes keep their state
 * in memory, per device (mac) and profile, and work on what the app sends: progress_v2,
 * profiles_v1, playback_event, moment_event, moment_forget, rankings (counted from the recorded
 * playback events), home_compose, get_mac_message/ack_mac_message. get_config, moment_config and
 * the composition settings come from stubs/data/panel-settings.json ({panel} there is this
 * server's URL; any /downloads/...apk path serves a placeholder file for the update it announces);
 * xtream_relay forwards to the content stand-in; movie_years.json is made from the content
 * stand-in's catalog. The last mac each route received is kept for the tests (lastMac).
 */
package com.telvitor.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.security.MessageDigest

internal class PanelStandIn(private val content: ContentStandIn) {
    private val settings: JsonObject = readDataJson("panel-settings.json").asJsonObject
    private val lock = Any()

    private data class MacMessage(val id: Int, val title: String, val message: String, val imageUrl: String, val tempo: Int, val mac: String)

    private val progress = LinkedHashMap<String, MutableMap<String, Any?>>() // mac|profile|type|id -> item
    private val profiles = HashMap<String, LinkedHashMap<String, JsonObject>>() // mac -> id -> profile
    private val playbackEvents = ArrayList<Map<String, String>>()
    private val momentEvents = LinkedHashMap<String, Map<String, String>>() // mac|event_id -> event
    private val messages = ArrayList<MacMessage>()
    private val acks = HashSet<String>() // mac|message id
    private val macs = HashMap<String, String>() // route (with its action) -> the last mac sent to it

    private val server: HttpServer = startServer("panel", ::handle)
    val url: String = server.baseUrl()

    init {
        settings.getAsJsonArray("mac_messages")?.forEach {
            val m = it.asJsonObject
            postMessage(m["title"].asString, m["message"].asString, m["mac"]?.asString ?: "*")
        }
    }

    /** Queues a message for one device (or "*" for all), as the panel's operator would. */
    fun postMessage(title: String, message: String, mac: String = "*", imageUrl: String = "", tempo: Int = 5) {
        synchronized(lock) { messages.add(MacMessage(messages.size + 1, title, message, imageUrl, tempo, mac)) }
    }

    /** The mac the app last sent to [route] ("auth", "auth&action=config", "teste", ...). */
    fun lastMac(route: String): String? = synchronized(lock) { macs[route] }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (path == "/downloads/movie_years.json") return ex.replyJson(200, mapOf("y" to content.movieYears()))
        // The update that get_config announces: a placeholder file under the announced name.
        if (path.startsWith("/downloads/") && path.endsWith(".apk")) return ex.replyBytes(200, "application/vnd.android.package-archive", ByteArray(4096))
        if (path != "/api/app.php") return ex.replyJson(404, mapOf("status" to "error", "message" to "not found"))
        val q = ex.query()
        if (q["route"] == "xtream_relay") return relay(ex, q["url"].orEmpty())
        val f = q + ex.form()
        val mac = f["mac"].orEmpty()
        if (mac.isNotEmpty()) synchronized(lock) { macs[q["route"] + (q["action"]?.let { "&action=$it" } ?: "")] = mac }
        val reply: Any = synchronized(lock) {
            when (q["route"]) {
                // Licence, purchase and expiry checks: always refused.
                "auth" -> if (q["action"] == "config") mapOf("status" to "ok", "mac" to mac, "mac_registered" to false)
                else mapOf("status" to "error", "message" to "Acesso recusado: este painel não libera contas.")
                "teste" -> mapOf("success" to false, "message" to "disabled")
                "resgatar_codigo" -> mapOf("success" to false, "message" to "codigo_invalido")
                "get_usuario" -> mapOf("status" to "not_found")
                "users" -> mapOf("status" to "not_found", "mac_registered" to false, "blocked" to false)
                "planos" -> emptyList<Any>()
                "get_access_rules" -> mapOf("status" to "ok", "mac" to mac, "rules_found" to false)
                // Settings.
                "get_config" -> JsonParser.parseString(settings["get_config"].toString().replace("{panel}", url))
                "check_update" -> mapOf("status" to "ok", "version_code" to settings.getAsJsonObject("get_config")["latest_version_code"].asInt)
                "get_theme" -> mapOf("status" to "ok")
                "moment_config" -> settings["moment_config"]
                "heartbeat" -> mapOf("status" to "ok", "mac" to mac)
                // Working routes.
                "progress_v2" -> progress(f, mac)
                "profiles_v1" -> profiles(f, mac)
                "playback_event" -> { playbackEvents.add(f); mapOf("status" to "ok") }
                "moment_event" -> momentEvent(f, mac)
                "moment_forget" -> momentForget(f, mac)
                "rankings" -> rankings(q["scope"].orEmpty())
                "home_compose" -> homeCompose(f)
                "get_mac_message" -> macMessage(mac)
                "ack_mac_message" -> ackMessage(f, mac)
                else -> mapOf("status" to "error", "message" to "unknown route")
            }
        }
        ex.replyJson(200, reply)
    }

    private fun Map<String, String>.int(key: String): Int? = get(key)?.toIntOrNull()
    private fun Map<String, String>.long(key: String): Long? = get(key)?.toLongOrNull()
    private fun profileKey(f: Map<String, String>) = f["profile"].orEmpty()

    private fun progress(f: Map<String, String>, mac: String): Map<String, Any?> {
        val prefix = "$mac|${profileKey(f)}|"
        return when (f["action"]) {
            "push" -> {
                progress.remove(prefix + "${f["content_type"]}|${f["content_id"]}")
                progress[prefix + "${f["content_type"]}|${f["content_id"]}"] = linkedMapOf(
                    "content_type" to f["content_type"], "content_id" to f.int("content_id"),
                    "series_id" to f.int("series_id"), "season" to f.int("season"), "episode" to f.int("episode"),
                    "title" to f["title"], "poster" to f["poster"], "category" to f["category"],
                    "position_s" to f.long("position_s"), "duration_s" to f.long("duration_s"),
                    "device_type" to f["device_type"], "updated_at" to System.currentTimeMillis() / 1000,
                )
                mapOf("status" to "ok", "synced" to true)
            }
            "pull" -> {
                val items = progress.filterKeys { it.startsWith(prefix) }.values.reversed()
                    .sortedByDescending { it["updated_at"] as Long }.take(f.int("limit") ?: 20)
                mapOf("status" to "ok", "synced" to true, "items" to items)
            }
            "remove" -> {
                val gone = progress.remove(prefix + "${f["content_type"]}|${f["content_id"]}")
                mapOf("status" to "ok", "synced" to true, "deleted" to if (gone == null) 0 else 1)
            }
            "clear" -> {
                val keys = progress.keys.filter { it.startsWith(prefix) }
                keys.forEach { progress.remove(it) }
                mapOf("status" to "ok", "synced" to true, "deleted" to keys.size)
            }
            else -> mapOf("status" to "error", "synced" to false, "message" to "unknown action")
        }
    }

    /** Keeps, per device, the newest version (by updated_at) of each profile, deletions included. */
    private fun profiles(f: Map<String, String>, mac: String): Map<String, Any?> {
        val sent = runCatching { JsonParser.parseString(f["profiles"].orEmpty()).asJsonArray }.getOrNull()
            ?: return mapOf("status" to "error", "synced" to false, "message" to "profiles_invalid")
        val stored = profiles.getOrPut(mac) { LinkedHashMap() }
        for (e in sent) {
            val p = e.asJsonObject
            val id = p["id"]?.asString ?: continue
            if (!(id == "main" || Regex("^[a-z0-9]{3,24}$").matches(id))) continue
            val old = stored[id]
            if (old == null || (p["updated_at"]?.asLong ?: 0) >= (old["updated_at"]?.asLong ?: 0)) {
                stored[id] = p.deepCopy().apply { if (!has("deleted")) addProperty("deleted", false) }
            }
        }
        return mapOf("status" to "ok", "synced" to true, "profiles" to stored.values.toList())
    }

    private fun momentEvent(f: Map<String, String>, mac: String): Map<String, Any?> {
        val key = "$mac|${f["event_id"]}"
        if (key in momentEvents) return mapOf("status" to "duplicate")
        momentEvents[key] = f
        return mapOf("status" to "ok")
    }

    private fun momentForget(f: Map<String, String>, mac: String): Map<String, Any?> {
        val profile = f["profile"]
        fun mine(e: Map<String, String>) = e["mac"] == mac && (profile == null || e["profile"].orEmpty() == profile)
        val moments = momentEvents.filterValues(::mine).keys
        moments.forEach { momentEvents.remove(it) }
        var audience = 0
        if (f["include_audience"] == "1") {
            val before = playbackEvents.size
            playbackEvents.removeAll(::mine)
            audience = before - playbackEvents.size
        }
        if (f["all"] == "1") progress.keys.filter { it.startsWith("$mac|${profile.orEmpty()}|") }.forEach { progress.remove(it) }
        return mapOf("status" to "ok", "deleted" to moments.size, "deleted_audience" to audience)
    }

    /** Plays per title from the recorded playback events; scope "movie", "series" or anything else for both. */
    private fun rankings(scope: String): Map<String, Any?> {
        val counted = playbackEvents.mapNotNull { e ->
            val series = e["series_id"]?.toIntOrNull()
            when {
                e["content_type"] == "movie" -> "movie" to (e["content_id"]?.toIntOrNull() ?: return@mapNotNull null)
                series != null -> "series" to series
                else -> null
            }
        }.filter { scope != "movie" && scope != "series" || it.first == scope }
            .groupingBy { it }.eachCount()
        val items = counted.entries.sortedByDescending { it.value }
            .map { mapOf("content_id" to it.key.second, "content_type" to it.key.first, "score" to it.value.toDouble()) }
        return mapOf("status" to "ok", "scope" to scope, "items" to items)
    }

    /**
     * Orders the home from the taste the app sends: with enough signals, one carousel for each of
     * the families it likes most (long and recent affinity added up, declared families counted
     * too), placed before the generic rows; below that the home stays "new".
     */
    private fun homeCompose(f: Map<String, String>): Map<String, Any?> {
        val cfg = settings.getAsJsonObject("home_compose")
        if (!cfg["enabled"].asBoolean) return mapOf("status" to "ok", "enabled" to false)
        val taste = runCatching { JsonParser.parseString(f["taste"].orEmpty()).asJsonObject }.getOrNull()
            ?: return mapOf("status" to "error", "message" to "taste_invalid")
        fun vec(key: String): Map<String, Double> =
            taste.getAsJsonObject(key)?.entrySet()?.associate { it.key to it.value.asDouble }.orEmpty()
        val long = vec("long")
        val recent = vec("recent")
        val signals = taste["signals"]?.asInt ?: 0
        val declared = taste.getAsJsonArray("declared")?.map { it.asString }.orEmpty()
        val score = HashMap<String, Double>()
        (long.entries + recent.entries).forEach { (k, v) -> score[k] = (score[k] ?: 0.0) + v }
        declared.forEach { score[it] = (score[it] ?: 0.0) + 0.1 }
        val titles = cfg.getAsJsonObject("family_titles")
        val personalized = signals >= cfg["min_signals"].asInt && score.isNotEmpty()
        val top = if (personalized) score.entries.sortedByDescending { it.value }.take(cfg["max_carousels"].asInt) else emptyList()
        val best = top.firstOrNull()?.value ?: 1.0
        val carousels = top.map { (family, value) ->
            mapOf(
                "id" to "for_you_${family.lowercase()}", "kind" to "for_you",
                "title" to "Para você: ${titles[family]?.asString ?: family}", "emoji" to "",
                "families" to listOf(family), "media" to "mixed", "relevance" to value / best,
                "size" to cfg["carousel_size"].asInt,
            )
        }
        val generic = taste.getAsJsonArray("generic_rows")?.map { it.asJsonObject["id"].asString }.orEmpty()
        val composition = mapOf(
            "version" to "stub-" + sha256(f["taste"].orEmpty()).take(12),
            "stage" to if (personalized) "personalized" else "new",
            "signals" to signals,
            "carousels" to carousels,
            "layout" to carousels.map { "pers:${it["id"]}" } + generic.map { "generic:$it" },
            "generic" to generic.map { mapOf("id" to it, "action" to "keep") },
            "essentials" to emptyList<String>(),
            "late" to emptyMap<String, String>(),
            "ttl_seconds" to cfg["ttl_seconds"].asInt,
            "taste_hint" to mapOf("signals" to signals, "long" to long, "recent" to recent),
        )
        return mapOf("status" to "ok", "enabled" to true, "composition" to composition)
    }

    private fun token(m: MacMessage, mac: String) = sha256("${m.id}|$mac").take(16)

    private fun macMessage(mac: String): Map<String, Any?> {
        val m = messages.firstOrNull { (it.mac == "*" || it.mac == mac) && "$mac|${it.id}" !in acks }
            ?: return mapOf("status" to "ok", "show_message" to false)
        return mapOf(
            "status" to "ok", "show_message" to true, "title" to m.title, "message" to m.message,
            "image_url" to m.imageUrl, "tempo" to m.tempo, "message_id" to m.id, "message_token" to token(m, mac),
        )
    }

    private fun ackMessage(f: Map<String, String>, mac: String): Map<String, Any?> {
        val m = messages.firstOrNull { it.id == f.int("message_id") && token(it, mac) == f["message_token"] }
            ?: return mapOf("status" to "error", "message" to "message_not_found")
        acks.add("$mac|${m.id}")
        return mapOf("status" to "ok")
    }

    /** Sends the original request (path and query of [target]) to the content stand-in and returns its reply unchanged. */
    private fun relay(ex: HttpExchange, target: String) {
        val original = runCatching { URI(target) }.getOrNull()
            ?: return ex.replyJson(400, mapOf("status" to "error", "message" to "url_invalid"))
        val conn = URL(content.url + original.rawPath + (original.rawQuery?.let { "?$it" } ?: "")).openConnection() as HttpURLConnection
        conn.requestMethod = ex.requestMethod
        ex.requestHeaders.getFirst("Range")?.let { conn.setRequestProperty("Range", it) }
        val body = ex.requestBody.readBytes()
        if (body.isNotEmpty()) {
            conn.doOutput = true
            ex.requestHeaders.getFirst("Content-Type")?.let { conn.setRequestProperty("Content-Type", it) }
            conn.outputStream.use { it.write(body) }
        }
        val code = conn.responseCode
        val bytes = (if (code >= 400) conn.errorStream else conn.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
        listOf("Content-Range", "Accept-Ranges").forEach { h -> conn.getHeaderField(h)?.let { ex.responseHeaders.set(h, it) } }
        ex.replyBytes(code, conn.contentType ?: "application/octet-stream", bytes)
    }

    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    fun stop() = server.stop(0)
}
