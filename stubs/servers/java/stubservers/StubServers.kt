// Stand-in servers (the app's config centre and backend can't be had here). One local HTTPS
// proxy answers for every host the app calls: it accepts the CONNECT tunnels of the JVM's proxy
// settings, which start() points at it, and hands each request to the server of its Host.
package stubservers

import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

object StubServers {
    private val dir = File(System.getProperty("stub.servers.dir") ?: "stubs/servers")
    val config = ConfigServer(File(dir, "data/configs.json"))
    val backend = BackendServer(File(dir, "data/locations.json"))
    private var server: MockWebServer? = null

    /** Starts the servers once and points the JVM's proxy settings at them. */
    @Synchronized
    fun start(): StubServers {
        if (server == null) {
            val web = MockWebServer()
            web.useHttps(sslContext().socketFactory, true)
            web.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    if (request.method == "CONNECT") {
                        return MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                    }
                    val host = (request.getHeader("Host") ?: request.getHeader(":authority"))?.substringBefore(':') ?: ""
                    return when {
                        host.startsWith("config") -> config.handle(request)
                        host.endsWith(".example") -> backend.handle(request)
                        else -> MockResponse().setResponseCode(502).setBody("no server for host $host")
                    }
                }

                override fun peek(): MockResponse = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            }
            web.start()
            server = web
        }
        val port = server!!.port.toString()
        for (scheme in listOf("http", "https")) {
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", port)
        }
        return this
    }

    private fun sslContext(): SSLContext {
        val keyStore = KeyStore.getInstance("PKCS12")
        File(dir, "tls/server.p12").inputStream().use { keyStore.load(it, "changeit".toCharArray()) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, "changeit".toCharArray())
        // The test JVM runs Conscrypt as its TLS provider (as Android does); the servers use it too.
        return SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider()).apply {
            init(keys.keyManagers, null, null)
        }
    }
}
