/*
 * An IllegalStateException subtype with a fixed message about revoked tracking ownership.
 */
package com.qualevio.armada.data.tracking

class TrackingAccessLost : IllegalStateException("Tracking ownership revoked")
