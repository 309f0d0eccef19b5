/*
 * Lists the four top-level tabs of the main shell.
 */
package com.qualevio.armada.ui.navigation

enum class ShellTab { DASHBOARD, HISTORY, NOTIFICATIONS, PROFILE }
