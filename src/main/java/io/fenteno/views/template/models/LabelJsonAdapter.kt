/*
 * Converts Label objects to and from JSON. Four keys (text, intro_price_text, plan_vendor_id,
 * highlights) feed the constructor and are tracked in a bit mask so absent ones take their
 * defaults. The other five (on_tap, focusable, type, state, styles) are assigned to the built
 * object afterwards. An absent key leaves the object's own value in place, while type and state
 * must be non-null when present. toJson writes all nine keys in a fixed order.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState
import java.lang.reflect.Constructor

class LabelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Label>() {
  /**
   * Indexes 0 to 3 are constructor arguments and 4 to 8 are properties set after construction;
   * reordering the keys changes which when branch handles each one.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "intro_price_text",
      "plan_vendor_id", "highlights", "on_tap", "focusable", "type", "state", "styles")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "text")

  private val nullableListOfHighlightAdapter: JsonAdapter<List<Highlight>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Highlight::class.java), emptySet(),
      "highlights")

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

  @Volatile
  private var constructorRef: Constructor<Label>? = null

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Label").append(')')
  }

  override fun fromJson(reader: JsonReader): Label {
    var text: String? = null
    var introText: String? = null
    var planVendorId: String? = null
    var highlights: List<Highlight>? = null
    var action: Action? = null
    var focusable: Boolean? = null
    var type: String? = null
    var state: ComponentState? = null
    var styles: Map<String, Style>? = null
    // Bits 0 to 3 stand for the four constructor arguments; a read clears its bit whatever the
    // value.
    var mask0 = -1
    // These flags let an explicit JSON null overwrite the property, which a plain null check could
    // not tell apart from an absent key.
    var actionSet = false
    var focusableSet = false
    var stylesSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          introText = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          planVendorId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          highlights = nullableListOfHighlightAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          action = nullableActionAdapter.fromJson(reader)
          actionSet = true
        }
        5 -> {
          focusable = nullableBooleanAdapter.fromJson(reader)
          focusableSet = true
        }
        6 -> {
          type = stringAdapter.fromJson(reader)
          // A null here throws a JsonDataException naming the field instead of being stored, so a
          // present type key must hold a string.
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
        }
        7 -> {
          state = componentStateAdapter.fromJson(reader)
          if (state == null) {
            throw Util.unexpectedNull("state", "state", reader)
          }
        }
        8 -> {
          styles = nullableMapOfStringStyleAdapter.fromJson(reader)
          stylesSet = true
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result: Label
    // -16 is ~0xF, meaning all four constructor bits are cleared. Given only text and type, mask0
    // is -2, so the mask-taking constructor runs with defaults for the other three and type is
    // assigned below.
    if (mask0 == -16) {
      result = Label(
        text = text,
        introText = introText,
        planVendorId = planVendorId,
        highlights = highlights
      )
    } else {
      // The lookup is reused once stored; concurrent first calls may each perform it, and the last
      // write stays.
      val localConstructor: Constructor<Label> = this.constructorRef ?:
          Label::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      result = localConstructor.newInstance(
        text,
        introText,
        planVendorId,
        highlights,
        mask0,
        null
      )
    }
    // Runs after construction because these properties are not constructor parameters; each keeps
    // its constructed value unless its key was read.
    result.action = if (actionSet) action else result.action
    result.focusable = if (focusableSet) focusable else result.focusable
    // type and state cannot be null once read, so the elvis operator alone tells whether the key
    // was present.
    result.type = type ?: result.type
    result.state = state ?: result.state
    result.styles = if (stylesSet) styles else result.styles
    return result
  }

  override fun toJson(writer: JsonWriter, value_: Label?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("intro_price_text")
    nullableStringAdapter.toJson(writer, value_.introText)
    writer.name("plan_vendor_id")
    nullableStringAdapter.toJson(writer, value_.planVendorId)
    writer.name("highlights")
    nullableListOfHighlightAdapter.toJson(writer, value_.highlights)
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
