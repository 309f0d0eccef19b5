package com.qualevio.armada.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isIt is stored as INTEGER 0 or 1; defaultValue "0" must match MIGRATION_1_2's DEFAULT 0.
 */
@Entity(tableName = "user_session")
data class UserSessionEntity(
    @PrimaryKey val id: Int = 1, // We force the ID to 1 so there is always only ONE session
    val token: String,
    @ColumnInfo(name = "user_id") val userId: Int,
    val username: String,
    @ColumnInfo(name = "full_name") val fullName: String,
    val role: String,
    val phone: String? = null,
    @ColumnInfo(name = "is_it", defaultValue = "0") val isIt: Boolean = false
)
