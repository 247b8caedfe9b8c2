/*
 * Resolves hostnames over DNS-over-HTTPS first and falls back to the system resolver when that
 * query fails or returns nothing.
 */
package com.telvitor.app.core.network

import java.net.InetAddress
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

object ResilientDns : Dns {
    private val bootstrapClient = OkHttpClient.Builder().build()

    /**
     * Built on first use. The resolver URL is a literal IP and the bootstrap addresses are
     * supplied, so querying it needs no earlier DNS lookup.
     */
    private val dnsOverHttps: Dns by lazy {
        DnsOverHttps.Builder()
            .client(bootstrapClient)
            .url("https://1.1.1.1/dns-query".toHttpUrl())
            .bootstrapDnsHosts(
                InetAddress.getByName("1.1.1.1"),
                InetAddress.getByName("1.0.0.1")
            )
            .build()
    }

    /**
     * An empty answer, or any exception from the HTTPS query, falls back to Dns.SYSTEM, whose own
     * failure propagates to the caller.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            val addresses = dnsOverHttps.lookup(hostname)
            if (addresses.isNotEmpty()) addresses else Dns.SYSTEM.lookup(hostname)
        } catch (_: Exception) {
            Dns.SYSTEM.lookup(hostname)
        }
    }
}
