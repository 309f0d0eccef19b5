/*
 * Declares the Room database at schema version 2, holding only the single-row user_session table
 * and exposing its DAO.
 */
package com.qualevio.armada.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Version 2 adds the is_it column; MIGRATION_1_2 brings version 1 tables up to match.
 */
@Database(entities = [UserSessionEntity::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userSessionDao(): UserSessionDao

    companion object {
        const val DATABASE_NAME = "armada_database"
    }
}
