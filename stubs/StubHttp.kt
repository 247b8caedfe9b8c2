/*
 * Shared plumbing of the stand-in servers (no outside server of its own): a JDK HttpServer on
 * 127.0.0.1 with an ephemeral port, query and form parsing, JSON replies and file replies that
 * answer ranged GETs. The stand-ins' data files live in stubs/data.
 */
package com.telvitor.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.util.concurrent.Executors

internal val stubGson: Gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()

/** The data files beside the stand-ins: stubs/data under the project root, or telvitor.stubs.data. */
internal val stubDataDir: File
    get() = File(System.getProperty("telvitor.stubs.data") ?: "stubs/data").absoluteFile

internal fun readDataJson(name: String): JsonElement =
    File(stubDataDir, name).reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }

/** Starts a server on 127.0.0.1 on a free port; [handle] answers every request. */
internal fun startServer(name: String, handle: (HttpExchange) -> Unit): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-$name").apply { isDaemon = true } }
    server.createContext("/") { ex ->
        try {
            handle(ex)
        } catch (e: Exception) {
            runCatching { ex.replyJson(500, mapOf("status" to "error", "message" to e.toString())) }
        } finally {
            ex.close()
        }
    }
    server.start()
    return server
}

internal fun HttpServer.baseUrl(): String = "http://127.0.0.1:${address.port}"

internal fun parseUrlEncoded(raw: String?): Map<String, String> {
    if (raw.isNullOrEmpty()) return emptyMap()
    return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
        val k = pair.substringBefore('=')
        val v = if ('=' in pair) pair.substringAfter('=') else ""
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }
}

internal fun HttpExchange.query(): Map<String, String> = parseUrlEncoded(requestURI.rawQuery)

/** Form fields of a POST (application/x-www-form-urlencoded); empty for other requests. */
internal fun HttpExchange.form(): Map<String, String> {
    if (requestMethod != "POST") return emptyMap()
    return parseUrlEncoded(requestBody.readBytes().toString(Charsets.UTF_8))
}

internal fun HttpExchange.replyBytes(code: Int, contentType: String, body: ByteArray) {
    responseHeaders.set("Content-Type", contentType)
    if (requestMethod == "HEAD") {
        sendResponseHeaders(code, -1)
        return
    }
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.use { it.write(body) }
}

internal fun HttpExchange.replyJson(code: Int, value: Any?) {
    val text = if (value is JsonElement) stubGson.toJson(value) else stubGson.toJson(value)
    replyBytes(code, "application/json; charset=utf-8", text.toByteArray(Charsets.UTF_8))
}

internal fun HttpExchange.replyText(code: Int, contentType: String, text: String) =
    replyBytes(code, contentType, text.toByteArray(Charsets.UTF_8))

/** Serves [file] whole (200) or the part a `Range: bytes=a-b` header asks for (206). */
internal fun HttpExchange.replyFile(file: File, contentType: String) {
    val bytes = file.readBytes()
    responseHeaders.set("Accept-Ranges", "bytes")
    val range = requestHeaders.getFirst("Range")?.let { Regex("""bytes=(\d*)-(\d*)""").find(it) }
    if (range == null) {
        replyBytes(200, contentType, bytes)
        return
    }
    val (a, b) = range.destructured
    val total = bytes.size
    val start: Int
    val end: Int
    if (a.isEmpty()) { // suffix range: the last b bytes
        start = (total - (b.toIntOrNull() ?: 0)).coerceAtLeast(0)
        end = total - 1
    } else {
        start = a.toInt()
        end = (b.toIntOrNull() ?: (total - 1)).coerceAtMost(total - 1)
    }
    if (start >= total || start > end) {
        responseHeaders.set("Content-Range", "bytes */$total")
        replyBytes(416, contentType, ByteArray(0))
        return
    }
    responseHeaders.set("Content-Range", "bytes $start-$end/$total")
    replyBytes(206, contentType, bytes.copyOfRange(start, end + 1))
}

/** Lower case without accents, as the app's own title normalisation does. */
internal fun normalizeText(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase().trim()
