package io.fenteno.ext

/**
 * The store a subscription was bought in.
 */
enum class StoreType {
    NONE,
    GOOGLE_PLAY_STORE,
    APPLE_APP_STORE
}
