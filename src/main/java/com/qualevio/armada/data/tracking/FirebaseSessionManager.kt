package com.qualevio.armada.data.tracking

import android.util.Log
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.remote.FirebaseAuthApi
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Bridges the app's own session to Firebase.
 *
 * The backend issues a Firebase Custom Token, which is exchanged here for a
 * signed-in FirebaseAuth session via [FirebaseAuthGateway]. Failures are
 * non-fatal: they are logged and reported as `false`.
 */
@Singleton
class FirebaseSessionManager @Inject constructor(
    private val api: FirebaseAuthApi,
    private val gateway: FirebaseAuthGateway,
    private val userSessionDao: UserSessionDao,
) : FirebaseSignIn {

    private val mutex = Mutex()

    override suspend fun ensureSignedIn(): Boolean {
        // Hold a cheap reference; no lock needed for read.
        val currentUidLocal = currentUserId() ?: return false
        if (gateway.currentUid == currentUidLocal) return true

        return mutex.withLock {
            // Re-checked under the lock so callers that queued behind a successful sign-in return
            // true without fetching another token.
            if (gateway.currentUid == currentUidLocal) return@withLock true

            // CancellationException is rethrown so cancelling the caller still cancels it, instead
            // of being reported as a plain false.
            try {
                val resp = api.getFirebaseToken()
                val custom = resp.data?.customToken
                if (!resp.success || custom.isNullOrBlank()) {
                    log("Firebase token not issued: ${resp.message}")
                    return@withLock false
                }
                // Its result is the value this call returns.
                gateway.signInWithCustomToken(custom)
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) {
                log("Firebase sign-in failed: ${e.message}")
                false
            }
        }
    }

    /** Signs out of Firebase whenever the stored session goes away. */
    fun signOutWhenLoggedOut(scope: CoroutineScope) {
        scope.launch {
            // Signs out only when the session becomes absent, including an absent first emission;
            // repeated absent emissions sign out once.
            userSessionDao.getSession()
                .map { it == null }
                .distinctUntilChanged()
                .filter { it }
                .collect {
                    gateway.signOut()
                }
        }
    }

    /** Null-safe read of the stored userId; null when there is no session or its token is blank. */
    private suspend fun currentUserId(): String? = try {
        // A session with a blank token counts as signed out.
        userSessionDao.getSessionDirect()?.let { if (it.token.isBlank()) null else it.userId.toString() }
    } catch (e: CancellationException) { throw e }
    catch (_: Exception) { null }

    private fun log(msg: String) {
        // Logging failures are swallowed so they cannot turn a handled failure into an exception.
        runCatching { Log.w(TAG, msg) }
    }

    private companion object {
        const val TAG = "FirebaseSession"
    }
}
