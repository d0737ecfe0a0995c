/*
 * Holds the optional property groups attached to an event, each under a snake_case JSON key. An
 * instance is turned into a map by serializing it to a JSON string with Moshi and parsing that
 * string back as a JSONObject.
 */
package io.fenteno.network

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import io.fenteno.views.toMap
import org.json.JSONObject

@JsonClass(generateAdapter = true)
@Keep
data class EventProperties(
    @Json(name = "error") val error: ErrorProperties? = null,
    @Json(name = "transaction") val transaction: TransactionProperty? = null,
    @Json(name = "url") val url: UrlProperty? = null,
    @Json(name = "payment") val payment: TransactionPayment? = null,
    @Json(name = "product") val product: ProductProperty? = null,
    @Json(name = "displayed_presentation") val displayedPresentation: String? = null,
    @Json(name = "plan") val plan: PlanProperty? = null,
    @Json(name = "presentation") val presentation: PresentationProperty? = null,
    @Json(name = "reason") val cancellationReason: CancellationReason? = null,
    @Json(name = "deeplink") val deeplink: DeeplinkProperty? = null,
) {
    fun toMap(): Map<String, Any>? {
        return try {
            val jsonAdapter: JsonAdapter<EventProperties> = Moshi.Builder().build().adapter(EventProperties::class.java)
            val json = jsonAdapter.toJson(this)
            JSONObject(json).toMap()
        } catch (e: Exception) {
            null
        }
    }
}
