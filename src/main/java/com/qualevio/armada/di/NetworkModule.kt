/*
 * Builds the app's HTTP stack as singletons and hands the API proxies and trip repositories to the
 * rest of the app. The stack is a Gson that reads booleans through a tolerant adapter, an
 * OkHttpClient whose interceptors handle the app version and the bearer token, and one Retrofit
 * rooted at BASE_URL. Every endpoint shares that Retrofit, so a change to the client or converter
 * affects all of them. BASE_URL is read once, when the object first loads, so the system property
 * must be set before anything touches NetworkModule.
 */
package com.qualevio.armada.di

import android.content.Context

import com.qualevio.armada.BuildConfig
import com.qualevio.armada.data.local.UserSessionDao
import com.qualevio.armada.data.remote.ArmadaApiService
import com.qualevio.armada.data.remote.TolerantBooleanTypeAdapter
import com.qualevio.armada.data.remote.TripFieldNotesApi
import com.qualevio.armada.data.remote.TripLifecycleApi
import com.qualevio.armada.data.session.SessionExpiredNotifier
import com.qualevio.armada.data.trip.RetrofitTripFieldNotesRepository
import com.qualevio.armada.data.trip.RetrofitTripLifecycleRepository
import com.qualevio.armada.data.trip.TripFieldNotesRepository
import com.qualevio.armada.data.trip.TripLifecycleRepository
import com.qualevio.armada.data.update.AppUpdateNotifier
import com.qualevio.armada.data.update.AppVersionInterceptor
import com.chuckerteam.chucker.api.ChuckerCollector
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.chuckerteam.chucker.api.RetentionManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    // The one backend of the app; a run or test points it elsewhere with -Darmada.baseUrl.
    val BASE_URL = System.getProperty("armada.baseUrl") ?: BuildConfig.BASE_URL

    /**
     * Boolean fields are read through TolerantBooleanTypeAdapter instead of Gson's default.
     * setLenient makes the readers Gson creates accept malformed JSON that strict parsing would
     * reject.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(Boolean::class.java, TolerantBooleanTypeAdapter())
            .registerTypeAdapter(Boolean::class.javaPrimitiveType, TolerantBooleanTypeAdapter())
            .setLenient()
            .create()
    }

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    /**
     * As a singleton, one AuthInterceptor, and so one session lookup path, serves every request
     * the client sends.
     */
    @Provides
    @Singleton
    fun provideAuthInterceptor(
        userSessionDao: UserSessionDao,
        sessionExpiredNotifier: SessionExpiredNotifier
    ): AuthInterceptor = AuthInterceptor(userSessionDao, sessionExpiredNotifier)

    /**
     * VERSION_CODE is fixed at compile time, so the interceptor always works with the installed
     * build's code.
     */
    @Provides
    @Singleton
    fun provideAppVersionInterceptor(notifier: AppUpdateNotifier): AppVersionInterceptor =
        AppVersionInterceptor(versionCode = BuildConfig.VERSION_CODE, notifier = notifier)

    /**
     * HTTP inspector (notification + in-app log screen) over OkHttp. Transaksi
     * disimpan dengan retensi 1 jam.
     */
    @Provides
    @Singleton
    fun provideChuckerInterceptor(
        @ApplicationContext context: Context
    ): ChuckerInterceptor {
        val collector = ChuckerCollector(
            context = context,
            showNotification = true,
            retentionPeriod = RetentionManager.Period.ONE_HOUR,
        )
        // maxContentLength caps how much of each body Chucker stores, at 250,000 bytes; it does
        // not shorten the body the app itself reads.
        return ChuckerInterceptor.Builder(context)
            .collector(collector)
            .maxContentLength(250_000L)
            // Baca body response walau tidak dikonsumsi pemanggil.
            .alwaysReadResponseBody(true)
            .build()
    }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        appVersionInterceptor: AppVersionInterceptor,
        authInterceptor: AuthInterceptor,
        loggingInterceptor: HttpLoggingInterceptor,
        chuckerInterceptor: ChuckerInterceptor
    ): OkHttpClient {
        // Interceptors run in the order they are added. AppVersionInterceptor sees each request
        // before AuthInterceptor and each response after it. Connecting gives up after 30 seconds,
        // while reads and writes each get 90 seconds for slow transfers.
        return OkHttpClient.Builder()
            // Paling luar agar berlaku untuk semua panggilan.
            .addInterceptor(appVersionInterceptor)
            .addInterceptor(authInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit rejects a base URL that does not end with a slash, so both the system property and
     * BuildConfig.BASE_URL must end with one.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * Each API interface below is a proxy over this same Retrofit, so all of them share the
     * client's interceptors, timeouts and Gson converter.
     */
    @Provides
    @Singleton
    fun provideArmadaApiService(retrofit: Retrofit): ArmadaApiService {
        return retrofit.create(ArmadaApiService::class.java)
    }

    @Provides
    @Singleton
    fun provideTripLifecycleApi(retrofit: Retrofit): TripLifecycleApi {
        return retrofit.create(TripLifecycleApi::class.java)
    }

    @Provides
    @Singleton
    fun provideTripFieldNotesApi(retrofit: Retrofit): TripFieldNotesApi {
        return retrofit.create(TripFieldNotesApi::class.java)
    }

    @Provides
    @Singleton
    fun provideTripFieldNotesRepository(api: TripFieldNotesApi): TripFieldNotesRepository {
        return RetrofitTripFieldNotesRepository(api)
    }

    /**
     * The lifecycle repository also gets ArmadaApiService and the shared Gson, so any parsing it
     * does with that Gson follows the same boolean and leniency rules as Retrofit responses.
     */
    @Provides
    @Singleton
    fun provideTripLifecycleRepository(
        api: TripLifecycleApi,
        armadaApi: ArmadaApiService,
        gson: Gson
    ): TripLifecycleRepository {
        return RetrofitTripLifecycleRepository(api, armadaApi, gson)
    }
}
