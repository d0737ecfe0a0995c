/*
 * Converts Loader objects to and from JSON with the keys on_tap, focusable, type, state and
 * styles. fromJson collects each value in a local, builds a Loader with its no-argument
 * constructor and only then assigns the values that were read, so absent keys leave the defaults
 * Loader sets itself. Unknown keys are skipped, and a type or state given as null throws. toJson
 * writes every key in a fixed order.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState

class LoaderJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Loader>() {
  /**
   * The index order here must match the when branches in fromJson: 0 for on_tap through 4 for
   * styles.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("on_tap", "focusable", "type",
      "state", "styles")

  private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java,
      emptySet(), "action")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "focusable")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val componentStateAdapter: JsonAdapter<ComponentState> =
      moshi.adapter(ComponentState::class.java, emptySet(), "state")

  private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java,
      String::class.java, Style::class.java), emptySet(), "styles")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Loader").append(')')
  }

  override fun fromJson(reader: JsonReader): Loader {
    var action: Action? = null
    var focusable: Boolean? = null
    var type: String? = null
    var state: ComponentState? = null
    var styles: Map<String, Style>? = null
    // These flags are set even when the value is null, so explicit nulls for on_tap, focusable and
    // styles overwrite the defaults.
    var actionSet = false
    var focusableSet = false
    var stylesSet = false
    reader.beginObject()
    while (reader.hasNext()) {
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
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
        }
        3 -> {
          state = componentStateAdapter.fromJson(reader)
          if (state == null) {
            throw Util.unexpectedNull("state", "state", reader)
          }
        }
        4 -> {
          styles = nullableMapOfStringStyleAdapter.fromJson(reader)
          stylesSet = true
        }
        -1 -> {
          // Unknown names return -1; the name and its whole value are skipped so the loop stays on
          // the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Built before any assignment because every field is a property, not a constructor argument.
    val result = Loader()
    result.action = if (actionSet) action else result.action
    result.focusable = if (focusableSet) focusable else result.focusable
    // A present type is never null here, so a null means the key was absent and the default stays.
    result.type = type ?: result.type
    result.state = state ?: result.state
    result.styles = if (stylesSet) styles else result.styles
    return result
  }

  override fun toJson(writer: JsonWriter, value_: Loader?) {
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
