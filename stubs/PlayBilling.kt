// Stand-in for the Google Play billing service (the store): prices come from store.json, and
// purchases are never paid.
package stubs

import android.os.Handler
import android.os.Looper
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import io.fenteno.models.PricingInfo
import io.fenteno.network.PLYMoshiProvider
import java.io.File

/**
 * The store. Prices are read from store.json in dataFolder, a JSON object mapping store product id
 * to PricingInfo.
 */
object PlayBilling {
    /** Holds store.json: the folder named by the system property "stubs.data", else stubs/data. */
    var dataFolder: File = File(System.getProperty("stubs.data") ?: "stubs/data")

    /**
     * What every purchase answers. Stays false (unpaid) in every run; only code among the tests
     * may set it to true.
     */
    var paid: Boolean = false

    /** The pricing of those productIds that store.json lists. Throws if store.json can't be read. */
    fun prices(productIds: Collection<String>): Map<String, PricingInfo> {
        val type = Types.newParameterizedType(Map::class.java, String::class.java, PricingInfo::class.java)
        val adapter: JsonAdapter<Map<String, PricingInfo>> = PLYMoshiProvider.moshi.adapter(type)
        val store = adapter.fromJson(File(dataFolder, "store.json").readText()) ?: emptyMap()
        return store.filterKeys { it in productIds }
    }

    /**
     * Buys productId. The answer comes later on the main thread, as the store's purchase flow
     * answers: true when paid, which it never is outside the tests.
     */
    fun purchase(productId: String, answer: (paid: Boolean) -> Unit) {
        Handler(Looper.getMainLooper()).post { answer(paid) }
    }
}
