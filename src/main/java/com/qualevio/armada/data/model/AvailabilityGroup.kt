package com.qualevio.armada.data.model

/**
 * One availability group of the dashboard (armada or driver). No member is read yet, so the
 * group's JSON fields are not mapped.
 */
class AvailabilityGroup
