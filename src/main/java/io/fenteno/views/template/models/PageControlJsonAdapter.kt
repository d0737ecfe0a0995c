/*
 * Converts PageControl objects to and from JSON objects with Moshi. fromJson collects each known
 * key into locals through a delegate adapter for its type. It then creates a PageControl with the
 * no-argument constructor and assigns only the values whose keys appeared, so absent keys keep the
 * instance's defaults. toJson writes all five keys in a fixed order. No constructor parameters are
 * involved, so no defaults mask or cached constructor is needed.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import io.fenteno.ext.ComponentState

public class PageControlJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PageControl>() {
  /**
   * selectName returns indices 0 to 4 in this order, matching the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("on_tap", "focusable", "type",
      "state", "styles")

  /**
   * The JSON key on_tap maps to the action property.
   */
  private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java,
      emptySet(), "action")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "focusable")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val componentStateAdapter: JsonAdapter<ComponentState> =
      moshi.adapter(ComponentState::class.java, emptySet(), "state")

  private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Style::class.java), emptySet(), "styles")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PageControl").append(')') }

  override fun fromJson(reader: JsonReader): PageControl {
    var action: Action? = null
    // Set whenever on_tap appears, even with a null value, so an explicit null replaces the
    // default while a missing key does not. The focusable and styles flags work the same way.
    var actionSet: Boolean = false
    var focusable: Boolean? = null
    var focusableSet: Boolean = false
    var type: String? = null
    var state: ComponentState? = null
    var styles: Map<String, Style>? = null
    var stylesSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again, and its last value is kept.
      when (reader.selectName(options)) {
        0 -> {
          action = nullableActionAdapter.fromJson(reader)
          actionSet = true
        }
        1 -> {
          focusable = nullableBooleanAdapter.fromJson(reader)
          focusableSet = true
        }
        2 -> {
          // A JSON null for type or state throws a JsonDataException with the reader path. Only a
          // missing key falls back to the default.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        3 -> {
          state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
              "state", reader)
        }
        4 -> {
          styles = nullableMapOfStringStyleAdapter.fromJson(reader)
          stylesSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The assignments run after construction, so whatever the constructor and initializers set is
    // what an absent key leaves behind.
    return PageControl().apply {
      this.action = if (!actionSet) {
          this.action
      } else {
          action
      }
      this.focusable = if (!focusableSet) {
          this.focusable
      } else {
          focusable
      }
      this.type = type ?: this.type
      this.state = state ?: this.state
      this.styles = if (!stylesSet) {
          this.styles
      } else {
          styles
      }
    }
  }

  /**
   * Every key is written by name, including null values. Whether those nulls appear in the output
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: PageControl?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("on_tap")
    nullableActionAdapter.toJson(writer, value_.action)
    writer.name("focusable")
    nullableBooleanAdapter.toJson(writer, value_.focusable)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("state")
    componentStateAdapter.toJson(writer, value_.state)
    writer.name("styles")
    nullableMapOfStringStyleAdapter.toJson(writer, value_.styles)
    writer.endObject()
  }
}
