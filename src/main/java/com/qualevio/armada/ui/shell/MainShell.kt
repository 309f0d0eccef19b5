/*
 * Builds the signed-in shell: a Scaffold with a role-aware bottom bar, an optional center
 * create-trip FAB, and a body that switches between dashboard, history, notifications and profile
 * tabs. The caller's role decides which dashboard is shown, whether the FAB appears, and whether
 * admin trip-completion data is loaded. One notification view model feeds both the bottom-bar
 * unread badge and the notifications tab, so both read the same state. For ADMIN, completion data
 * is reloaded on every resume and every 30 seconds while the shell is composed. All navigation
 * goes out through the caller's callbacks.
 */
package com.qualevio.armada.ui.shell

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.FabPosition
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.qualevio.armada.ui.components.ArmadaHeader
import com.qualevio.armada.ui.components.QuickAction
import com.qualevio.armada.ui.components.QuickActionSheet
import com.qualevio.armada.ui.components.showsDetourChip
import com.qualevio.armada.ui.navigation.ShellTab
import com.qualevio.armada.ui.navigation.UserRole
import com.qualevio.armada.ui.navigation.showsCreateFab
import com.qualevio.armada.ui.screens.admin.AdminDashboardContent
import com.qualevio.armada.ui.screens.administration.TripCompletionViewModel
import com.qualevio.armada.ui.screens.driver.DriverDashboardContent
import com.qualevio.armada.ui.screens.history.HistoryScreen
import com.qualevio.armada.ui.screens.manager.ManagerDashboardContent
import com.qualevio.armada.ui.screens.notifications.NotificationScreen
import com.qualevio.armada.ui.screens.notifications.NotificationViewModel
import com.qualevio.armada.ui.screens.pic.PicDashboardContent
import com.qualevio.armada.ui.screens.profile.ProfileScreen
import kotlinx.coroutines.delay

/**
 * Main app container with bottom navigation and a center FAB.
 *
 * The FAB is centered horizontally and shifted down so it rests partly
 * inside the bottom bar. It is shown only for roles where
 * [showsCreateFab] is true.
 */
@Composable
fun MainShell(
    role: UserRole,
    userName: String,
    onOpenCreateTrip: () -> Unit,
    onOpenTripDetail: (tripId: Int) -> Unit,
    onOpenFleetMap: () -> Unit,
    onLogout: () -> Unit,
    onOpenCompletion: () -> Unit = {},
    onOpenNotificationRoute: ((String) -> Unit)? = null,
    onOpenManifestDetail: (manifestId: Long) -> Unit = {},
) {
    // Starts on DASHBOARD, and rememberSaveable keeps the chosen tab across activity recreation,
    // so rotation does not reset it.
    var selectedTab by rememberSaveable { mutableStateOf(ShellTab.DASHBOARD) }
    // Quick-action sheet state; nothing in this screen opens it — the
    // center FAB is the entry point to create-trip.
    var quickActionsOpen by remember { mutableStateOf(false) }

    // Created here rather than inside NotificationScreen so the badge count is available even when
    // another tab is selected.
    val notificationVm: NotificationViewModel = hiltViewModel()
    val notificationState by notificationVm.uiState.collectAsState()
    // Obtained for every role, but load() is only called for ADMIN, so other roles never fetch
    // completion data.
    val tripCompletionVm: TripCompletionViewModel = hiltViewModel()
    val tripCompletionState by tripCompletionVm.uiState.collectAsState()
    // Reloads whenever the lifecycle resumes, so pendingCount is fresh when the user returns from
    // a screen opened through onOpenCompletion or any other callback.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (role == UserRole.ADMIN) tripCompletionVm.load()
    }
    // Keyed on role: a role change cancels the running loop and starts a new one, and non-admin
    // roles return at once without loading.
    LaunchedEffect(role) {
        if (role != UserRole.ADMIN) return@LaunchedEffect
        // The loop never exits on its own; it stops only when the effect is cancelled because
        // MainShell leaves composition or role changes, with delay acting as the cancellation
        // point.
        while (true) {
            tripCompletionVm.load()
            // 30_000 ms is 30 seconds between polls.
            delay(30_000)
        }
    }

    // Zero content insets stop the Scaffold from adding system-bar padding to inner, so the body
    // adds only the status bar itself below.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            ArmadaBottomBar(
                role = role,
                selected = selectedTab,
                onSelect = { selectedTab = it },
                unreadBadge = notificationState.unreadCount,
            )
        },
        floatingActionButton = {
            if (showsCreateFab(role)) {
                // Pushed down by a positive Y offset so the button rests
                // partly inside the bottom bar.
                FloatingActionButton(
                    onClick = { onOpenCreateTrip() },
                    modifier = Modifier
                        .size(FabSize)
                        .offset(y = FabOffsetY),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    shape = CircleShape,
                    elevation = FloatingActionButtonDefaults
                        .elevation(
                            defaultElevation = 6.dp,
                            pressedElevation = 3.dp,
                        ),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Add,
                        contentDescription = "Buat trip baru",
                        modifier = Modifier.size(32.dp),
                    )
                }
            }
        },
        floatingActionButtonPosition = FabPosition.Center,
    ) { inner ->
        // Apply the Scaffold's inner padding plus the status bar inset so
        // every tab gets the same inset.
        Box(
            modifier = Modifier
                .padding(inner)
                .statusBarsPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            when (selectedTab) {
                // Header, then the admin-only button, then the dashboard filling the remaining
                // height.
                ShellTab.DASHBOARD -> Column {
                    ArmadaHeader(
                        userName = userName,
                        roleLabel = if (role == UserRole.MANAGER) "Manajemen" else role.name,
                    )
                    if (role == UserRole.ADMIN) {
                        TextButton(onClick = onOpenCompletion) {
                            // The label embeds the live pending count, e.g. 3 pending trips reads
                            // "Penyelesaian Trip (3)".
                            Text("Penyelesaian Trip (${tripCompletionState.pendingCount})")
                        }
                    }
                    // weight(1f) gives the dashboard exactly the height left after the header and
                    // button, so it is measured with a bounded height.
                    Box(modifier = Modifier.weight(1f)) {
                        DashboardTab(
                        role = role,
                        onOpenTripDetail = onOpenTripDetail,
                        onOpenFleetMap = onOpenFleetMap,
                        onOpenManifestDetail = onOpenManifestDetail,
                    )
                    }
                }
                // The detour chip follows the role rule in showsDetourChip. The driver view is only
                // for DRIVER.
                ShellTab.HISTORY -> HistoryScreen(
                    onOpenTripDetail = onOpenTripDetail,
                    showDetour = showsDetourChip(role),
                    driverView = role == UserRole.DRIVER,
                )
                // Passes the shell's own view model instance so the screen and the bottom-bar
                // badge share one uiState.
                ShellTab.NOTIFICATIONS -> NotificationScreen(
                    onOpenTripDetail = onOpenTripDetail,
                    viewModel = notificationVm,
                    onOpenRoute = onOpenNotificationRoute,
                )
                // Logout is forwarded unchanged; the shell keeps no session state of its own.
                ShellTab.PROFILE -> ProfileScreen(onLogout = onLogout)
            }
        }

        // Composed after the Box inside the Scaffold body, so the sheet draws above the active
        // tab.
        if (quickActionsOpen) {
            // Quick-action sheet with a single create-trip action.
            val actions = listOf(
                QuickAction("create_trip", "Buat Request Armada", Icons.Filled.LocalShipping),
            )
            QuickActionSheet(
                actions = actions,
                onSelect = { key ->
                    quickActionsOpen = false
                    when (key) {
                        "create_trip" -> onOpenCreateTrip()
                    }
                },
                onDismiss = { quickActionsOpen = false },
            )
        }
    }
}

/**
 * Fixed button size used by the center FAB.
 */
private val FabSize = 70.dp
/**
 * A layout offset moves only where the FAB is drawn, not the space the Scaffold reserves for it,
 * so the bar and body layout are unaffected.
 */
private val FabOffsetY = 50.dp

/**
 * Maps each role to its dashboard content, passing through only the callbacks that dashboard
 * accepts.
 */
@Composable
private fun DashboardTab(
    role: UserRole,
    onOpenTripDetail: (tripId: Int) -> Unit,
    onOpenFleetMap: () -> Unit,
    onOpenManifestDetail: (manifestId: Long) -> Unit = {},
) {
    when (role) {
        UserRole.ADMIN -> AdminDashboardContent(
            onOpenTripDetail = onOpenTripDetail,
            onOpenFleetMap = onOpenFleetMap,
        )
        UserRole.PIC -> PicDashboardContent(
            onOpenTripDetail = onOpenTripDetail,
            onOpenFleetMap = onOpenFleetMap,
        )
        // The driver dashboard is the only one given onOpenManifestDetail and the only one given
        // no fleet-map callback.
        UserRole.DRIVER -> DriverDashboardContent(
            onOpenTripDetail = onOpenTripDetail,
            onOpenManifestDetail = onOpenManifestDetail,
        )
        UserRole.MANAGER -> ManagerDashboardContent(
            onOpenTripDetail = onOpenTripDetail,
            onOpenFleetMap = onOpenFleetMap,
        )
    }
}
