package io.fenteno.network

import io.fenteno.models.PLYApiErrorResponse
import io.fenteno.models.PLYConfigurationResponse
import io.fenteno.models.PLYPresentationResponse
import io.fenteno.models.PLYSubscriptionResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the SDK's data from the server at baseUrl, e.g. "http://localhost:8977/". Every call runs
 * on Dispatchers.IO and throws PLYApiException when the server can't be reached or answers an
 * error.
 */
class PLYApiClient(baseUrl: String) {

    private val base: String = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    suspend fun getConfiguration(): PLYConfigurationResponse =
        get("config", PLYConfigurationResponse::class.java)

    /** The presentation with this vendor id, or the server's default one when vendorId is null. */
    suspend fun getPresentation(vendorId: String?): PLYPresentationResponse {
        // URLEncoder encodes for forms, where a space is "+"; a path needs "%20".
        val id = URLEncoder.encode(vendorId ?: "default", "UTF-8").replace("+", "%20")
        return get("presentations/$id", PLYPresentationResponse::class.java)
    }

    suspend fun getSubscriptions(): PLYSubscriptionResponse =
        get("subscriptions", PLYSubscriptionResponse::class.java)

    /**
     * GETs base + path and decodes the body as type. A non-2xx answer throws with the server's
     * messages, joined by "\n", or "HTTP <code>" when its body is no PLYApiErrorResponse.
     */
    private suspend fun <T> get(path: String, type: Class<T>): T = withContext(Dispatchers.IO) {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(base + path).openConnection() as HttpURLConnection
            val code = connection.responseCode
            if (code !in 200..299) {
                val response = runCatching {
                    val body = connection.errorStream?.bufferedReader()?.use { it.readText() }
                    body?.let { PLYMoshiProvider.moshi.adapter(PLYApiErrorResponse::class.java).fromJson(it) }
                }.getOrNull()?.takeIf { it.error != null }
                val message = response?.error?.messages?.takeIf { it.isNotEmpty() }?.joinToString("\n")
                throw PLYApiException(response, message ?: "HTTP $code")
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            PLYMoshiProvider.moshi.adapter(type).fromJson(body)
                ?: throw PLYApiException(null, "Empty answer to $path")
        } catch (e: IOException) {
            throw PLYApiException(null, e.message ?: e.toString())
        } finally {
            connection?.disconnect()
        }
    }
}

/**
 * A failed API call. response is the server's error answer, or null when there was none (for
 * example the server is down).
 */
class PLYApiException(val response: PLYApiErrorResponse?, message: String) : Exception(message)
