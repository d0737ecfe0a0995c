package io.fenteno.models

/**
 * How a subscription change between plans is applied. The constant names are the JSON values.
 */
enum class PLYPlanUpdatePolicy {
    IMMEDIATE_WITH_TIME_PRORATION
}
