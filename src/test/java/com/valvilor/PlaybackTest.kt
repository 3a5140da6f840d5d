/*
 * Exercises playback through MainActivity's controls and through MusicService directly. Time moves
 * forward by idling the main looper for whole seconds, and ShadowMediaPlayer advances the player's
 * position on that clock. Player events such as errors, completion, info and buffering are fired
 * through the shadow or through the stored listener. The icon helper reads the resource id the
 * play button's drawable was created from, so play and pause state is checked by drawable. The
 * last two tests need no screen: one builds a MusicService with its own list, and the other checks
 * Utils.formatTime.
 */
package com.valvilor

import android.app.AlertDialog
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.valvilor.model.Audio
import com.valvilor.service.MusicService
import com.valvilor.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

class PlaybackTest : AppTest() {
    /**
     * Gives R.drawable.pause_icon while playing and play_icon when stopped, as the assertions
     * below expect.
     */
    private fun icon(main: MainActivity) = shadowOf(main.findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId

    private fun visible(main: MainActivity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Runs queued main-thread work, including delayed posts, as the looper clock moves forward.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun connectedServicePlaysTheFirstTrack() {
        val main = startMain()
        assertTrue(playing(0))
        assertEquals(R.drawable.pause_icon, icon(main))
        assertTrue(visible(main, R.id.ivPlay))
        assertFalse(visible(main, R.id.pbLoading))
        // The first row must be selected and show its equalizer while it plays.
        val row = main.findViewById<RecyclerView>(R.id.rvSongs).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.isSelected)
        assertTrue(row.findViewById<View>(R.id.equalizer_view).visibility == View.VISIBLE)
    }

    @Test
    fun tappingAFreeRowPlaysItAndALockedRowOpensTheUpgradeDialog() {
        val main = startMain()
        tapRow(main, 2)
        waitFor { playing(2) }
        assertEquals(app.resources.getStringArray(R.array.audio_desc_array)[2],
                main.findViewById<TextView>(R.id.tvSongInfo).text.toString())
        assertTrue(main.findViewById<RecyclerView>(R.id.rvSongs).findViewHolderForAdapterPosition(2)!!.itemView.isSelected)
        assertEquals(R.drawable.pause_icon, icon(main))

        tapRow(main, 8)
        // Row 8 is locked, so the tap shows the upgrade dialog and track 2 keeps playing.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btUpgrade).isShown)
        assertTrue(playing(2))
    }

    @Test
    fun playPausesThenResumesWhereItStopped() {
        val main = startMain()
        advance(5)
        main.findViewById<ImageView>(R.id.ivPlay).performClick()
        idle()
        assertFalse(service.isPlaying)
        assertEquals(R.drawable.play_icon, icon(main))
        // posn reads MediaPlayer.currentPosition, which must stay still while paused.
        val stoppedAt = service.posn
        advance(3)
        assertEquals(stoppedAt, service.posn)

        main.findViewById<ImageView>(R.id.ivPlay).performClick()
        assertTrue(playing(0))
        // Resuming continues from the stopped position rather than restarting, with up to one
        // second of slack.
        assertTrue(service.posn in stoppedAt until stoppedAt + 1000)
        assertEquals(R.drawable.pause_icon, icon(main))
        advance(1)
        assertTrue(service.posn > stoppedAt)
    }

    @Test
    fun nextAndPreviousMoveBetweenTracks() {
        val main = startMain()
        main.findViewById<ImageView>(R.id.ivNext).performClick()
        waitFor { playing(1) }
        main.findViewById<ImageView>(R.id.ivPrevious).performClick()
        waitFor { playing(0) }
    }

    @Test
    fun progressFollowsPlaybackAndReleasingTheBarSeeks() {
        val main = startMain(180_000)
        val bar = main.findViewById<SeekBar>(R.id.sbDuration)
        val startLabel = main.findViewById<TextView>(R.id.tvStartDuration)
        val before = startLabel.text.toString()
        // 45 seconds into a 180-second track.
        advance(45)
        // The labels and the bar follow the position at the last one-second tick.
        val label = startLabel.text.toString()
        // The string comparison works because both labels are zero-padded "mm:ss".
        assertTrue(label > before && label in listOf(Utils.formatTime(service.posn - 1000), Utils.formatTime(service.posn)))
        // 180 000 ms is 180 000 / 60 000 = 3 minutes and 180 000 / 1000 % 60 = 0 seconds, giving
        // "03:00".
        assertEquals("03:00", main.findViewById<TextView>(R.id.tvEndDuration).text.toString())
        // Dividing by 1800 maps 0..180 000 ms onto 0..100, so at 45 s the bar should read about
        // 25.
        assertTrue(Math.abs(bar.progress - service.posn / 1800f) <= 1)

        // The listener is taken from MediaPlayer's private field and called directly, reporting 60
        // percent buffered.
        ReflectionHelpers.getField<MediaPlayer.OnBufferingUpdateListener>(player, "mOnBufferingUpdateListener")
                .onBufferingUpdate(player, 60)
        idle()
        assertEquals(60, bar.secondaryProgress)

        // Releasing at 50 out of 100 is expected to seek to half of 180 000 ms, which is 90 000.
        bar.progress = 50
        val now = SystemClock.uptimeMillis()
        // Only ACTION_UP is sent, because the seek happens on release.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
        assertEquals(90_000, service.posn)
    }

    @Test
    fun endOfATrackPlaysTheNext() {
        startMain(10_000)
        // Ten seconds reaches the end of the 10 000 ms track, and completion is expected to lead
        // to track 1.
        advance(10)
        waitFor { playing(1) }
    }

    @Test
    fun playerErrorShowsAToastAndResetsToPlay() {
        val main = startMain()
        // Fires the error listener, which is MusicService.onError.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        idle()
        assertEquals(main.getString(R.string.audio_playing_error), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.play_icon, icon(main))
        assertFalse(service.isPlaying)
        // After an error, play starts the same track again from its source.
        main.findViewById<ImageView>(R.id.ivPlay).performClick()
        waitFor { playing(0) }
    }

    @Test
    fun bufferingSwapsTheSpinnerAndPlay() {
        val main = startMain()
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        idle()
        assertTrue(visible(main, R.id.pbLoading))
        assertFalse(visible(main, R.id.ivPlay))
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
        idle()
        assertFalse(visible(main, R.id.pbLoading))
        assertTrue(visible(main, R.id.ivPlay))
    }

    @Test
    fun offlineControlsShowTheNetworkErrorAndPlayNothing() {
        val main = startMain()
        main.findViewById<ImageView>(R.id.ivPlay).performClick()
        // The first tap pauses while still online. The actions below run offline and must show the
        // network message five times in all, leaving the position at 0.
        goOffline()
        main.findViewById<ImageView>(R.id.ivPlay).performClick()
        main.findViewById<ImageView>(R.id.ivNext).performClick()
        main.findViewById<ImageView>(R.id.ivPrevious).performClick()
        shadowOf(player).invokeCompletionListener()
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        idle()
        main.findViewById<ImageView>(R.id.ivPlay).performClick()
        idle()
        val networkErrors = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .count { shadowOf(it).message == main.getString(R.string.check_network_connection) }
        assertEquals(5, networkErrors)
        assertFalse(service.isPlaying)
        assertEquals(0, service.songPostion)
    }

    @Test
    fun nextWrapsAtTheLastTrackAndLeavesALockedTrackToTheCaller() {
        // A bare service is enough here, because setList, setSong, playNext and playPrev only
        // change the list and position.
        val service = Robolectric.setupService(MusicService::class.java)
        // Tracks 0 to 6 are free, 7 and 8 are locked, and none is purchased.
        service.setList((0..8).map { Audio("Track $it", if (it < 7) 1 else 0, 0, "", "$it.mp3") })
        service.setSong(6)
        // From 6 the next track is 7, which is locked, so playNext returns false and the position
        // stays at 6.
        assertFalse(service.playNext())
        assertEquals(6, service.songPostion)
        service.setSong(8)
        // From 8 the next index wraps to 0, which playNext never treats as locked.
        assertTrue(service.playNext())
        assertEquals(0, service.songPostion)
        service.playPrev()
        // playPrev from 0 wraps to the last index, 8.
        assertEquals(8, service.songPostion)
    }

    @Test
    fun formatTimeGivesMinutesAndSeconds() {
        assertEquals("00:00", Utils.formatTime(0))
        // 65 999 ms is 1 minute, and 65 s % 60 leaves 5 s; the remaining 999 ms are dropped.
        assertEquals("01:05", Utils.formatTime(65_999))
        // Minutes are not capped at 59: 4 500 000 ms shows as 75 minutes.
        assertEquals("75:00", Utils.formatTime(4_500_000))
    }
}
