package io.fenteno.ext

/**
 * What a tap on a component does. The constant names are the JSON values.
 */
enum class ActionType {
    select_plan,
    open_presentation,
    purchase,
    close,
    open_url
}
