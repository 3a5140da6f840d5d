/*
 * Shows a list of songs loaded from the local database, plays them through a bound MusicService,
 * and gates songs that are neither free nor purchased behind an in-app purchase dialog backed by
 * BillingManager. The database result sets the song list and adapter, then binds the service; on
 * connection the list is handed to the service and a simulated play click starts the current song.
 * Events from the service arrive through Notifier observables subscribed in onCreate and disposed
 * in onDestroy. These events drive the play button, the loading spinner and a 0–99 percent seek
 * bar. A Handler re-posts mUpdateTimeTask every second to keep the elapsed time in step.
 */
package com.valvilor

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.valvilor.adapters.SongAdapter
import com.valvilor.billing.BillingManager
import com.valvilor.billing.MainViewController
import com.valvilor.commons.MusicController
import com.valvilor.commons.SongSelectionListner
import com.valvilor.model.Audio
import com.valvilor.service.MusicService
import com.valvilor.utils.Constants
import com.valvilor.utils.Notifier
import com.valvilor.utils.Utils

import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BasicActivity(), SongSelectionListner, MediaController.MediaPlayerControl, View.OnTouchListener {

    // Created in setController and recreated by playNext or playPrev when playback was paused;
    // onStop hides it.
    private var controller: MusicController? = null

    private var TAG = MainActivity::class.java.simpleName

    private var musicService: MusicService? = null
    private var playIntent: Intent? = null

    // True only between onServiceConnected and onServiceDisconnected; isPlaying, getDuration and
    // getCurrentPosition report nothing while it is false, and onDestroy unbinds only when it is
    // true.
    private var musicBound: Boolean = false

    private lateinit var songAdpter: SongAdapter
    private lateinit var audioArrayList: List<Audio>
    private lateinit var context: Context

    // Tells the play button whether to resume the current track with go() or to restart it through
    // onSongSelected.
    private var playbackPaused: Boolean = false
    // -1 until a song is selected; it is kept even for locked songs so showRefreshedUi can start
    // that song once the package is purchased.
    private var selectedSongPosition:Int = -1

    private lateinit var songDisposable: Disposable
    private lateinit var pausePlayerDisposable: Disposable
    private lateinit var primaryProgressDisposable: Disposable
    private lateinit var secondaryProgressDisposable: Disposable
    private lateinit var musicPlayerErrorDisposable: Disposable
    private lateinit var startBufferingDisposable: Disposable
    private lateinit var endBufferingDisposable: Disposable
    // Nullable because it is set only in subscriber.onSubscribe; if the database or DAO is null
    // the safe-call chain never subscribes and this stays null.
    private var songsQueryDisposable: Disposable? = null
    private lateinit var viewController:MainViewController

    private lateinit var songItemClick: SongSelectionListner
    private lateinit var billingManager: BillingManager
    // Last buffered percentage from the secondary progress event, reported to the controller
    // through getBufferPercentage.
    private var bufferingPercentage: Int = 0

    // Created during activity construction on the main thread, so the posted updater runs on the
    // main looper and may touch views.
    private val mHandler = Handler()

    private val musicConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as MusicService.MusicBinder
            //get service
            musicService = binder.service
            //pass list
            musicService?.setList(audioArrayList)
            musicBound = true

            //on service is started play 1st song of album
            val ivPlay:ImageView = this@MainActivity.findViewById(R.id.ivPlay)
            // Runs the play listener while playbackPaused is false and nothing is playing, so it
            // calls onSongSelected for the service's current position, but only when connected to
            // the internet.
            ivPlay.performClick()
            Log.e(TAG,"Service Connected")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // musicService keeps its reference; only the flag is cleared.
            musicBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        songItemClick = this
        context = this

        // init starts the asynchronous song query, and its result arrives on the main thread after
        // onCreate returns, so viewController is already set when onSuccess calls showRefreshedUi.
        init()

        viewController = MainViewController(this)
        billingManager = BillingManager(this,viewController.updateListener)

        setController()

        songDisposable = Notifier.getNextSongObservable().subscribe {
            // The emitted value is used directly as an index into audioArrayList.
            if (isConnectedToInternet()) onSongSelected(audioArrayList[it], it)
        }

        pausePlayerDisposable = Notifier.getPausePlayerObservable().subscribe {
            // Assumes the service is bound; it clears the playing mark on the service's current
            // song and shows the play icon.
            audioArrayList[musicService!!.songPostion].setPlaying(false)
            songAdpter.notifyDataSetChanged()
            this.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.play_icon)
        }

        primaryProgressDisposable = Notifier.getPrimaryProgressObservable().subscribe {
            // Emitted when playback actually starts: the spinner shown by onSongSelected is
            // swapped back for the play button, and the one-second updater is started here.
            this.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.INVISIBLE
            this.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
            if (isPlaying) {
                audioArrayList[musicService!!.songPostion].setPlaying(true)
                songAdpter.notifyDataSetChanged()
                Log.e(TAG, "Is playing from observable true")

                //Set Seekbar progress
                this.primarySeekBarProgressUpdater()
                Log.e(TAG, "Get duration called from observable")
                // Progress is round(posn / dur * 100), so 30000 ms of 120000 gives 25; a value of
                // 100 at the very end is clamped by the SeekBar to this max.
                this.sbDuration.max = 99 // It means 100% .0-99
                this.tvEndDuration.text = Utils.formatTime(musicService?.dur!!)

            } else {
                Log.e(TAG, "Is playing from observable false")
            }
        }

        secondaryProgressDisposable = Notifier.getSecondaryProgressObservable().subscribe {
            // Buffer percentage is drawn as the seek bar's secondary progress and cached for
            // getBufferPercentage.
            this.sbDuration?.secondaryProgress = it
            bufferingPercentage = it
        }
        musicPlayerErrorDisposable = Notifier.getMusicPlayerErrorObservable().subscribe {
            Toast.makeText(this, getString(R.string.audio_playing_error), Toast.LENGTH_LONG).show()
            audioArrayList[musicService!!.songPostion].setPlaying(false)
            songAdpter.notifyDataSetChanged()
            showPlayHideProgress()
            // Clearing the paused flag makes the next play click restart the song through
            // onSongSelected instead of calling go().
            playbackPaused = false
            this.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.play_icon)
        }

        startBufferingDisposable = Notifier.getStartBufferingObservable().subscribe {
            showProgressHidePlay()
        }

        endBufferingDisposable = Notifier.getEndBufferingObservable().subscribe {
            showPlayHideProgress()
        }

    }

    // A new dialog is built on every call; it offers the upgrade purchase and can be closed with
    // ivClose.
    private fun showUpgradeDialog() {
        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(R.layout.layout_updgrade_dialog)
        dialog.setTitle(this.getString(R.string.app_name))

        val btUpgrade: Button = dialog.findViewById(R.id.btUpgrade)
        val tvUpgradeDescription:TextView = dialog.findViewById(R.id.tvUpgradeDesc)
        val ivClose: ImageView = dialog.findViewById(R.id.ivClose)

        btUpgrade.setOnClickListener {
            // When nothing is playing, playbackPaused is set so that a later play click resumes
            // with go() rather than restarting the track.
            if (!musicService?.isPlaying!!) {
                playbackPaused = true
            }
            // Uses the result of the billing client setup: OK queries the SKU and launches the
            // purchase flow, then dismisses the dialog; any other code shows an error and leaves
            // the dialog open.
            when (billingManager.billingClientResponseCode) {
                BillingResponse.OK -> {
                    onBillingManagerSetupFinished(true)
                    dialog.dismiss()
                }
                BillingResponse.BILLING_UNAVAILABLE -> showError(getText(R.string.error_billing_unavailable).toString())
                else -> showError(getText(R.string.error_billing_default).toString())
            }
        }

        ivClose.setOnClickListener {
            dialog.dismiss()
        }

        tvUpgradeDescription.movementMethod = ScrollingMovementMethod()

        if(!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Query SkuDetails from Google Play For Upgrade.
     */
    private fun addSkuRows(skusList: MutableList<String>, billingType: String,initiatePayment:Boolean) {
        // The progress dialog stays up until the asynchronous response; every response path hides
        // it first.
        showProgressDialog()
        billingManager.querySkuDetailsAsync(billingType, skusList,
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?) {
                        hideProgressDialog()

                        // A failed query is only logged; no error is shown to the user in this
                        // branch.
                        if (responseCode != BillingResponse.OK) {
                            Log.w(TAG,
                                    "Unsuccessful query for type: $billingType. Error code: $responseCode")
                        } else if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                            // Launch the purchase flow for the first SKU if requested
                            val skuDetail = skuDetailsList[0]
                            Log.e(TAG,skuDetail.description)
                            if(initiatePayment) {
                                billingManager.initiatePurchaseFlow(skuDetail.sku, skuDetail.type)
                            }
                        } else {
                            // Query - responseOk = true/skuDetailsList != nul/..isNotEmpty() = false
                            displayAnErrorIfNeeded()
                        }
                    }
                })
    }
    // Reached when the query succeeded but returned no SKUs; the message is chosen from the
    // billing client's setup code, not from the query's code.
    private fun displayAnErrorIfNeeded() {
        if (isFinishing) {
            Log.i(TAG, "No need to show an error - activity is finishing already")
            return
        }

        val billingResponseCode = billingManager.billingClientResponseCode
        when (billingResponseCode) {
            BillingResponse.OK -> showError(getText(R.string.error_no_skus).toString())
            BillingResponse.BILLING_UNAVAILABLE -> showError(getText(R.string.error_billing_unavailable).toString())
            else -> showError(getText(R.string.error_billing_default).toString())
        }
    }

    // Queries the single product Constants.PRODUCT_NAME as an in-app item; initiatePayment decides
    // whether the purchase flow is launched once its details arrive.
    internal fun onBillingManagerSetupFinished(initiatePayment:Boolean) {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(Constants.PRODUCT_NAME)
        addSkuRows(skuList, BillingClient.SkuType.INAPP,initiatePayment)
    }

    // Wires the play, next and previous buttons and a fresh MusicController; playNext and playPrev
    // call it again, replacing the controller and re-registering the same listeners.
    private fun setController() {
        controller = MusicController(this)

        // Three cases: paused resumes with go() and restarts the updater; stopped restarts the
        // current song through onSongSelected; playing pauses the service and stops the updater.
        // The two start cases need an internet connection.
        this.findViewById<ImageView>(R.id.ivPlay).setOnClickListener {
            if (playbackPaused) {
                if (isConnectedToInternet()){
                    // The updater was removed when pausing, so it is posted again here to resume
                    // the elapsed time display.
                    mHandler.post(mUpdateTimeTask)
                    musicService?.go()
                    playbackPaused = false
                    songAdpter.playItem(musicService!!.songPostion)
                    this.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.pause_icon)
                }
            } else {
                if (!musicService!!.isPlaying) {
                    if(isConnectedToInternet()) {
                        playbackPaused = false

                        //Reset Seekbar progress updater if playing state was paused user press play again to start
                        // However listener is already started
                        mHandler.removeCallbacks(mUpdateTimeTask)
                        onSongSelected(
                            audioArrayList[musicService!!.songPostion],
                            musicService!!.songPostion
                        )
                        this.findViewById<ImageView>(R.id.ivPlay)
                            .setImageResource(R.drawable.pause_icon)
                    }
                } else {
                    // Setting the flag before pausePlayer means the next click takes the resume
                    // branch.
                    playbackPaused = true

                    mHandler.removeCallbacks(mUpdateTimeTask)

                    songAdpter.pauseItem(musicService!!.songPostion)
                    this.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.play_icon)
                    musicService?.pausePlayer()
                }
            }
        }
        this.findViewById<ImageView>(R.id.ivNext).setOnClickListener(View.OnClickListener {
            if(isConnectedToInternet()) {
                Log.e(TAG, "Position " + musicService!!.posn)
                // When playNext returns true, the service's new position is used; otherwise the
                // index after the current one is selected, for example songPostion 3 selects index
                // 4.
                if(musicService?.playNext()!!){
                    onSongSelected(audioArrayList[musicService!!.songPostion], musicService!!.songPostion)
                }else{
                    onSongSelected(audioArrayList[musicService!!.songPostion+1], musicService!!.songPostion + 1)
                }
            }
        })
        this.findViewById<ImageView>(R.id.ivPrevious).setOnClickListener {
            if(isConnectedToInternet()) {
                Log.e(TAG, "Position " + musicService!!.songPostion)
                // The service moves its position first, and onSongSelected then plays that same
                // index again through setSong and playSong.
                musicService?.playPrev()
                playbackPaused = false
                onSongSelected(audioArrayList[musicService!!.songPostion], musicService!!.songPostion)
            }
        }
        controller!!.setPrevNextListeners(
                View.OnClickListener { _ ->
                    songAdpter.setSelectedItem(musicService!!.songPostion)
                    playNext()
                },
                View.OnClickListener { _ -> playPrev() })
        // The controller reads state and sends commands through this activity's MediaPlayerControl
        // methods below.
        controller?.setMediaPlayer(this)
        controller?.isEnabled = true

    }

    private fun init() {

        /*
        Init Recycler View
         */
        val rvSongs: RecyclerView = this.findViewById(R.id.rvSongs)
        // The adapter is attached later, in subscriber.onSuccess, once the songs are loaded.
        rvSongs.layoutManager = LinearLayoutManager(this)

        val tvDescription = this.findViewById<TextView>(R.id.tvSongInfo)
        // Starts with the first entry of descriptionArray until a song's own description replaces
        // it.
        tvDescription?.text = this.descriptionArray[0]
        getSongsFromDB()

        //seek bar
        sbDuration.setOnTouchListener(this)
        sbDuration.progressDrawable!!.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(this, R.color.colorSeekBarProgress), PorterDuff.Mode.MULTIPLY)
        sbDuration.thumb.setColorFilter(ContextCompat.getColor(this, R.color.colorSeekBarThubTint),
                PorterDuff.Mode.SRC_IN)

        tvSongInfo.movementMethod =  ScrollingMovementMethod()
    }

    override fun onResume() {
        super.onResume()
        // Purchases are refreshed on each return to the foreground, but only once the billing
        // client has reported OK.
        if (billingManager.billingClientResponseCode == BillingResponse.OK){
            billingManager.queryPurchases()
        }
    }

    override fun onStop() {
        Log.e(TAG, "On Stop")
        // Hides the controller so it does not stay on screen while the activity is stopped.
        controller?.hide()
        super.onStop()
    }

    override fun onDestroy() {
        Log.e(TAG, "On Destroy")
        // All these subscriptions are assigned in onCreate. They are disposed here so that
        // Notifier events and the song query's result no longer reach this activity.
        songDisposable.dispose()
        pausePlayerDisposable.dispose()
        primaryProgressDisposable.dispose()
        secondaryProgressDisposable.dispose()
        musicPlayerErrorDisposable.dispose()
        startBufferingDisposable.dispose()
        endBufferingDisposable.dispose()
        songsQueryDisposable?.dispose()
        // The updater reads musicService with !!, so it has to be stopped before musicService is
        // cleared below.
        mHandler.removeCallbacks(mUpdateTimeTask)

        billingManager.destroy()

        // Unbinding while not bound would throw, so it is guarded by the flag.
        if (musicBound) {
            unbindService(musicConnection)
        }
        musicService = null;
        super.onDestroy()
    }

    private fun getSongsFromDB() {
        // The progress dialog shown on subscribe is hidden in both onSuccess and onError, which
        // no longer run once onDestroy has disposed the query.
        consumerEducationApplication.databaseInstance?.audioDao()?.all?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.doOnSubscribe { showProgressDialog() }?.subscribe(
                subscriber
        )
    }

    // A single observer instance is kept in a field; its onSubscribe stores the disposable that
    // onDestroy cancels.
    private val subscriber = object : SingleObserver<List<Audio>> {
        override fun onSubscribe(d: Disposable?) {
            songsQueryDisposable = d
        }

        override fun onSuccess(audioList: List<Audio>?) {
            hideProgressDialog()
            // A null list leaves the screen empty and never binds the service.
            if (audioList != null) {
                audioArrayList = audioList
                // This runs before songAdpter exists; on the first load selectedSongPosition is
                // -1, so showRefreshedUi does not reach onSongSelected.
                showRefreshedUi()
                songAdpter = SongAdapter(context, songItemClick, audioArrayList.toMutableList())
                val rvSongs: RecyclerView = this@MainActivity.findViewById(R.id.rvSongs)
                rvSongs.setAdapter(songAdpter)
                // Binding happens only once, even if onSuccess runs again.
                if (playIntent == null) {
                    playIntent = Intent(context, MusicService::class.java)
                    bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE)
                }
            }
        }

        override fun onError(e: Throwable?) {
            hideProgressDialog()
        }
    }

    /**
     * Plays the selected audio if it is free or purchased,
     * otherwise shows the upgrade dialog.
     */
    override fun onSongSelected(audio: Audio?, position: Int) {
        Log.e(TAG, "audio " + audio?.name)

        // Recorded before the access check, so a locked song's position survives until
        // showRefreshedUi can play it after purchase.
        selectedSongPosition = position
        // isFree and isPurchased are integer flags, and 1 means yes; a null audio falls through to
        // the upgrade dialog.
        if (audio != null && (audio.isFree() == 1 || audio.isPurchased() == 1)) {

            // Any running updater is stopped; the primary progress event restarts it once the new
            // song is playing.
            mHandler.removeCallbacks(mUpdateTimeTask)
            try {
                tvSongInfo.text = audio.decription
                tvSongInfo.scrollTo(0, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            sbDuration.progress = 0 //initial start progress is 0
            tvStartDuration.text = getString(R.string.initial_time)

            this.findViewById<ImageView>(R.id.ivPlay).setImageResource(R.drawable.pause_icon)
            playbackPaused = false

            musicService?.setSong(position)
            musicService?.playSong()

            // The spinner stays up until the primary progress or end-buffering event swaps it
            // back.
            showProgressHidePlay()

            songAdpter.setSelectedItem(musicService!!.songPostion)

        } else {

            //Stop the progress updater and reset the progress when nothing is playing
            if(!isPlaying) {
                mHandler.removeCallbacks(mUpdateTimeTask)
                sbDuration.progress = 0 //initial start progress is 0
                tvStartDuration.text = getString(R.string.initial_time)
            }
            showUpgradeDialog()
        }
    }

    // Updates the elapsed time and the percentage, then re-posts itself through mUpdateTimeTask
    // after 1000 ms. The chain continues until onSongSelected, a pause click or onDestroy removes
    // the callback.
    private fun primarySeekBarProgressUpdater() {
        tvStartDuration.text = Utils.formatTime(musicService?.posn!!)

        Log.e(TAG, "Current Position : " + musicService?.posn!!.toFloat())
        Log.e(TAG, "Duration : " + musicService!!.dur)
        Log.e(TAG, "Seekbar progress : " + Math.round(musicService?.posn!!.toFloat() / musicService!!.dur * 100))

        // Float division keeps the fraction: 45000 ms of 180000 gives 0.25, which becomes 25;
        // integer division would give 0.
        sbDuration.progress = Math.round(musicService?.posn!!.toFloat() / musicService!!.dur * 100)// This value from 0 to 100

        mHandler.postDelayed(mUpdateTimeTask, 1000)
    }

    private val mUpdateTimeTask = Runnable { this.primarySeekBarProgressUpdater() }

    // Called from the controller's next button. If playback was paused, the controller is rebuilt
    // and the flag cleared, and show(0) keeps the controller visible until it is hidden.
    private fun playNext() {
        musicService?.playNext()
        if (playbackPaused) {
            setController()
            playbackPaused = false
        }
        controller?.show(0)
    }

    //play previous
    private fun playPrev() {
        musicService?.playPrev()
        if (playbackPaused) {
            setController()
            playbackPaused = false
        }
        controller?.show(0)
    }

    // The spinner and the play button share one spot, so only one of them is visible at a time.
    private fun showProgressHidePlay(){
        this.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.ivPlay).visibility = View.INVISIBLE
    }

    private fun showPlayHideProgress(){
        this.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.INVISIBLE
        this.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
    }

    override fun isPlaying(): Boolean {
        // All three conditions are needed: a reference, an active binding and a playing service.
        return (musicService != null && musicBound && musicService!!.isPlaying)
    }

    override fun canPause(): Boolean {
        return true
    }

    override fun canSeekForward(): Boolean {
        return true
    }

    override fun getDuration(): Int {
        // Returns 0 whenever the service is not playing, including while paused.
        return if (musicService != null && musicBound && musicService!!.isPlaying)
            musicService!!.dur
        else
            0
    }

    override fun pause() {
        Log.e(TAG, "Music player paused")
        // Sets the paused flag so the play button later resumes rather than restarting the song.
        playbackPaused = true
        musicService?.pausePlayer()
    }

    override fun getBufferPercentage(): Int {
        return bufferingPercentage
    }

    override fun seekTo(pos: Int) {
        Log.e(TAG, "Seeking position : $pos")
        musicService?.seek(pos)
    }

    override fun getCurrentPosition(): Int {
        return if (musicService != null && musicBound && musicService!!.isPlaying)
            musicService!!.posn
        else
            0
    }

    override fun canSeekBackward(): Boolean {
        return true
    }

    override fun start() {
        musicService?.go()
    }

    // No audio session is exposed, so 0 is returned.
    override fun getAudioSessionId(): Int {
        return 0
    }

    // If the package is purchased and the list is loaded, every song still flagged 0 is marked
    // purchased in memory and written to the database. The remembered selection is then played
    // when online, unless the service is already on that song.
    fun showRefreshedUi(){
        if(viewController.isPackagePurchased()){
            if(this::audioArrayList.isInitialized){
                // Only songs whose flag is 0 are collected, so songs already marked are not
                // rewritten.
                val purchasedSongList = audioArrayList.filter { it.isPurchased() == 0 }
                purchasedSongList.forEach {
                    it.setPurchased(1)
                    updateSong(it)
                }
                if(isConnectedToInternet() && selectedSongPosition != -1){
                    // A null service or a different position both lead to playing the remembered
                    // selection.
                    if(musicService == null || musicService!!.songPostion != selectedSongPosition) {
                        //Start playing the current song which is selected.
                        onSongSelected(audioArrayList[selectedSongPosition], selectedSongPosition)
                    }
                }
            }
        }
    }

    private fun updateSong(audio:Audio){
        // The DAO update runs on the io scheduler; the result is not used.
        Observable.fromCallable {
            consumerEducationApplication.databaseInstance?.audioDao()?.update(audio)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    // When the finger lifts, the seek bar's percentage is converted to milliseconds and the player
    // seeks there. Returning false lets the SeekBar still process the touch itself.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.let {
            if (event.action == MotionEvent.ACTION_UP) {

                // A touch is ignored when nothing is playing and the position is not past 0,
                // meaning playback has not started.
                if (!isPlaying && musicService?.posn!! <= 0) {
                    return false
                }

                val tmpSeekBar = v as SeekBar
                Log.e(TAG, "Current Progress :" + tmpSeekBar.progress * 100)
                Log.e(TAG, "Duration :" + musicService?.dur!!)
                // The duration is divided by 100 before multiplying, so for 180050 ms at progress
                // 25 the result is 1800 * 25 = 45000.
                musicService!!.seek((musicService?.dur!! / 100) * tmpSeekBar.progress)
                // The start label is refreshed at once instead of waiting for the next updater
                // tick.
                findViewById<TextView>(R.id.tvStartDuration).text = Utils.formatTime(musicService?.posn!!)
            }
        }

        return false
    }
}
