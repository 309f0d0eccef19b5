/*
 * Builds the app's navigation host and the cross-screen behaviour that depends on where the user
 * currently is. The current route is read from the controller's back stack. Route telemetry, the
 * notification deep-link effect, the session-expired sheet and the update prompt all take it as
 * input, so they re-evaluate on every navigation. The graph starts at Splash and moves to Main or
 * Login. Each screen's callbacks are turned into navigate or popBackStack calls, several of which
 * prune the back stack. One LoginViewModel is shared by the login screen, the logout paths and the
 * session-expired handler.
 */
package com.qualevio.armada.ui.navigation

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.qualevio.armada.service.tracking.LocationTrackingService
import com.qualevio.armada.ui.components.AppUpdateHandler
import com.qualevio.armada.ui.components.NotificationPermissionRequester
import com.qualevio.armada.ui.components.SessionExpiredSheet
import com.qualevio.armada.ui.components.SessionExpiredViewModel
import com.qualevio.armada.ui.screens.admin.CreateTripScreen
import com.qualevio.armada.ui.screens.admin.TripEditScreen
import com.qualevio.armada.ui.screens.administration.TripCompletionDetailScreen
import com.qualevio.armada.ui.screens.administration.TripCompletionScreen
import com.qualevio.armada.ui.screens.detail.LiveMapScreen
import com.qualevio.armada.ui.screens.detail.TripDetailScreen
import com.qualevio.armada.ui.screens.driver.ManifestDetailScreen
import com.qualevio.armada.ui.screens.fleet.FleetMapScreen
import com.qualevio.armada.ui.screens.login.LoginScreen
import com.qualevio.armada.ui.screens.login.LoginViewModel
import com.qualevio.armada.ui.screens.profile.ProfileViewModel
import com.qualevio.armada.ui.screens.splash.SplashScreen
import com.qualevio.armada.ui.shell.MainShell
import java.util.concurrent.CancellationException

/**
 * pendingTripId stays pending until onPendingTripHandled is invoked, so the caller has to clear it
 * there. Otherwise the deep-link effect runs again on every later route change, because the route
 * is one of its keys.
 */
@Composable
fun ArmadaNavGraph(
    modifier: Modifier = Modifier,
    navController: NavHostController = rememberNavController(),
    loginViewModel: LoginViewModel = hiltViewModel(),
    // Notification deep-link — trip ID dari notifikasi yang di-tap user.
    pendingTripId: Int? = null,
    onPendingTripHandled: () -> Unit = {}
) {
    NotificationPermissionRequester()

    val destVm = hiltViewModel<TripDestinationViewModel>()
    val ctx = LocalContext.current

    // destination.route is the registered route pattern, not the filled-in path. That is why
    // comparisons against Screen.*.route below match whatever arguments the entry carries.
    val currentStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = currentStackEntry?.destination?.route
    val telemetryVm: TelemetryViewModel = hiltViewModel()

    // Keyed on the route, so the telemetry view model hears about every destination change. This
    // includes the initial null before the graph has a current entry.
    LaunchedEffect(currentRoute) {
        telemetryVm.onRouteChanged(currentRoute)
    }

    // Setiap kali pendingTripId berubah (notifikasi baru di-tap),
    // resolve destinasi, lalu navigate.
    LaunchedEffect(pendingTripId, currentRoute) {
        // Nothing to do without a pending trip; the effect is restarted when the caller supplies a
        // new id.
        val tripId = pendingTripId ?: return@LaunchedEffect

        // Tunggu sampai app keluar dari Splash; di Login intent langsung dikonsumsi
        val route = currentRoute
        // Returning here does not consume the trip. Because currentRoute is a key, the effect
        // reruns once Splash navigates away and picks up the same id.
        if (route == null || route == Screen.Splash.route) return@LaunchedEffect
        // On Login the trip is consumed without navigating, so a deep link that arrives while
        // logged out is dropped, not replayed after login.
        if (route == Screen.Login.route) {
            onPendingTripHandled()
            return@LaunchedEffect
        }

        // Resolve rute tujuan untuk trip
        val destination = try {
            // Any failure other than cancellation is folded into null and takes the toast branch
            // below.
            destVm.resolve(tripId)
        } catch (cancelled: CancellationException) {
            // A route change or leaving composition restarts or ends the effect; the trip stays
            // pending.
            throw cancelled
        } catch (e: Exception) {
            null
        }

        // popUpTo Main without inclusive removes every entry above Main before pushing the trip
        // destination. For example, Main → FleetMap → TripDetail becomes Main → destination.
        if (destination != null) {
            navController.navigate(destination) {
                // Hindari numpuk di back stack; user tetap bisa back ke Main.
                popUpTo(Screen.Main.route) { inclusive = false }
                launchSingleTop = true
            }
        } else {
            // Fallback: trip tidak dapat di-resolve. Konsumsi intent supaya
            // tidak re-trigger saat re-render.
            Toast.makeText(
                ctx,
                "Trip belum dapat dibuka. Coba dari Notifikasi.",
                Toast.LENGTH_LONG
            ).show()
        }
        // Reached on both the navigate and the toast branch, but not on the early returns above
        // Login or on cancellation. Those cases leave the trip pending for a rerun.
        onPendingTripHandled()
    }

    // Receives the same currentRoute, so the sheet's visibility follows navigation exactly like
    // the deep-link effect.
    SessionExpiredHandler(
        navController = navController,
        currentRoute = currentRoute,
        loginViewModel = loginViewModel
    )

    // App update prompt
    AppUpdateHandler(currentRoute)

    // Splash is always the first destination; it decides between Main and Login once the session
    // check reports a role.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route,
        modifier = modifier
    ) {
        composable(Screen.Splash.route) {
            SplashScreen(
                onSessionChecked = { role ->
                    val dest = if (role != null) Screen.Main.createRoute(role) else Screen.Login.route
                    navController.navigate(dest) {
                        // Splash is removed from the stack, so pressing back from Main or Login
                        // leaves the graph instead of returning to Splash. A null role sends the
                        // user to Login.
                        popUpTo(Screen.Splash.route) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            )
        }
        composable(Screen.Login.route) {
            LoginScreen(
                viewModel = loginViewModel,
                onLoginSuccess = { role ->
                    navController.navigate(Screen.Main.createRoute(role)) {
                        // Login is removed after success, so back from Main cannot return to the
                        // login form.
                        popUpTo(Screen.Login.route) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            )
        }
        composable(
            route = Screen.Main.route,
            arguments = listOf(navArgument("role") { type = NavType.StringType })
        ) { backStackEntry ->
            val role = backStackEntry.arguments?.getString("role")
            // hiltViewModel inside a composable destination is scoped to that back stack entry, so
            // this profile state belongs to the Main entry.
            val profileVm: ProfileViewModel = hiltViewModel()
            val profileState by profileVm.uiState.collectAsState()
            // The display name falls back from fullName to username, and then to an empty string
            // while no session is loaded.
            val fullName = profileState.session?.fullName
                ?: profileState.session?.username ?: ""

            MainShell(
                role = UserRole.fromString(role),
                userName = fullName,
                onOpenCreateTrip = { navController.navigate(Screen.CreateTrip.route) },
                onOpenTripDetail = { tripId -> navController.navigate(Screen.TripDetail.createRoute(tripId)) },
                onOpenFleetMap = { navController.navigate(Screen.FleetMap.createRoute(role ?: "")) },
                onLogout = {
                    loginViewModel.logout()
                    navController.navigate(Screen.Login.route) {
                        // Logging out navigates to Login with popUpTo(0) inclusive. The CreateTrip
                        // unauthorized path and the session-expired sheet do the same.
                        popUpTo(0) { inclusive = true }
                    }
                },
                onOpenCompletion = {
                    navController.navigate(Screen.TripCompletion.route)
                },
                onOpenNotificationRoute = { route ->
                    navController.navigate(route) { launchSingleTop = true }
                },
                onOpenManifestDetail = { manifestId ->
                    navController.navigate(Screen.ManifestDetail.createRoute(manifestId))
                }
            )
        }
        composable(Screen.TripCompletion.route) {
            TripCompletionScreen(
                onNavigateBack = { navController.popBackStack() },
                onNavigateToDetail = { tripId ->
                    navController.navigate(Screen.TripCompletionDetail.createRoute(tripId))
                }
            )
        }
        composable(
            route = Screen.TripCompletionDetail.route,
            arguments = listOf(navArgument("tripId") { type = NavType.IntType })
        ) { backStackEntry ->
            val tripId = backStackEntry.arguments?.getInt("tripId") ?: 0
            // A missing tripId argument reads as 0, which is what the screen then receives.
            TripCompletionDetailScreen(
                tripId = tripId,
                onNavigateBack = { navController.popBackStack() },
                onNavigateToTrip = { requestId ->
                    navController.navigate(Screen.TripDetail.createRoute(requestId)) {
                        // The completion-detail entry is replaced by the trip. Back from the trip
                        // returns to whatever was under completion detail, such as the completion
                        // list or an earlier TripDetail.
                        popUpTo(Screen.TripCompletionDetail.route) { inclusive = true }
                    }
                }
            )
        }
        // An unauthorized response from trip creation is handled like a logout: the session is
        // cleared and only Login remains reachable.
        composable(Screen.CreateTrip.route) {
            CreateTripScreen(
                onNavigateBack = { navController.popBackStack() },
                onUnauthorized = {
                    loginViewModel.logout()
                    navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
                }
            )
        }
        composable(
            route = Screen.TripDetail.route,
            arguments = listOf(navArgument("tripId") { type = NavType.IntType })
        ) { backStackEntry ->
            val tripId = backStackEntry.arguments?.getInt("tripId") ?: 0
            // Read once per entry. previousBackStackEntry is relative to the current top of the
            // stack and changes once another screen is pushed above this one. It carries a role
            // when the entry below is Main or FleetMap, which both declare a role argument.
            val previousRole = remember(backStackEntry) {
                navController.previousBackStackEntry?.arguments?.getString("role")
            }

            val profileVm: ProfileViewModel = hiltViewModel()
            val profileState by profileVm.uiState.collectAsState()
            // The session's role takes precedence. The role of the entry below is only a fallback,
            // for example before the profile session has loaded.
            val role = profileState.session?.role ?: previousRole

            TripDetailScreen(
                tripId = tripId,
                currentRole = UserRole.fromString(role),
                onNavigateBack = { navController.popBackStack() },
                onNavigateToLiveMap = { requestId -> navController.navigate(Screen.LiveMap.createRoute(requestId)) },
                onNavigateToEdit = { requestId -> navController.navigate(Screen.TripEdit.createRoute(requestId)) },
                onNavigateToCompletion = { requestId -> navController.navigate(Screen.TripCompletionDetail.createRoute(requestId)) },
                onForceUnassigned = { navController.popBackStack() },
                onNavigateToManifest = { manifestId ->
                    navController.navigate(Screen.ManifestDetail.createRoute(manifestId)) {
                        // The topmost TripDetail entry is popped inclusively, so the manifest
                        // screen replaces the trip. Back then skips the trip.
                        popUpTo(Screen.TripDetail.route) { inclusive = true }
                        launchSingleTop = true
                    }
                },
                isIt = profileState.session?.isIt == true,
            )
        }
        composable(
            route = Screen.TripEdit.route,
            arguments = listOf(navArgument("tripId") { type = NavType.IntType })
        ) { backStackEntry ->
            val tripId = backStackEntry.arguments?.getInt("tripId") ?: 0
            TripEditScreen(
                tripId = tripId,
                onNavigateBack = { navController.popBackStack() }
            )
        }
        composable(
            route = Screen.LiveMap.route,
            arguments = listOf(navArgument("requestId") { type = NavType.IntType })
        ) { backStackEntry ->
            val requestId = backStackEntry.arguments?.getInt("requestId") ?: 0
            LiveMapScreen(
                requestId = requestId,
                onNavigateBack = { navController.popBackStack() }
            )
        }
        composable(
            route = Screen.FleetMap.route,
            arguments = listOf(navArgument("role") { type = NavType.StringType })
        ) {
            FleetMapScreen(
                onNavigateBack = { navController.popBackStack() },
                onNavigateToDetail = { tripId -> navController.navigate(Screen.TripDetail.createRoute(tripId)) },
                onNavigateToLive = { tripId -> navController.navigate(Screen.LiveMap.createRoute(tripId)) }
            )
        }
        composable(
            route = Screen.ManifestDetail.route,
            arguments = listOf(navArgument("manifestId") { type = NavType.LongType })
        ) { backStackEntry ->
            val manifestId = backStackEntry.arguments?.getLong("manifestId") ?: 0L
            // A deleted manifest pops back to Main, keeping Main and discarding the manifest
            // screen and everything between. A missing manifestId reads as 0L.
            ManifestDetailScreen(
                manifestId = manifestId,
                onNavigateBack = { navController.popBackStack() },
                onNavigateToTrip = { tripId -> navController.navigate(Screen.TripDetail.createRoute(tripId)) },
                onManifestDeleted = {
                    navController.popBackStack(Screen.Main.route, inclusive = false)
                }
            )
        }
    }
}

/**
 * Shows the session-expired sheet while the expired flag is set and the user is on a route other
 * than Splash or Login. It clears the flag once Login is reached.
 */
@Composable
private fun SessionExpiredHandler(
    navController: NavHostController,
    currentRoute: String?,
    loginViewModel: LoginViewModel,
    sessionVm: SessionExpiredViewModel = hiltViewModel()
) {
    // currentRoute is tracked by ArmadaNavGraph and passed in
    val expired by sessionVm.expired.collectAsState()
    val context = LocalContext.current
    // Uses the same route pattern comparison as the nav graph, so any path that reaches Login
    // counts.
    val onLogin = currentRoute == Screen.Login.route

    // Auto-dismiss sheet as soon as we land on the login screen
    LaunchedEffect(expired, onLogin) {
        // If Login is reached some other way while expired is still true, dismissing here stops
        // the flag from outliving the visit to the login screen.
        if (expired && onLogin) sessionVm.dismiss()
    }

    // The sheet is held back while the route is null or Splash. For example, a session that
    // expires during Splash shows the sheet only after Splash navigates to Main. If Splash goes to
    // Login instead, the effect above dismisses it.
    if (expired && currentRoute != null && currentRoute != Screen.Splash.route && !onLogin) {
        SessionExpiredSheet(
            onLoginAgain = {
                // Stop the background tracking before logging out
                if (LocationTrackingService.isTracking.value) {
                    // Exceptions from stopping the tracking service are caught, so logout,
                    // dismissal and navigation still run.
                    try {
                        LocationTrackingService.stopService(context)
                    } catch (e: Exception) {
                    }
                }
                loginViewModel.logout()
                sessionVm.dismiss()
                navController.navigate(Screen.Login.route) {
                    // Runs after logout and dismiss, so the sheet is already cleared when Login
                    // becomes the only entry.
                    popUpTo(0) { inclusive = true }
                }
            }
        )
    }
}
