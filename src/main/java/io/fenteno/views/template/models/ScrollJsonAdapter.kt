/*
 * Converts Scroll objects to and from JSON objects with Moshi. The component and direction values
 * are constructor parameters, and a bit mask records which of them appeared. action, focusable,
 * type, state and styles are assigned after construction, so only keys that appeared overwrite
 * their defaults. fromJson calls the constructor directly when both parameters were present.
 * Otherwise it uses a reflective constructor that accepts the mask, cached in constructorRef, so
 * Scroll supplies the defaults. toJson writes all seven keys in a fixed order.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import io.fenteno.ext.ComponentState
import io.fenteno.ext.Direction

import java.lang.reflect.Constructor

public class ScrollJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Scroll>() {
  /**
   * The when branches in fromJson depend on this order of indices.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("component", "direction", "on_tap",
      "focusable", "type", "state", "styles")

  /**
   * The JSON key component is stored in the child property.
   */
  private val nullableComponentAdapter: JsonAdapter<Component?> = moshi.adapter(Component::class.java,
      emptySet(), "child")

  private val nullableDirectionAdapter: JsonAdapter<Direction?> =
      moshi.adapter(Direction::class.java, emptySet(), "direction")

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
   * Looked up on the first read that lacks component or direction, then reused. Being volatile
   * lets other threads see the stored value.
   */
  @Volatile
  private var constructorRef: Constructor<Scroll>? = null

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Scroll").append(')') }

  override fun fromJson(reader: JsonReader): Scroll {
    var component: Component? = null
    var direction: Direction? = null
    var action: Action? = null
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
      // A repeated key is read again, and the later value wins.
      when (reader.selectName(options)) {
        0 -> {
          component = nullableComponentAdapter.fromJson(reader)
          // Bit 0 tracks component and bit 1 tracks direction. Clearing a bit marks that parameter
          // as supplied, even if its value is null.
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          direction = nullableDirectionAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          action = nullableActionAdapter.fromJson(reader)
          // Set even for a JSON null, so an explicit null overwrites the default while an absent
          // key keeps it.
          actionSet = true
        }
        3 -> {
          focusable = nullableBooleanAdapter.fromJson(reader)
          focusableSet = true
        }
        4 -> {
          // A JSON null for type or state throws a JsonDataException. An absent key keeps the
          // default through the elvis below.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        5 -> {
          state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
              "state", reader)
        }
        6 -> {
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
    // Both bits cleared gives 0xFFFFFFFC (-4), meaning both keys appeared. With only component
    // present the mask is 0xFFFFFFFE (-2): that fails this test and takes the reflective path,
    // where direction gets Scroll's default.
    if (mask0 == 0xFFFFFFFC.toInt()) {
      return Scroll(
        child = component,
        direction = direction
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
    var localConstructor: Constructor<Scroll>? = constructorRef
    if (localConstructor == null) {
      // The parameter types must match Scroll's constructor in order, followed by the int mask and
      // the marker. If Scroll's parameters change, this list must change too, or
      // getDeclaredConstructor throws NoSuchMethodException.
      localConstructor = Scroll::class.java.getDeclaredConstructor(Component::class.java,
          Direction::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
      constructorRef = localConstructor
    }
    // Locals for absent parameters are null, but they are ignored because their bits are still set
    // in mask0.
    val localInstance = localConstructor.newInstance(component, direction, mask0, null)
        .apply {
      // This is the same merge as the direct path: flagged values always overwrite, while type and
      // state overwrite only when they were read.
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
   * All keys are written by name, including null values. Whether those nulls appear in the output
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: Scroll?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("component")
    nullableComponentAdapter.toJson(writer, value_.child)
    writer.name("direction")
    nullableDirectionAdapter.toJson(writer, value_.direction)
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
