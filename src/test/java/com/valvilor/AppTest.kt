/*
 * Base class for the app's Robolectric tests. Activities are started through ActivityController,
 * and each controller is kept so closeScreens can destroy them in reverse order after the test.
 * serveTracks registers a ShadowMediaPlayer entry for every path in R.array.audio_file_path_array
 * and binds the app's MusicService requests to one Robolectric-built service, so it must run
 * before any activity that binds. Database work runs on the RxJava io scheduler, so waitFor idles
 * the main looper and polls against a deadline instead of idling once. startMain chains seeding,
 * serving and opening MainActivity, and returns once the first track plays.
 */
package com.valvilor

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.valvilor.model.Audio
import com.valvilor.service.MusicService
import com.valvilor.utils.Constants
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app's screens as Android would, and plays the host's part: the stream of every
 * track, MusicService bound through its own onBind, and the network.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app: ConsumerEducationApplication
        get() = RuntimeEnvironment.getApplication() as ConsumerEducationApplication
    /**
     * Set only by serveTracks; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var service: MusicService
    /**
     * Read by reflection from the service's private player field, so tests can reach its shadow
     * and listeners.
     */
    protected val player: MediaPlayer
        get() = ReflectionHelpers.getField(service, "player")
    protected val controllers = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() {
        // Newest first, so a screen opened from another is destroyed before its opener. Screens a
        // test has already destroyed are skipped.
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.destroy() }
        // These BillingClient settings are static, so they are put back for the next test: setup
        // OK, product listed, nothing owned.
        BillingClient.setupResponse = BillingClient.BillingResponse.OK
        BillingClient.productsListed = true
        BillingClient.ownedSkus.clear()
    }

    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the activity that the manifest's launcher intent resolves to. */
    protected fun startLauncher(): Activity {
        // Both !! fail the test if the package has no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
    }

    /** Runs the main looper until the condition holds, while the io scheduler works. */
    protected fun waitFor(condition: () -> Boolean) {
        // Ten seconds of wall-clock time. When it runs out, check throws IllegalStateException
        // with "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // The short sleep gives io threads time to run between polls.
            Thread.sleep(5)
        }
    }

    /**
     * Subscribed on io so the query runs off the test thread, and blockingGet then waits for the
     * list.
     */
    protected fun rows(): List<Audio> =
            app.databaseInstance!!.audioDao().all.subscribeOn(Schedulers.io()).blockingGet()

    protected fun seed() {
        start(WelcomeActivity::class.java)
        // The welcome screen is expected to store nine rows. The test waits on that count because
        // the insert runs in the background.
        waitFor { rows().size == 9 }
    }

    /** The host's part: a stream for every track, and MusicService bound through its own onBind. */
    protected fun serveTracks(durationMs: Int) {
        // Each entry is keyed by the same URL MusicService builds, so ShadowMediaPlayer prepares
        // it with the given duration and a preparation delay of 0.
        app.resources.getStringArray(R.array.audio_file_path_array).forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.AUDIO_BASE_URL + it),
                    ShadowMediaPlayer.MediaInfo(durationMs, 0))
        }
        service = Robolectric.setupService(MusicService::class.java)
        // Any bindService for MusicService receives this service's own binder, so the activity and
        // the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, MusicService::class.java), service.onBind(Intent()))
    }

    /** Seeds the tracks, opens the song list and waits until the first track plays. */
    protected fun startMain(durationMs: Int = 180_000): MainActivity {
        seed()
        serveTracks(durationMs)
        val main = start(MainActivity::class.java)
        waitFor { service.isPlaying }
        return main
    }

    /**
     * True only when the service is playing, at that index, with the player's source set to that
     * index's URL. The source check also catches a position that moved without a new source.
     */
    protected fun playing(track: Int) = service.isPlaying && service.songPostion == track &&
            shadowOf(player).dataSource == DataSource.toDataSource(
                    Constants.AUDIO_BASE_URL + app.resources.getStringArray(R.array.audio_file_path_array)[track])

    protected fun tapRow(main: MainActivity, position: Int) {
        val list = main.findViewById<RecyclerView>(R.id.rvSongs)
        list.scrollToPosition(position)
        idle()
        // Scrolling first creates the row's view holder; !! fails the test if it still does not
        // exist.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    protected fun goOffline() {
        // Clears the active network, so connectivity checks report none.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }
}
