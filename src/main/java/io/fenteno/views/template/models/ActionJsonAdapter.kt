/*
 * Converts Action objects to and from JSON objects with snake_case keys, skipping unknown keys
 * while reading. fromJson records which keys appeared in a bitmask. When all five were present it
 * calls the Action constructor directly. Otherwise it passes the mask to the synthetic defaults
 * constructor, which is looked up by reflection once and cached in constructorRef, so absent
 * fields take their defaults. toJson writes all five keys in a fixed order and throws on a null
 * Action.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ActionType
import java.lang.reflect.Constructor

class ActionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Action>() {
    /**
     * selectName returns indexes in the order of these names, so this list must stay in step with
     * the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "plan_vendor_id",
        "presentation_vendor_id", "title", "url")

    private val nullableActionTypeAdapter: JsonAdapter<ActionType?> =
        moshi.adapter(ActionType::class.java, emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "planVendorId")

    /**
     * After the first lookup the constructor is cached. Volatile makes a stored constructor
     * visible to other threads, though concurrent first calls may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Action>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Action").append(')')
    }

    override fun fromJson(reader: JsonReader): Action {
        var type: ActionType? = null
        var planVendorId: String? = null
        var presentationVendorId: String? = null
        var title: String? = null
        var url: String? = null
        // The mask starts with every bit set, and reading a key clears that key's bit. A key
        // present with a JSON null still clears its bit, so null is passed rather than the
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = nullableActionTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    planVendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    presentationVendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The low five bits all clear means every key was read. For example, if only type and url
        // are present, the mask is 0xffffffee, so the reflective path runs.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return Action(
                type = type,
                planVendorId = planVendorId,
                presentationVendorId = presentationVendorId,
                title = title,
                url = url
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Action> = this.constructorRef ?:
            Action::class.java.getDeclaredConstructor(ActionType::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The trailing null fills the marker parameter. Set bits in the mask tell the
            // constructor which arguments to replace with defaults.
            return localConstructor.newInstance(
                type,
                planVendorId,
                presentationVendorId,
                title,
                url,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: Action?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written, even when its value is null. Whether a null entry appears in the
        // output depends on the writer's null setting.
        writer.name("type")
        nullableActionTypeAdapter.toJson(writer, value_.type)
        writer.name("plan_vendor_id")
        nullableStringAdapter.toJson(writer, value_.planVendorId)
        writer.name("presentation_vendor_id")
        nullableStringAdapter.toJson(writer, value_.presentationVendorId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
