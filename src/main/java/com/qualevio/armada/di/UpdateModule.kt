/*
 * Gives DismissedUpdateStore consumers the SharedPreferences implementation. @Binds adds no
 * wrapper, so replacing the storage or faking it in tests only touches this binding.
 */
package com.qualevio.armada.di

import com.qualevio.armada.data.update.DismissedUpdateStore
import com.qualevio.armada.data.update.SharedPrefsDismissedUpdateStore

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Binds the dismissed-update store to SharedPreferences. */
@Module
@InstallIn(SingletonComponent::class)
abstract class UpdateModule {

    @Binds
    abstract fun bindDismissedUpdateStore(
        impl: SharedPrefsDismissedUpdateStore
    ): DismissedUpdateStore
}
