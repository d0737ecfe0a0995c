/*
 * Reads and writes PLYProduct JSON objects, passing nested images, plan lists and conditions
 * through adapters that Moshi supplies. fromJson collects each field, fails on missing or null
 * required ones, and tracks in a bit mask which defaultable parameters it has seen. When all four
 * were seen it calls the normal constructor. Otherwise it calls Kotlin's default-argument
 * constructor, found once by reflection and then cached, and passes it the mask. The JSON key
 * "android" maps to the conditions property in both directions.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYProductJsonAdapter(moshi: Moshi) : JsonAdapter<PLYProduct>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "vendor_id", "name", "icon", "plans", "android")

    /**
     * This adapter is shared by id and vendor_id. It returns null for a JSON null, which fromJson
     * rejects for both keys.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(), "id"
    )

    private val nameAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(), "name"
    )

    private val iconAdapter: JsonAdapter<PLYImage?> = moshi.adapter(
        PLYImage::class.java,
        emptySet<Annotation>(), "icon"
    )

    private val plansAdapter: JsonAdapter<List<PLYPlan>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            PLYPlan::class.java
        ), emptySet<Annotation>(), "plans"
    )

    private val conditionsAdapter: JsonAdapter<PLYConditions?> = moshi.adapter(
        PLYConditions::class.java,
        emptySet<Annotation>(), "conditions"
    )

    @Volatile
    private var constructorRef: Constructor<PLYProduct>? = null

    override fun fromJson(reader: JsonReader): PLYProduct {
        var id: String? = null
        var vendorId: String? = null
        var name: String? = null
        var icon: PLYImage? = null
        var plans: List<PLYPlan>? = null
        var conditions: PLYConditions? = null
        // Bits 2 to 5 stand for name, icon, plans and conditions. id and vendorId never touch the
        // mask because they have no default and must appear.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the order of names in options, so "android" at index 5 fills
            // conditions. -1 means an unknown key, which is skipped together with its value.
            val i = reader.selectName(options)
            when (i) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        // A present but null id fails here. An absent id fails later with
                        // missingProperty.
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    vendorId = stringAdapter.fromJson(reader)
                    if (vendorId == null) {
                        throw Util.unexpectedNull("vendorId", "vendor_id", reader)
                    }
                }
                2 -> {
                    // name and icon may be null. Reading them still clears their bit, so a JSON
                    // null overrides any default.
                    name = nameAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    icon = iconAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    plans = plansAdapter.fromJson(reader)
                    // plans may be absent, in which case it takes its default, but it may not be
                    // null.
                    if (plans == null) {
                        throw Util.unexpectedNull("plans", "plans", reader)
                    }
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    conditions = conditionsAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
            }
        }
        reader.endObject()
        // -61 is -1 with bits 4, 8, 16 and 32 cleared (-1 - 60), meaning all four defaultable keys
        // were read. For example, a body without "icon" leaves bit 8 set, giving -53, and takes
        // the reflective path.
        if (mask0 == -61) {
            return PLYProduct(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                vendorId = vendorId ?: throw Util.missingProperty(
                    "vendorId",
                    "vendor_id",
                    reader
                ),
                name = name,
                icon = icon,
                plans = plans as List<PLYPlan>,
                conditions = conditions
            )
        } else {
            // The parameter types list the six properties, then the Int mask, then the marker
            // type. This order must match the constructor's declaration.
            val localConstructor: Constructor<PLYProduct> = this.constructorRef ?: PLYProduct::class.java
                .getDeclaredConstructor(
                    String::class.java, String::class.java,
                    String::class.java, PLYImage::class.java,
                    List::class.java, PLYConditions::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                .also { this.constructorRef = it }
            // Unread optional fields are passed as null, and their set bits make the constructor
            // substitute defaults. The trailing null fills the marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                vendorId ?: throw Util.missingProperty("vendorId", "vendor_id", reader),
                name,
                icon,
                plans,
                conditions,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYProduct?) {
        // Null input is rejected. Callers wrap the adapter with nullSafe() to write a null value.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("vendor_id")
        stringAdapter.toJson(writer, value_.vendorId)
        writer.name("name")
        nameAdapter.toJson(writer, value_.name)
        writer.name("icon")
        iconAdapter.toJson(writer, value_.icon)
        writer.name("plans")
        plansAdapter.toJson(writer, value_.plans)
        // Written under "android" to match the key fromJson reads for conditions.
        writer.name("android")
        conditionsAdapter.toJson(writer, value_.conditions)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "PLYProduct" + ")"
    }
}
