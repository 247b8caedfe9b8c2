/*
 * Lazy delegates build one dispatcher and one connection pool each, thread-safely, on first read,
 * so every client given them shares the same queue and pooled connections.
 */
package com.telvitor.app.core.network

import okhttp3.ConnectionPool
import okhttp3.Dispatcher

/**
 * Dispatcher e pool de conexões em instância única, criados sob demanda.
 */
object SharedHttpResources {
    val dispatcher: Dispatcher by lazy { Dispatcher() }
    val connectionPool: ConnectionPool by lazy { ConnectionPool() }
}
