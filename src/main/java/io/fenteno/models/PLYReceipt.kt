package io.fenteno.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.fenteno.ext.PLYReceiptStatus

/**
 * The server's answer about a receipt. id is required.
 */
@JsonClass(generateAdapter = true)
data class PLYReceipt(
    @Json(name = "id")
    val id: String,
    @Json(name = "validation_status")
    val validationStatus: PLYReceiptStatus? = null,
    @Json(name = "error_message")
    val errorMessage: String? = null,
)
