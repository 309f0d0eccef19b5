package com.qualevio.armada.di

import android.content.Context

import androidx.room.Room

import com.qualevio.armada.data.local.AppDatabase
import com.qualevio.armada.data.local.MIGRATION_1_2
import com.qualevio.armada.data.local.UserSessionDao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, AppDatabase.DATABASE_NAME)
            // Version 1 databases keep their session row and gain the is_it column.
            .addMigrations(MIGRATION_1_2)
            .build()

    @Provides
    @Singleton
    fun provideUserSessionDao(database: AppDatabase): UserSessionDao = database.userSessionDao()
}
