/*
 * Builds one Room database when the process starts and exposes it as nullable.
 * fallbackToDestructiveMigration makes Room drop and recreate tables on a version change that has
 * no migration.
 */
package com.valvilor

import android.app.Application
import android.arch.persistence.room.Room
import com.valvilor.db.AudioDatabase

class ConsumerEducationApplication : Application() {
    private var database: AudioDatabase? = null
    private val DATABASE_NAME = "ConsumerEducation.db"
    override fun onCreate() {
        super.onCreate()
        database = Room.databaseBuilder(applicationContext, AudioDatabase::class.java, DATABASE_NAME).fallbackToDestructiveMigration().build()
    }

    val databaseInstance: AudioDatabase?
        get() = database
}
