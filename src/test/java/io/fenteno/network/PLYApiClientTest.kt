/*
 * Checks that PLYApiClient turns a 404 from the stub into a PLYApiException carrying the server's
 * message and parsed error code. It also checks that a request which gets no HTTP answer yields an
 * exception with no response.
 */
package io.fenteno.network

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.BackendServer

class PLYApiClientTest {

    /**
     * Each call starts a stub on a free port (0) and stops it even if the block throws.
     */
    private fun <T> withServer(block: suspend (PLYApiClient) -> T): T {
        val server = BackendServer(File("stubs/data")).start()
        try {
            return runBlocking { block(PLYApiClient("http://localhost:${server.port}")) }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aFailedRequestYieldsTheServersError() {
        val error = withServer { client -> runCatching { client.getPresentation("a b") }.exceptionOrNull() as PLYApiException }
        assertEquals("No presentation \"a b\"", error.message)
        assertEquals("not_found", error.response?.error?.code)

        // No server is started for this client, so there is no HTTP response to parse.
        val down = runCatching { runBlocking { PLYApiClient("http://localhost:1/").getSubscriptions() } }.exceptionOrNull()
        assertNull((down as PLYApiException).response)
    }
}
