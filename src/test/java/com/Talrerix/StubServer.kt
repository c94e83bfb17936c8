package com.Talrerix

import android.os.Looper
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Starts stubs/server (stand-in for the platform's server) once per JVM and points Constant at it. */
object StubServer {
    val url: String = System.getProperty("talrerix.server") ?: start().also { System.setProperty("talrerix.server", it) }

    private fun start(): String {
        val dir = File("stubs/server")
        if (!File(dir, "node_modules").isDirectory) {
            // npm gets pipes of its own: the test JVM's standard streams are surefire's channel
            val npm = ProcessBuilder("npm", "ci", "--no-audit", "--no-fund").directory(dir).redirectErrorStream(true).start()
            npm.outputStream.close()
            npm.inputStream.bufferedReader().forEachLine { System.err.println(it) }
            check(npm.waitFor() == 0) { "npm ci failed in $dir" }
        }
        val p = ProcessBuilder("node", "server.js", "--port", "0").directory(dir).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        val r = p.inputStream.bufferedReader()
        val line = generateSequence { r.readLine() }.firstOrNull { it.startsWith("STUB_URL ") }
            ?: error("stub server did not start")
        Thread { r.forEachLine { } }.apply { isDaemon = true }.start()
        return line.substringAfter(' ').trim()
    }

    private fun call(path: String, body: String?): JSONObject {
        val c = URL(url + path).openConnection() as HttpURLConnection
        if (body != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().use { JSONObject(it.readText()) }
    }

    /** The whole server state plus "requests": [{method, path, body}] (socket events have method "WS"). */
    fun state(): JSONObject = call("state", null)

    /** POST a JSON body (JSONObject or String), e.g. the admin side: admin/send, admin/delete, admin/read, admin/typing, admin/status, admin/callOption. */
    fun post(path: String, json: Any): JSONObject = call(path, json.toString())

    fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
