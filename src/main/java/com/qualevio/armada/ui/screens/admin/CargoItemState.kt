/*
 * Holds one cargo entry: a quantity, a unit, an origin location, and optional text fields that
 * default to empty, except qtyStr, which defaults to null.
 */
package com.qualevio.armada.ui.screens.admin

import com.qualevio.armada.data.model.MasterLocation
import java.util.UUID

/**
 * Each new instance gets a random UUID id unless one is passed in, while copy() keeps the existing
 * id.
 */
data class CargoItemState(
    val id: String = UUID.randomUUID().toString(),
    val qty: Int,
    val unit: String,
    val originLocation: MasterLocation,
    val suratJalanNo: String = "",
    val remarks: String = "",
    val jenisBarang: String = "",
    val qtyStr: String? = null,
)
