/*
 * Creates the trip-route and route-check proxies from the shared Retrofit, so they use the same
 * base URL, bearer token and timeouts as every other API in the app.
 */
package com.qualevio.armada.di

import com.qualevio.armada.data.remote.RouteCheckApi
import com.qualevio.armada.data.remote.TripRouteApi

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import retrofit2.Retrofit

/** Provides the route/GPS Retrofit interfaces. */
@Module
@InstallIn(SingletonComponent::class)
object RouteModule {

    @Provides
    @Singleton
    fun provideTripRouteApi(retrofit: Retrofit): TripRouteApi =
        retrofit.create(TripRouteApi::class.java)

    @Provides
    @Singleton
    fun provideRouteCheckApi(retrofit: Retrofit): RouteCheckApi =
        retrofit.create(RouteCheckApi::class.java)
}
