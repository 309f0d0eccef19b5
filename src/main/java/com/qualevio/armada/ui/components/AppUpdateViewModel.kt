package com.qualevio.armada.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.qualevio.armada.BuildConfig
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.update.AppVersionInfo
import com.qualevio.armada.data.update.AppUpdateNotifier
import com.qualevio.armada.data.update.CheckThrottle
import com.qualevio.armada.data.update.DismissedUpdateStore
import com.qualevio.armada.data.update.UpdateState
import com.qualevio.armada.data.update.decideUpdate
import com.qualevio.armada.data.update.resolveUpdateState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Five minutes between fetches: 5 * 60 * 1000 = 300,000 ms.
 */
private const val CHECK_INTERVAL_MS = 5 * 60 * 1000L

@HiltViewModel
class AppUpdateViewModel(
    private val api: ArmadaApiService,
    private val notifier: AppUpdateNotifier,
    private val dismissedStore: DismissedUpdateStore,
    private val currentVersionCode: Int,
    // null = production path (uses viewModelScope via Hilt @Inject constructor).
    // non-null = test path (supplies a test-controlled scope; bypasses Hilt injection).
    private val customScope: CoroutineScope?,
) : ViewModel() {

    // Secondary @Inject constructor used by Hilt at runtime.
    // Delegates to the primary constructor with customScope set to null,
    // so ViewModel falls through to viewModelScope in production.
    @Inject
    constructor(
        api: ArmadaApiService,
        notifier: AppUpdateNotifier,
        dismissedStore: DismissedUpdateStore,
    ) : this(
        api = api,
        notifier = notifier,
        dismissedStore = dismissedStore,
        currentVersionCode = BuildConfig.VERSION_CODE,
        customScope = null,
    )

    /**
     * A getter, so state and refresh run in the test scope when one is supplied, and in
     * viewModelScope otherwise.
     */
    private val scope: CoroutineScope
        get() = customScope ?: viewModelScope

    private val latestInfo = MutableStateFlow<AppVersionInfo?>(null)
    /**
     * Starts from the stored value, so an earlier dismissal applies before any refresh.
     */
    private val dismissed = MutableStateFlow(dismissedStore.get())
    private val throttle = CheckThrottle(CHECK_INTERVAL_MS)

    // Collected eagerly, independent of subscribers.
    val state: StateFlow<UpdateState> = combine(
        notifier.required,
        latestInfo,
        dismissed,
    ) { required, info, d ->
        resolveUpdateState(currentVersionCode, required, info, d)
    }.stateIn(scope, SharingStarted.Eagerly, UpdateState.None)

    /** Fetches the latest version info unless the throttle says to skip. */
    fun refresh() {
        // Read before the launch, so markSuccess records when the request began, not when it
        // finished.
        val now = System.currentTimeMillis()
        // A skipped check launches nothing. markSuccess runs only once a response with data
        // arrives, so failed and empty responses are never marked as successful.
        if (!throttle.shouldCheck(now)) return
        scope.launch {
            val response = try {
                api.getAppVersion()
            } catch (_: Exception) {
                return@launch // fail-open: keep last-known state
            }
            try {
                val info = response.data ?: return@launch // API returned no data
                throttle.markSuccess(now)
                latestInfo.value = info
                // clear the required notification once the update is no longer required
                val reqState = decideUpdate(currentVersionCode, info, 0)
                if (reqState !is UpdateState.Required) {
                    notifier.clear()
                }
            } catch (_: Exception) {
                // fail-open: keep last-known state if response is malformed or null
            }
        }
    }

    /** Mark optional update for this latestCode as dismissed. */
    fun dismissOptional(latestCode: Int) {
        // Saved to the store first, then emitted, so state recomputes with the same code the store
        // holds.
        dismissedStore.set(latestCode)
        dismissed.value = latestCode
    }
}
