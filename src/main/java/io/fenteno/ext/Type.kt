package io.fenteno.ext

/**
 * A component type label. The constant names are the JSON values.
 */
enum class Type {
    vstack
}
