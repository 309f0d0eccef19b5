package com.qualevio.armada.data.model

data class FleetAvailability(
    val activeTripCount: Int,
    val hasOngoing: Boolean
) {
    val isPending: Boolean get() = activeTripCount > 0

    /**
     * Count 3 gives "Pending · 3 trip"; count 0 gives "Stand By".
     */
    val label: String
        get() = if (isPending) "Pending · $activeTripCount trip" else "Stand By"

    companion object {
        /**
         * A non-null count overrides isBusy, even when it is zero.
         */
        fun of(activeTripCount: Int?, isBusy: Boolean, hasOngoing: Boolean ): FleetAvailability {
            // Without a trip count, a busy fleet counts as one active trip
            val count = activeTripCount ?: if (isBusy) 1 else 0
            return FleetAvailability(activeTripCount = count, hasOngoing = hasOngoing)
        }
    }
}
