/*
 * Retries failed HTTP calls through the panel relay. The request is first sent as is, and a
 * network error or one of a few gateway status codes makes the interceptor send it again, wrapped
 * in a relay URL.
 */
package com.telvitor.app.core.network

import java.io.IOException
import java.net.URLEncoder
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RelayFallbackInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalResponse = try {
            chain.proceed(request)
        } catch (_: IOException) {
            null
        }

        // Successful responses, and errors with other codes such as 404 or 503, are returned
        // untouched. Only an IOException, seen here as null, or a listed code goes on to the
        // relay.
        if (originalResponse != null && originalResponse.isSuccessful) return originalResponse
        if (originalResponse != null && originalResponse.code !in RELAY_FALLBACK_HTTP_CODES) {
            return originalResponse
        }

        // Falha de rede ou erro de gateway: repete a chamada pelo relay do painel
        originalResponse?.close()
        // The relay attempt is final: its response is returned whatever its code, and any
        // IOException it throws reaches the caller.
        return chain.proceed(request.buildRelayRequest())
    }

    /**
     * newBuilder keeps the method, headers and body. Only the URL is swapped for the relay route,
     * which carries the whole original URL percent-encoded in url, and the app token header is
     * added.
     */
    private fun Request.buildRelayRequest(): Request {
        val encodedUrl = URLEncoder.encode(url.toString(), "UTF-8")
        val relayUrl = "${AppEnvironment.panelBaseUrl}/api/app.php?route=xtream_relay&url=$encodedUrl"

        return newBuilder()
            .url(relayUrl)
            .header("X-App-Token", AppEnvironment.panelAppToken)
            .build()
    }

    companion object {
        private val RELAY_FALLBACK_HTTP_CODES = setOf(502, 504, 521, 522, 523, 524)
    }
}
