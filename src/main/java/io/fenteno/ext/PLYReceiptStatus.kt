package io.fenteno.ext

/**
 * The server's validation status of a purchase receipt.
 */
enum class PLYReceiptStatus {
    VERIFYING
}
