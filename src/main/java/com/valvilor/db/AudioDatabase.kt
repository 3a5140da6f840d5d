/*
 * Room database holding only the Audio table, at schema version 1, with its DAO.
 */
package com.valvilor.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import com.valvilor.model.Audio

@Database(entities = [Audio::class], version = 1, exportSchema = false)
abstract class AudioDatabase : RoomDatabase() {
    abstract fun audioDao(): AudioDao
}
