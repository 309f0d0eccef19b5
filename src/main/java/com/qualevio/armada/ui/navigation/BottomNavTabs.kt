package com.qualevio.armada.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person

/**
 * Bottom-nav tab definitions.
 *
 * Every role gets the same four tabs, in this order: Overview · History · Inbox · Profile.
 */
fun bottomNavItemsFor(role: UserRole): List<BottomNavItem> = listOf(
    BottomNavItem(
        tab = ShellTab.DASHBOARD,
        label = "Overview",
        unselectedIcon = Icons.Outlined.Dashboard,
        selectedIcon = Icons.Filled.Dashboard,
    ),
    BottomNavItem(
        tab = ShellTab.HISTORY,
        label = "History",
        unselectedIcon = Icons.Outlined.History,
        selectedIcon = Icons.Filled.History,
    ),
    BottomNavItem(
        tab = ShellTab.NOTIFICATIONS,
        label = "Inbox",
        unselectedIcon = Icons.Outlined.Notifications,
        selectedIcon = Icons.Filled.Notifications,
    ),
    BottomNavItem(
        tab = ShellTab.PROFILE,
        label = "Profile",
        unselectedIcon = Icons.Outlined.Person,
        selectedIcon = Icons.Filled.Person,
    ),
)

/** The floating create FAB only appears for admins. */
fun showsCreateFab(role: UserRole): Boolean = role == UserRole.ADMIN
