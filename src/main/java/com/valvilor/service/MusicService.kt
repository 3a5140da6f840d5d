/*
 * Bound service that owns one MediaPlayer and plays the list a client hands it. The client calls
 * setList and setSong, then playSong, which streams the track's filePath appended to
 * Constants.AUDIO_BASE_URL. Playback starts in onPrepared rather than in playSong, because
 * preparation is asynchronous. This service is every listener of the player, and it forwards each
 * event to Notifier: start progress, buffering percent, buffering start and end, completion with
 * the following index, and errors. playNext and playPrev only move songPostion, so the caller must
 * call playSong to hear the new track.
 */
package com.valvilor.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.valvilor.model.Audio
import com.valvilor.utils.Constants
import com.valvilor.utils.Notifier

/**
 * Streams the tracks of the list that MainActivity hands on, from Constants.AUDIO_BASE_URL, and
 * reports the player's events through Notifier.
 */
class MusicService : Service(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    private val TAG = MusicService::class.java.simpleName
    private val musicBind = MusicBinder()
    /**
     * Created in onCreate and released in onUnbind, so posn, dur, isPlaying and every player call
     * need the service created and still bound.
     */
    private lateinit var player: MediaPlayer
    private var songs: List<Audio> = ArrayList()

    var songPostion: Int = 0
        private set

    val posn: Int
        get() = player.currentPosition

    val dur: Int
        get() = player.duration

    val isPlaying: Boolean
        get() = player.isPlaying

    /**
     * Returned from onBind, so a client in the same process can cast the IBinder and call the
     * service directly.
     */
    inner class MusicBinder : Binder() {
        val service: MusicService
            get() = this@MusicService
    }

    override fun onCreate() {
        super.onCreate()
        player = MediaPlayer()
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
        player.setOnBufferingUpdateListener(this)
        player.setOnInfoListener(this)
    }

    override fun onBind(intent: Intent): IBinder = musicBind

    override fun onUnbind(intent: Intent): Boolean {
        player.release()
        // Returning false means onRebind is not called when a client binds again.
        return false
    }

    fun setList(theSongs: List<Audio>) {
        songs = theSongs
    }

    fun setSong(songIndex: Int) {
        songPostion = songIndex
    }

    /**
     * Streams the current track. It starts, and reports primary progress, once prepared.
     */
    fun playSong() {
        // reset returns the player to the idle state that setDataSource needs, whether it was
        // playing, paused or in error.
        player.reset()
        try {
            // A songPostion outside the list throws here; the catch below reports it like a bad
            // source, as a player error.
            player.setDataSource(Constants.AUDIO_BASE_URL + songs[songPostion].filePath)
            player.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "Error setting data source", e)
            Notifier.setMusicPlayerErrorObservable()
        }
    }

    fun go() {
        player.start()
    }

    fun pausePlayer() {
        player.pause()
        Notifier.setPausePlayerObservable(songPostion)
    }

    fun seek(position: Int) {
        player.seekTo(position)
    }

    /**
     * Moves to the previous track, from the first to the last.
     */
    fun playPrev() {
        // With nine tracks, a position of 0 becomes 8. An empty list gives -1.
        songPostion = if (songPostion > 0) songPostion - 1 else songs.size - 1
    }

    /**
     * Moves to the next track, from the last to the first, and returns true. A locked next track
     * is left to the caller: the position stays and false is returned.
     */
    fun playNext(): Boolean {
        // Needs a non-empty list, because % by zero throws. With nine tracks, position 8 wraps to
        // 0.
        val next = (songPostion + 1) % songs.size
        // Index 0 is exempt from the lock check, so wrapping to the first track always succeeds.
        // Any other track is open when its free or purchased flag is 1.
        if (next != 0 && songs[next].isFree() != 1 && songs[next].isPurchased() != 1) {
            return false
        }
        songPostion = next
        return true
    }

    override fun onPrepared(mp: MediaPlayer) {
        mp.start()
        Notifier.setPrimaryProgressObservable(mp.currentPosition)
    }

    override fun onCompletion(mp: MediaPlayer) {
        // Reports the following index, wrapped as in playNext but without the lock check.
        // songPostion is left for the receiver to change.
        Notifier.setNextSongObservable((songPostion + 1) % songs.size)
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.e(TAG, "Player error $what, $extra")
        mp.reset()
        Notifier.setMusicPlayerErrorObservable()
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        Notifier.setSecondaryProgressObservable(percent)
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> Notifier.setStartBufferingObservable()
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> Notifier.setEndBufferingObservable()
        }
        // Returning false leaves every info code unhandled; only the two buffering codes are
        // forwarded.
        return false
    }
}
