/*
 * Stands for the content server (an Xtream-style IPTV server, the session's dns): the
 * player_api.php actions, the M3U playlist (get.php) and the stream files /movie/u/p/<id>.<ext>
 * and /series/u/p/<id>.<ext>, answering ranged GETs. The catalog comes from stubs/data/catalog.json,
 * every stream is the small stubs/data/stream.mp4, and pictures are the placeholders in
 * stubs/data/images. Wrong credentials get HTTP 401.
 */
package com.telvitor.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.URLEncoder

internal class ContentStandIn {
    private val catalog: JsonObject = readDataJson("catalog.json").asJsonObject
    private val account = catalog.getAsJsonObject("account")
    val username: String = account["username"].asString
    val password: String = account["password"].asString
    private val movies: List<JsonObject> = catalog.getAsJsonArray("movies").map { it.asJsonObject }
    private val series: List<JsonObject> = catalog.getAsJsonArray("series").map { it.asJsonObject }
    private val server: HttpServer = startServer("content", ::handle)
    val url: String = server.baseUrl()

    /** Every movie's normalised title (without " [leg]") and year, for the panel's movie_years.json. */
    fun movieYears(): Map<String, Int> = movies.filter { it.has("year") }.associate {
        normalizeText(it["name"].asString).replace(Regex("""\s*\[\s*leg\s*\]\s*$"""), "").trim() to it["year"].asInt
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val q = ex.query()
        when {
            path == "/player_api.php" -> {
                if (q["username"] != username || q["password"] != password) {
                    ex.replyJson(401, mapOf("user_info" to mapOf("auth" to 0)))
                } else playerApi(ex, q)
            }
            path == "/get.php" -> {
                if (q["username"] != username || q["password"] != password) ex.replyText(401, "text/plain", "")
                else ex.replyText(200, "audio/x-mpegurl; charset=utf-8", playlist())
            }
            path.startsWith("/images/") -> ex.replyFile(imageFile(path), "image/png")
            path.startsWith("/movie/") || path.startsWith("/series/") -> stream(ex, path)
            else -> ex.replyText(404, "text/plain", "not found")
        }
    }

    private fun playerApi(ex: HttpExchange, q: Map<String, String>) {
        val category = q["category_id"]?.takeIf { it.isNotBlank() }
        when (q["action"]) {
            "get_vod_categories" -> ex.replyJson(200, categories("vod_categories"))
            "get_series_categories" -> ex.replyJson(200, categories("series_categories"))
            "get_vod_streams" -> ex.replyJson(200, movies.filter { category == null || it.str("category_id") == category }.map(::vodStream))
            "get_series" -> ex.replyJson(200, series.filter { category == null || it.str("category_id") == category }.map(::seriesItem))
            "get_vod_info" -> {
                val m = movies.firstOrNull { it["stream_id"].asInt.toString() == q["vod_id"] }
                if (m == null) ex.replyJson(404, mapOf("info" to emptyList<Any>())) else ex.replyJson(200, vodInfo(m))
            }
            "get_series_info" -> {
                val s = series.firstOrNull { it["series_id"].asInt.toString() == q["series_id"] }
                if (s == null) ex.replyJson(404, mapOf("info" to emptyList<Any>())) else ex.replyJson(200, seriesInfo(s))
            }
            else -> ex.replyJson(400, mapOf("error" to "unknown action"))
        }
    }

    private fun categories(key: String): JsonArray = catalog.getAsJsonArray(key).deepCopy().apply {
        forEach { it.asJsonObject.addProperty("parent_id", 0) }
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun image(kind: String, id: Int) = "$url/images/${kind}_$id.png"

    private fun date(o: JsonObject) = if (o.has("year")) "${o["year"].asInt}-01-01" else ""

    private fun vodStream(m: JsonObject): Map<String, Any?> {
        val id = m["stream_id"].asInt
        return mapOf(
            "num" to id, "name" to m.str("name"), "stream_type" to "movie", "stream_id" to id,
            "stream_icon" to image("poster", id), "rating" to m.str("rating"), "added" to m.str("added"),
            "category_id" to m.str("category_id"), "container_extension" to m.str("container_extension"),
        )
    }

    private fun vodInfo(m: JsonObject): Map<String, Any?> {
        val id = m["stream_id"].asInt
        val secs = m["duration_secs"].asInt
        return mapOf(
            "info" to mapOf(
                "movie_image" to image("poster", id), "backdrop_path" to listOf(image("backdrop", id)),
                "plot" to m.str("plot"), "genre" to m.str("genre"), "releasedate" to date(m),
                "duration_secs" to secs.toString(),
                "duration" to "%02d:%02d:%02d".format(secs / 3600, secs % 3600 / 60, secs % 60),
                "rating" to m.str("rating"), "country" to m.str("country"), "actors" to m.str("actors"),
                "cast" to m.str("actors"), "director" to m.str("director"), "mpaa_rating" to m.str("mpaa_rating"),
                "youtube_trailer" to m.str("youtube_trailer"), "tmdb_id" to m.str("tmdb_id"),
            ),
            "movie_data" to mapOf(
                "stream_id" to id, "name" to m.str("name"), "added" to m.str("added"),
                "category_id" to m.str("category_id"), "container_extension" to m.str("container_extension"),
            ),
        )
    }

    private fun seriesItem(s: JsonObject): Map<String, Any?> {
        val id = s["series_id"].asInt
        return mapOf(
            "num" to id, "name" to s.str("name"), "series_id" to id, "cover" to image("poster", id),
            "backdrop_path" to listOf(image("backdrop", id)), "plot" to s.str("plot"), "cast" to s.str("cast"),
            "director" to s.str("director"), "genre" to s.str("genre"), "releaseDate" to date(s),
            "last_modified" to s.str("last_modified"), "rating" to s.str("rating"),
            "youtube_trailer" to s.str("youtube_trailer"), "episode_run_time" to s.str("episode_run_time"),
            "category_id" to s.str("category_id"),
        )
    }

    private fun seriesInfo(s: JsonObject): Map<String, Any?> {
        val seasons = s.getAsJsonObject("seasons")
        val episodes = seasons.keySet().associateWith { season ->
            seasons.getAsJsonArray(season).map { it.asJsonObject }.map { e ->
                val id = e["id"].asInt
                // Each episode here gets a fixed container_extension of mp4 and takes its
                // releasedate and rating from the series, while an Xtream-style server gives each
                // episode its own values for these fields.
                mapOf(
                    "id" to id.toString(), "episode_num" to e["episode_num"].asInt, "title" to e.str("title"),
                    "container_extension" to "mp4", "season" to season.toInt(),
                    "info" to mapOf(
                        "movie_image" to image("backdrop", id), "plot" to e.str("plot"), "releasedate" to date(s),
                        "duration_secs" to e.str("duration_secs"), "rating" to s.str("rating"),
                    ),
                )
            }
        }
        val info = seriesItem(s) + mapOf("tmdb" to s.str("tmdb_id"), "tmdb_id" to s.str("tmdb_id"))
        return mapOf(
            "seasons" to seasons.keySet().map { mapOf("season_number" to it.toInt(), "name" to "Temporada $it") },
            "info" to info,
            "episodes" to episodes,
        )
    }

    private fun playlist(): String {
        val u = URLEncoder.encode(username, "UTF-8")
        val p = URLEncoder.encode(password, "UTF-8")
        val vodNames = catalog.getAsJsonArray("vod_categories").associate { it.asJsonObject.str("category_id") to it.asJsonObject.str("category_name") }
        val seriesNames = catalog.getAsJsonArray("series_categories").associate { it.asJsonObject.str("category_id") to it.asJsonObject.str("category_name") }
        val out = StringBuilder("#EXTM3U\n")
        for (m in movies) {
            val id = m["stream_id"].asInt
            val name = m.str("name")
            out.append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"$name\" tvg-logo=\"${image("poster", id)}\" group-title=\"FILMES • ${vodNames[m.str("category_id")]}\",$name\n")
            out.append("$url/movie/$u/$p/$id.${m.str("container_extension")}\n")
        }
        for (s in series) {
            val seasons = s.getAsJsonObject("seasons")
            for (season in seasons.keySet()) for (e in seasons.getAsJsonArray(season).map { it.asJsonObject }) {
                val title = "%s S%02dE%02d".format(s.str("name"), season.toInt(), e["episode_num"].asInt)
                out.append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"$title\" tvg-logo=\"${image("poster", s["series_id"].asInt)}\" group-title=\"SÉRIES • ${seriesNames[s.str("category_id")]}\",$title\n")
                out.append("$url/series/$u/$p/${e["id"].asInt}.mp4\n")
            }
        }
        return out.toString()
    }

    /** /movie/u/p/<id>.<ext> or /series/u/p/<id>.<ext>: the small video, if the account and id are known. */
    private fun stream(ex: HttpExchange, path: String) {
        val parts = path.trim('/').split('/')
        if (parts.size != 4) return ex.replyText(404, "text/plain", "not found")
        val (kind, u, p, file) = parts
        if (u != username || p != password) return ex.replyText(401, "text/plain", "")
        val id = file.substringBefore('.').toIntOrNull()
        val known = if (kind == "movie") movies.any { it["stream_id"].asInt == id }
        else series.any { s -> s.getAsJsonObject("seasons").entrySet().any { (_, eps) -> eps.asJsonArray.any { it.asJsonObject["id"].asInt == id } } }
        if (!known) return ex.replyText(404, "text/plain", "not found")
        ex.replyFile(File(stubDataDir, "stream.mp4"), "video/mp4")
    }

    private fun imageFile(path: String): File {
        val name = path.substringAfterLast('/')
        val kind = if (name.startsWith("backdrop")) "backdrop" else "poster"
        return File(stubDataDir, "images/$kind.png")
    }

    fun stop() = server.stop(0)
}
