package io.fenteno.ext

/**
 * How a plan is sold.
 */
enum class DistributionType {
    RENEWING_SUBSCRIPTION
}
