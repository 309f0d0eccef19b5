/*
 * Checks Room session storage. One test writes, replaces, reads and clears the session row in an
 * in-memory AppDatabase. The other builds a version-1 database file by hand and opens it through
 * DatabaseModule to see the row survive migration.
 */
package com.qualevio.armada.data.local

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.qualevio.armada.di.DatabaseModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain application: ArmadaApp's session observers would open the same database file meanwhile.
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class UserSessionDaoTest {
    /**
     * This is a getter, so each use asks for the application of the running test.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val session = UserSessionEntity(token = "tok", userId = 7, username = "budi", fullName = "Budi", role = "driver")

    @Test
    fun sessionRowIsSavedReplacedReadAndCleared() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val dao = db.userSessionDao()
        dao.saveSession(session)
        // The second save replaces the first, leaving one row, as clearSession's count of 1
        // confirms.
        dao.saveSession(session.copy(token = "tok2", isIt = true))
        assertEquals(session.copy(token = "tok2", isIt = true), dao.getSessionDirect())
        // The Flow form emits the same row, and first takes its current value.
        assertEquals("tok2", dao.getSession().first()?.token)
        assertEquals(1, dao.clearSession())
        assertNull(dao.getSessionDirect())
        db.close()
    }

    @Test
    fun version1DatabaseKeepsItsSessionAfterMigration() = runBlocking {
        val file = context.getDatabasePath(AppDatabase.DATABASE_NAME).apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            v1.execSQL("CREATE TABLE user_session (id INTEGER NOT NULL, token TEXT NOT NULL, user_id INTEGER NOT NULL, username TEXT NOT NULL, full_name TEXT NOT NULL, role TEXT NOT NULL, phone TEXT, PRIMARY KEY(id))")
            v1.execSQL("INSERT INTO user_session VALUES (1, 'old', 7, 'budi', 'Budi', 'driver', NULL)")
            // Setting the user version to 1 makes Room run its migrations from version 1 when the
            // file is opened.
            v1.version = 1
        }
        val db = DatabaseModule.provideAppDatabase(context)
        // The migrated row equals session with token old, so isIt comes out as the entity's
        // default and the NULL phone matches.
        assertEquals(session.copy(token = "old"), DatabaseModule.provideUserSessionDao(db).getSessionDirect())
        db.close()
    }
}
