package com.valvilor.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

/**
 * One track, stored by Room. Free and purchased are flags where 1 means yes; playing is kept in
 * memory only.
 */
@Entity
data class Audio(
        @PrimaryKey var name: String,
        @JvmField var free: Int,
        @JvmField var purchased: Int,
        var decription: String,
        var filePath: String) {

    @Ignore
    private var playing = false

    fun isFree() = free

    fun isPurchased() = purchased

    fun setPurchased(purchased: Int) {
        this.purchased = purchased
    }

    fun isPlaying() = playing

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }
}
