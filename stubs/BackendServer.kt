// Stand-in for the SDK's backend server: answers the API client's GETs from JSON files on disk.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.fenteno.models.PLYApiError
import io.fenteno.models.PLYApiErrorResponse
import io.fenteno.models.PLYPresentationResponse
import io.fenteno.network.PLYMoshiProvider
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Serves dataFolder on the loopback address: /config, /presentations/<id> (by file name or by
 * vendor_id; "default" is presentations/default.json), /subscriptions and /images/<name>.
 * Anything missing answers 404 with a PLYApiErrorResponse. Port 0 picks a free port.
 */
class BackendServer(val dataFolder: File, port: Int = 0) {

    private val requestedPort = port
    private var server: HttpServer? = null

    /** The bound port once started, else the one asked for. */
    val port: Int
        get() = server?.address?.port ?: requestedPort

    fun start(): BackendServer {
        val address = InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort)
        server = HttpServer.create(address, 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val parts = path.trim('/').split('/')
        val (file, notFound) = when {
            exchange.requestMethod != "GET" -> null to "No ${exchange.requestMethod} on \"$path\""
            parts == listOf("config") -> File(dataFolder, "config.json") to "No configuration"
            parts.size == 2 && parts[0] == "presentations" ->
                presentation(parts[1]) to "No presentation \"${parts[1]}\""
            parts == listOf("subscriptions") -> File(dataFolder, "subscriptions.json") to "No subscriptions"
            parts.size == 2 && parts[0] == "images" ->
                File(dataFolder, "images/${parts[1]}") to "No image \"${parts[1]}\""
            else -> null to "No path \"$path\""
        }
        if (file != null && file.isFile) {
            val type = if (parts[0] == "images") "image/png" else "application/json; charset=utf-8"
            send(exchange, 200, type, file.readBytes())
        } else {
            val error = PLYApiErrorResponse(PLYApiError(code = "not_found", messages = arrayOf(notFound)))
            val body = PLYMoshiProvider.moshi.adapter(PLYApiErrorResponse::class.java).toJson(error)
            send(exchange, 404, "application/json; charset=utf-8", body.toByteArray())
        }
    }

    /** presentations/<id>.json, else the file there whose presentation has vendor_id id. */
    private fun presentation(id: String): File? {
        val named = File(dataFolder, "presentations/$id.json")
        if (named.isFile) return named
        val adapter = PLYMoshiProvider.moshi.adapter(PLYPresentationResponse::class.java)
        return File(dataFolder, "presentations").listFiles { file -> file.name.endsWith(".json") }
            ?.sortedBy { it.name }
            ?.firstOrNull { file ->
                runCatching { adapter.fromJson(file.readText())?.presentation?.vendorId == id }.getOrDefault(false)
            }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
