/*
 * Pairs an item id with a quantity sent as a string.
 */
package com.qualevio.armada.data.model

import com.google.gson.annotations.SerializedName

data class DropCargoInput(
    @SerializedName("item_id")
    val itemId: Long,

    @SerializedName("qty")
    val qty: String
)
