package com.qualevio.armada.di

import com.qualevio.armada.data.update.DismissedUpdateStore
import com.qualevio.armada.data.update.SharedPrefsDismissedUpdateStore

import dagger.Binds
import dagger.Module

/** Binds the dismissed-update store to SharedPreferences. */
@Module
abstract class UpdateModule {

    /**
     * Callers depend on DismissedUpdateStore; the SharedPreferences-backed class is chosen only
     * here.
     */
    @Binds
    abstract fun bindDismissedUpdateStore(
        impl: SharedPrefsDismissedUpdateStore
    ): DismissedUpdateStore
}
