/*
 * Holds one bottom-bar entry: its tab, its label and its two icons.
 */
package com.qualevio.armada.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val tab: ShellTab,
    val label: String,
    val unselectedIcon: ImageVector,
    val selectedIcon: ImageVector,
)
