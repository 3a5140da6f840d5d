/*
 * Room DAO for Audio rows. all reads every row as a Single, insertAll adds a list, and update
 * rewrites one row matched by its name key.
 */
package com.valvilor.db

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.valvilor.model.Audio
import io.reactivex.Single

@Dao
interface AudioDao {
    @get:Query("SELECT * FROM Audio")
    val all: Single<List<Audio>>

    @Insert
    fun insertAll(audios: List<Audio>)

    @Update
    fun update(audio: Audio)
}
