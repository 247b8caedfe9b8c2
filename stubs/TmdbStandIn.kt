/*
 * Stands for TMDb: the v3 API under /3/ (details, credits, people and their combined credits,
 * search, trending, popular, top rated, discover by genre, recommendations, genre lists) and its
 * image host under /t/p/<size>/<file>. The titles and people come from the JSON files in
 * stubs/data/tmdb; every list is worked out from them per request. Images are plain placeholders.
 * A request without an api_key gets TMDb's 401.
 */
package com.telvitor.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File

/**
 * Routes each request by its path segments to a handler that filters or sorts the title and people
 * lists read at construction, wraps list results through page, and replies 404 whenever a handler
 * yields null.
 */
internal class TmdbStandIn {
    private val movies: List<JsonObject> = readDataJson("tmdb/movies.json").asJsonArray.map { it.asJsonObject }
    private val tv: List<JsonObject> = readDataJson("tmdb/tv.json").asJsonArray.map { it.asJsonObject }
    private val people: List<JsonObject> = readDataJson("tmdb/people.json").asJsonArray.map { it.asJsonObject }
    private val genres: JsonObject = readDataJson("tmdb/genres.json").asJsonObject
    private val server: HttpServer = startServer("tmdb", ::handle)
    val url: String = server.baseUrl()

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (path.startsWith("/t/p/")) {
            val name = path.substringAfterLast('/')
            val kind = listOf("backdrop", "profile").firstOrNull { name.startsWith(it) } ?: "poster"
            return ex.replyFile(File(stubDataDir, "images/$kind.png"), "image/png")
        }
        if (!path.startsWith("/3/")) return ex.replyJson(404, error(34, "The resource you requested could not be found."))
        val q = ex.query()
        if (q["api_key"].isNullOrBlank()) return ex.replyJson(401, error(7, "Invalid API key: You must be granted a valid key."))
        val seg = path.removePrefix("/3/").trim('/').split('/')
        val reply: Any? = when {
            seg.size == 3 && seg[0] == "genre" && seg[2] == "list" -> genres[seg[1]]?.let { mapOf("genres" to it) }
            seg.size == 2 && seg[0] == "search" -> page(search(seg[1], q["query"].orEmpty()))
            // The time-window segment is ignored and titles are ranked by popularity alone, unlike
            // TMDb, which ranks by trending over the day or week asked for.
            seg.size >= 2 && seg[0] == "trending" -> page(ranked(seg[1], "popularity"))
            seg.size == 2 && seg[1] == "popular" -> page(ranked(seg[0], "popularity"))
            seg.size == 2 && seg[1] == "top_rated" -> page(ranked(seg[0], "vote_average"))
            seg.size == 2 && seg[0] == "discover" -> page(discover(seg[1], q["with_genres"].orEmpty()))
            seg.size == 2 && seg[0] == "person" -> person(seg[1])
            seg.size == 3 && seg[0] == "person" && seg[2] == "combined_credits" -> combinedCredits(seg[1])
            seg.size == 2 -> title(seg[0], seg[1])?.let(::details)
            seg.size == 3 && seg[2] == "credits" -> title(seg[0], seg[1])?.let(::credits)
            seg.size == 3 && seg[2] == "recommendations" -> title(seg[0], seg[1])?.let { page(recommendations(seg[0], it)) }
            else -> null
        }
        if (reply == null) ex.replyJson(404, error(34, "The resource you requested could not be found."))
        else ex.replyJson(200, reply)
    }

    private fun error(code: Int, message: String) =
        mapOf("status_code" to code, "status_message" to message, "success" to false)

    private fun titlesOf(media: String): List<JsonObject> = when (media) {
        "movie" -> movies
        "tv" -> tv
        else -> movies + tv
    }

    private fun title(media: String, id: String): JsonObject? =
        titlesOf(media).takeIf { media == "movie" || media == "tv" }?.firstOrNull { it["id"].asString == id }

    private fun isMovie(o: JsonObject) = o.has("title")

    private fun genreList(o: JsonObject): JsonArray {
        val all = genres.getAsJsonArray(if (isMovie(o)) "movie" else "tv").map { it.asJsonObject }
        return JsonArray().apply {
            o.getAsJsonArray("genre_ids").forEach { id -> all.firstOrNull { it["id"] == id }?.let(::add) }
        }
    }

    /** A title as list entries carry it (no cast; media_type for mixed lists). */
    private fun summary(o: JsonObject): JsonObject = o.deepCopy().apply {
        remove("cast")
        addProperty("media_type", if (isMovie(o)) "movie" else "tv")
    }

    private fun details(o: JsonObject): JsonObject = o.deepCopy().apply {
        remove("cast")
        add("genres", genreList(o))
    }

    /**
     * Every match goes into one page 1, and any page parameter is ignored, unlike TMDb, which
     * splits results into pages of 20.
     */
    private fun page(results: List<JsonObject>) = mapOf(
        "page" to 1, "results" to results.map(::summary), "total_pages" to 1, "total_results" to results.size,
    )

    private fun ranked(media: String, key: String) = titlesOf(media).sortedByDescending { it[key].asDouble }

    private fun search(media: String, query: String): List<JsonObject> {
        val words = normalizeText(query).split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) return emptyList()
        return titlesOf(media).filter { o ->
            val text = normalizeText(listOf("title", "name", "original_title", "original_name").joinToString(" ") { k -> o[k]?.asString.orEmpty() })
            words.all { it in text }
        }.sortedByDescending { it["popularity"].asDouble }
    }

    private fun discover(media: String, withGenres: String): List<JsonObject> {
        // Comma and pipe both require every listed genre here, whereas TMDb treats a pipe as OR.
        val wanted = withGenres.split(',', '|').mapNotNull { it.trim().toIntOrNull() }
        return titlesOf(media).filter { o -> wanted.all { g -> o.getAsJsonArray("genre_ids").any { it.asInt == g } } }
            .sortedByDescending { it["popularity"].asDouble }
    }

    /** Other titles of the same kind that share a genre, most shared genres first. */
    private fun recommendations(media: String, o: JsonObject): List<JsonObject> {
        val mine = o.getAsJsonArray("genre_ids").map { it.asInt }.toSet()
        return titlesOf(media).filter { it !== o }
            .map { it to it.getAsJsonArray("genre_ids").count { g -> g.asInt in mine } }
            .filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<JsonObject, Int>> { it.second }.thenByDescending { it.first["popularity"].asDouble })
            .map { it.first }
    }

    private fun personById(id: String) = people.firstOrNull { it["id"].asString == id }

    private fun credits(o: JsonObject): Map<String, Any> {
        val cast = o.getAsJsonArray("cast").mapIndexedNotNull { i, c ->
            val p = personById(c.asJsonObject["id"].asString) ?: return@mapIndexedNotNull null
            p.deepCopy().apply {
                add("character", c.asJsonObject["character"])
                addProperty("order", i)
            }
        }
        // Crew is always empty in this stub, while TMDb lists crew members.
        return mapOf("id" to o["id"].asInt, "cast" to cast, "crew" to emptyList<Any>())
    }

    private fun person(id: String): JsonElement? = personById(id)

    private fun combinedCredits(id: String): Map<String, Any>? {
        val p = personById(id) ?: return null
        val cast = (movies + tv).mapNotNull { o ->
            val role = o.getAsJsonArray("cast").firstOrNull { it.asJsonObject["id"] == p["id"] } ?: return@mapNotNull null
            summary(o).apply { add("character", role.asJsonObject["character"]) }
        }
        return mapOf("id" to p["id"].asInt, "cast" to cast, "crew" to emptyList<Any>())
    }

    fun stop() = server.stop(0)
}
