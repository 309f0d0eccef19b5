package com.qualevio.armada.ui.screens.manager

/** Persists the running-list expanded/collapsed choice. */
interface RunningListPrefs { var isExpanded: Boolean }
