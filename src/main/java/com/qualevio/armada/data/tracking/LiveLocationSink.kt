package com.qualevio.armada.data.tracking

/**
 * The persistence seam the publisher writes through, so the policy in
 * [LiveLocationPublisher.publish] is unit-testable with a recording fake.
 */
interface LiveLocationSink {
    /**
     * Write [fields] onto `active_trips/{requestId}`. Throws on failure;
     * [LiveLocationPublisher] logs the failure and reports it as no write.
     */
    suspend fun update(
        requestId: Int,
        fields: Map<String, Any?>,
    )
}
