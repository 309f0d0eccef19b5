/*
 * Lets manager screens depend on the RunningListPrefs port while Hilt supplies
 * SharedPrefsRunningListPrefs, so swapping the storage or faking it in tests only changes this
 * binding.
 */
package com.qualevio.armada.di

import com.qualevio.armada.ui.screens.manager.RunningListPrefs
import com.qualevio.armada.ui.screens.manager.SharedPrefsRunningListPrefs

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Binds the manager-feature persistence ports to their SharedPreferences implementations. */
@Module
@InstallIn(SingletonComponent::class)
abstract class ManagerModule {

    @Binds
    abstract fun bindRunningListPrefs(
        impl: SharedPrefsRunningListPrefs
    ): RunningListPrefs
}
