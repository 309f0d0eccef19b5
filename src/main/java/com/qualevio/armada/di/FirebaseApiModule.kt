/*
 * Exposes the Firebase auth endpoints as a singleton Retrofit proxy built from the app-wide
 * Retrofit, so these calls share its base URL, client and converters.
 */
package com.qualevio.armada.di

import com.qualevio.armada.data.remote.FirebaseAuthApi

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object FirebaseApiModule {

    @Provides
    @Singleton
    fun provideFirebaseAuthApi(retrofit: Retrofit): FirebaseAuthApi {
        return retrofit.create(FirebaseAuthApi::class.java)
    }
}
