/*
 * Converts Lottie objects to and from JSON objects with Moshi, handing each value to a delegate
 * adapter for its type. fromJson reads the known keys into locals and records which ones appeared.
 * It then builds the object: url goes through the constructor, and on_tap, focusable, type, state
 * and styles are assigned to the new instance afterwards, so a missing key leaves Lottie's own
 * default in place. toJson writes the same six keys in a fixed order. The constructor that accepts
 * a defaults mask is looked up once and kept in constructorRef.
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

public class LottieJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Lottie>() {
  /**
   * selectName returns an index into this list, and the when branches in fromJson rely on this
   * order, so reordering one without the other sends values to the wrong property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "on_tap", "focusable",
      "type", "state", "styles")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "url")

  /**
   * The JSON key is on_tap, but the value is stored in the action property.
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

  /**
   * Filled on the first read that lacks url and reused after that. It is volatile so other threads
   * see the stored reference, and two first reads may each look it up and store the same
   * constructor.
   */
  @Volatile
  private var constructorRef: Constructor<Lottie>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Lottie").append(')') }

  override fun fromJson(reader: JsonReader): Lottie {
    var url: String? = null
    var action: Action? = null
    // These flags tell an absent key apart from one given as JSON null: a present null still
    // overwrites the default, while an absent key keeps it.
    var actionSet: Boolean = false
    var focusable: Boolean? = null
    var focusableSet: Boolean = false
    var type: String? = null
    var state: ComponentState? = null
    var styles: Map<String, Style>? = null
    var stylesSet: Boolean = false
    // Cleared bits mark constructor parameters that were present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key is repeated in the object it is read again, and the later value wins.
      when (reader.selectName(options)) {
        0 -> {
          url = nullableStringAdapter.fromJson(reader)
          // Clears bit 0, so -1 (0xFFFFFFFF) becomes -2 (0xFFFFFFFE), even when the url value
          // itself is null.
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          action = nullableActionAdapter.fromJson(reader)
          actionSet = true
        }
        2 -> {
          focusable = nullableBooleanAdapter.fromJson(reader)
          focusableSet = true
        }
        3 -> {
          // A JSON null for type or state throws a JsonDataException that carries the reader path.
          // An absent key is allowed and falls back to the default below.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        4 -> {
          state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
              "state", reader)
        }
        5 -> {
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
    // The mask equals 0xFFFFFFFE only when url appeared, so the plain constructor can take the
    // value directly.
    if (mask0 == 0xFFFFFFFE.toInt()) {
      return Lottie(
        url = url,
          ).apply {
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
            // When type and state were read they are never null, so the elvis only covers keys
            // that were absent.
            this.type = type ?: this.type
            this.state = state ?: this.state
            this.styles = if (!stylesSet) {
                this.styles
            } else {
                styles
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    var localConstructor: Constructor<Lottie>? = constructorRef
    if (localConstructor == null) {
      // The int argument is the mask. Each bit still set tells Kotlin to use that parameter's
      // default, so with mask -1 Lottie's url default applies and the null local is ignored.
      localConstructor = Lottie::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = localConstructor
    }
    val localInstance = localConstructor.newInstance(url, mask0, null)
        .apply {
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
    return localInstance
  }

  /**
   * Every key is written by name even when its value is null. Whether null entries reach the
   * output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Lottie?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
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
