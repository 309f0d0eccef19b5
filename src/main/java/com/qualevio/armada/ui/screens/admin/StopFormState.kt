/*
 * Holds one editable stop row, and the random UUID id keeps rows distinct even when their fields
 * match.
 */
package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.model.MasterLocation
import java.util.UUID

data class StopFormState(
    val id: String = UUID.randomUUID().toString(),
    val selectedLocation: MasterLocation? = null,
    val qty: String = "",
    val suratJalanNo: String = "",
    val remarks: String = "",
)
