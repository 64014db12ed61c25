/*
 * Starts the stand-in website API and update server (stubs/run.sh) once per test run, on a free
 * loopback port, and stops it when the JVM exits. Tests point the app at it through the app's own
 * settings (WebsiteClient.setBaseUrl, the update server URL). The JVM is told to trust the stub's
 * throw-away TLS certificate through javax.net.ssl.trustStore.
 */
package com.example

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.TimeUnit

object StubServer {
    val apiUrl: String
    val updateUrl: String

    init {
        // Robolectric may load this object once per sandbox; the server and its trust store are
        // kept once per JVM in system properties.
        val started = System.getProperty("cinehub.stub.port")?.toInt()
        val port = started ?: startStub()
        apiUrl = "http://127.0.0.1:$port/"
        updateUrl = "https://127.0.0.1:${port + 1}/update/"
    }

    private fun startStub(): Int {
        val port = freePortPair()
        val dir = Files.createTempDirectory("cinehub-stub").toFile()
        val process = ProcessBuilder("bash", "stubs/run.sh", port.toString())
            .apply { environment()["STUB_DIR"] = dir.path }
            .redirectErrorStream(true)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy(); process.waitFor(5, TimeUnit.SECONDS) })
        val ready = process.inputStream.bufferedReader().lineSequence().firstOrNull { it.startsWith("stub ready") }
            ?: error("stubs/run.sh did not start")
        println(ready)
        System.setProperty("javax.net.ssl.trustStore", File(dir, "truststore.p12").path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("cinehub.stub.port", port.toString())
        return port
    }

    private fun freePortPair(): Int {
        repeat(50) {
            val port = ServerSocket(0).use { it.localPort }
            val free = runCatching { ServerSocket(port + 1).close() }.isSuccess
            if (free && port < 65535) return port
        }
        error("no two free loopback ports")
    }
}
