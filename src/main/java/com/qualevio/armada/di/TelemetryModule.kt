package com.qualevio.armada.di

import android.content.Context

import com.qualevio.armada.BuildConfig
import com.qualevio.armada.data.telemetry.AppTelemetry
import com.qualevio.armada.data.telemetry.FirebaseAnalyticsGateway
import com.qualevio.armada.data.telemetry.FirebaseAppTelemetry
import com.qualevio.armada.data.telemetry.FirebaseCrashGateway

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object TelemetryModule {
    @Provides
    @Singleton
    fun provideAppTelemetry(
        @ApplicationContext context: Context
    ): AppTelemetry {
        // Gateways are created lazily, on first use.
        val analytics = lazy { FirebaseAnalyticsGateway(context) }
        // Each lazy builds its gateway once; later calls reuse that instance.
        val crashes = lazy { FirebaseCrashGateway() }
        // Gateways are passed as functions, so FirebaseAppTelemetry decides when one is first
        // built; whether telemetry is on and its environment tag come from the build.
        return FirebaseAppTelemetry(
            enabled = BuildConfig.TELEMETRY_ENABLED,
            environment = BuildConfig.TELEMETRY_ENVIRONMENT,
            analytics = { analytics.value },
            crashes = { crashes.value },
        )
    }
}
