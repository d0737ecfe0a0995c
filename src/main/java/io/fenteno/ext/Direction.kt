package io.fenteno.ext

/**
 * The scroll direction of a Scroll component.
 */
enum class Direction {
    vertical,
    horizontal
}
