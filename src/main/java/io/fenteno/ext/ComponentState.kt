package io.fenteno.ext

/**
 * The state a component is drawn in. Each name is also the key of its Style in Component.styles.
 */
enum class ComponentState {
    normal,
    selected,
    highlighted,
    loading
}
