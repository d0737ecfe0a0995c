package io.fenteno.ext

/**
 * The outcome of a paywall, passed to its callback with the plan concerned.
 */
enum class PLYProductViewResult {
    PURCHASED,
    NOT_PURCHASED,
    CANCELLED,
}
