/*
 * The server's answer about a receipt, wrapped under "receipt".
 */
package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PLYReceiptResponse(
    @Json(name = "receipt")
    val receipt: PLYReceipt? = null,
)
