/*
 * Shared test helpers. One starts the local stub server once and reads its sqlite store. Another
 * clears FileProvider's static root cache. One calls a WebView's chrome client for a page alert,
 * and one polls a condition while driving Robolectric's main looper. ensureServer must run before
 * storeRows whenever the tests themselves are to start the server, because only ensureServer
 * points store at that server's folder.
 */
package com.tornetra.animal_elimination

import android.database.sqlite.SQLiteDatabase
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.Socket

/** Test helpers: the stub server on this machine, and waiting for work that ends on the main looper. */
object TestSupport {
    /**
     * Stays null when a server was already listening before the tests ran.
     */
    private var server: Process? = null

    /** The running stub server's sqlite store: in the tests' own folder when they started it, else where the README says. */
    var store = File(System.getenv("STUB_SERVER_VAR_DIR") ?: "/tmp", "stub-server.sqlite")
        /**
         * Only ensureServer changes store, and only when it starts a server of its own.
         */
        private set

    /** The rows that [sql] finds in the stub server's store, each as its columns' text. */
    fun storeRows(sql: String, vararg args: String): List<List<String?>> =
        SQLiteDatabase.openDatabase(store.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList() }
        }

    /** Starts stubs/server/server.py on 127.0.0.1:8765 (the app's server_host) unless it already runs. */
    @Synchronized
    fun ensureServer() {
        // Port 8765 already accepting connections means a server runs. In that case store keeps
        // its env or /tmp path.
        if (portOpen()) return
        val dir = File(System.getProperty("java.io.tmpdir"), "stub-server-test").apply { mkdirs() }
        // The script path is relative, so it resolves against the test process's working
        // directory.
        val pb = ProcessBuilder("python3", "stubs/server/server.py").redirectErrorStream(true)
            .redirectOutput(File(dir, "server.log"))
        // Sends the server's data into the same folder that store points at below.
        pb.environment()["STUB_SERVER_VAR_DIR"] = dir.path
        server = pb.start()
        store = File(dir, "stub-server.sqlite")
        // Stops the started server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { server?.destroy() })
        // Up to 10 s for the port to open. waitUntil also idles the main looper while it waits.
        waitUntil(10000) { portOpen() }
    }

    /**
     * Any failure to connect counts as closed.
     */
    private fun portOpen() = try { Socket("127.0.0.1", 8765).close(); true } catch (e: Exception) { false }

    /** FileProvider keeps its roots statically, and each test has its own data dir: forget the last test's. */
    fun freshFileProviderRoots() =
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    /** Whether a page's alert returns to its script: the host's chrome client confirms or cancels it. */
    fun alertReturns(web: android.webkit.WebView): Boolean {
        var done = false
        // done is set only if the chrome client confirms or cancels the result during the
        // onJsAlert call itself. A client that answers later reads as false.
        org.robolectric.Shadows.shadowOf(web).webChromeClient.onJsAlert(web, web.url, "hi", android.webkit.JsResult(android.webkit.JsResult.ResultReceiver { done = true }))
        return done
    }

    /** Runs the main looper until [cond] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            // check throws IllegalStateException once the deadline has passed. A condition that is
            // already true returns before any idling.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            ShadowLooper.idleMainLooper()
            // Sleeping lets background threads move forward between idles.
            Thread.sleep(20)
        }
    }
}
