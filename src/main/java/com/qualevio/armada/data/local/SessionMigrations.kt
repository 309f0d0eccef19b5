package com.qualevio.armada.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// This adds the new is_it column to your existing table without losing data
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // NOT NULL needs DEFAULT 0 for old rows; must match entity's default.
        db.execSQL("ALTER TABLE user_session ADD COLUMN is_it INTEGER NOT NULL DEFAULT 0")
    }
}
