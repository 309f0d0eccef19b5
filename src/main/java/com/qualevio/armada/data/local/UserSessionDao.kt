package com.qualevio.armada.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Every query targets id = 1, so sessions saved with another id are never read or cleared;
 * clearSession returns deleted rows, 0 when none existed.
 */
@Dao
interface UserSessionDao {

    // Save or Update the user session (Only one row will ever exist because id = 1)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSession(session: UserSessionEntity)

    // Get the current session as a Flow (Reacts to changes in the database automatically)
    @Query("SELECT * FROM user_session WHERE id = 1 LIMIT 1")
    fun getSession(): Flow<UserSessionEntity?>

    // Get the session directly
    @Query("SELECT * FROM user_session WHERE id = 1 LIMIT 1")
    suspend fun getSessionDirect(): UserSessionEntity?

    @Query("SELECT * FROM user_session WHERE id = 1 LIMIT 1")
    fun getSessionSync(): UserSessionEntity?


    // "Delete" the session by clearing the row
    @Query("DELETE FROM user_session WHERE id = 1")
    suspend fun clearSession(): Int
}
