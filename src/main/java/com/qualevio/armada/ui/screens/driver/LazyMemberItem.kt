package com.qualevio.armada.ui.screens.driver

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.qualevio.armada.data.model.JourneyMember

// One trip card per journey member; tapping a card opens that member's trip.
internal fun LazyListScope.memberTripItems(
    members: List<JourneyMember>,
    onOpenTripDetail: (Int) -> Unit
) {
    // No key is passed, so items are tracked by position; taps report the member's requestId.
    items(members) { member ->
        MemberTripCard(member) { onOpenTripDetail(member.requestId) }
    }
}
