/*
 * Helpers shared by the tests: the application context, a simulated network link, a loopback
 * database server, and a bounded main-looper wait. serveDatabase publishes its port through a
 * system property that the FirebaseDatabase stub reads on every getInstance call. So the server
 * must be started before the app reads the database. idleUntil is what lets the stub's background
 * read and its post to the main thread complete.
 */
package com.soldenia.keyboardforiphone13

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper

import com.sun.net.httpserver.HttpServer

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

import java.net.InetSocketAddress
import java.time.Duration

/**
 * The getter reads the application on every use, so it always gives the current test's
 * application.
 */
val context: Context get() = RuntimeEnvironment.getApplication()

/** Puts the device online with a link of the given downstream speed. */
fun online(kbps: Int) {
    val manager = context.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).setLinkDownstreamBandwidthKbps(kbps)
    // The capabilities are attached to whichever network is currently active.
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** Serves files by name on loopback and points the database at that server. */
fun serveDatabase(files: Map<String, String>): HttpServer {
    // Port 0 lets the system pick a free port, which is read back when the property is set.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        val body = files[exchange.requestURI.path.removePrefix("/")]?.toByteArray()
        // An unknown name gets a 404 with length -1, meaning no body; the stub's readText then
        // throws, and the listener gets onCancelled.
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
    server.start()
    System.setProperty("firebase.database.url", "http://127.0.0.1:${server.address.port}")
    return server
}

/** Runs the main looper, its clock too, until condition holds or ten seconds have passed. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition() && System.currentTimeMillis() < end) {
        // The condition is checked before each step. Each step moves the looper clock 100 ms, and
        // the 10 ms real sleep lets background threads progress. On timeout the function simply
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
