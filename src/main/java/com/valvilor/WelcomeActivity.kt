/*
 * Entry screen that fills the audio table on creation and opens the synopsis screen from its
 * button. getAllMusicFiles reads the stored Audio rows on an io thread. It builds rows for
 * resource titles not yet stored, or for every title if the read fails. insertAllAudioInfo then
 * writes those rows on an io thread. Titles at positions up to Constants.FREE_SONG_COUNT get 1 as
 * Audio's second constructor argument; later titles get 0.
 */
package com.valvilor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.valvilor.model.Audio
import com.valvilor.utils.Constants
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Arrays

class WelcomeActivity : BasicActivity() {

    private val TAG = WelcomeActivity::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // The query is asynchronous, so the layout shows and the button works while the query is
        // still running.
        getAllMusicFiles()

        val beginButton = findViewById<Button>(R.id.btBeginListening)
        beginButton.setOnClickListener(View.OnClickListener {
            val intentMainActivity = Intent(this, AudioMovieSynopsisActivity::class.java)
            startActivity(intentMainActivity)
        })
    }


    private fun getAllMusicFiles() {
        try {
            // An empty title array means there is nothing to add, so no query runs.
            if (audioTitleArray.isNotEmpty()) {

                val songTitleList = ArrayList<String>()
                songTitleList.addAll(Arrays.asList(*audioTitleArray))

                val dbAudioListNames = ArrayList<String>()
                val audioInfoToInsert = ArrayList<Audio>()

                val audioDatabase = consumerEducationApplication.databaseInstance
                // Each ?. link ends the chain quietly if the database or the DAO query is null,
                // and then no dialog appears. doOnSubscribe comes after observeOn, so the progress
                // dialog is shown on the calling main thread, and both callbacks hide it.
                audioDatabase?.audioDao()?.all
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.doOnSubscribe{ showProgressDialog() }
                        ?.subscribe(object : SingleObserver<List<Audio>> {
                            override fun onSubscribe(d: Disposable?) {}

                            override fun onSuccess(audioList: List<Audio>?) {
                                hideProgressDialog()
                                if (audioList != null) {
                                    audioList.forEach {
                                        dbAudioListNames.add(it.name)
                                    }

                                    // Titles are matched by exact string against Audio.name. For
                                    // example, with five titles of which the first three are
                                    // stored, indices 3 and 4 are built.
                                    val indicesToAdd =
                                            songTitleList.indices.filter { index -> !dbAudioListNames.contains(songTitleList[index]) }
                                    indicesToAdd.forEach { index ->
                                        if (index + 1 > Constants.FREE_SONG_COUNT) {
                                            audioInfoToInsert.add(Audio(
                                                    songTitleList[index],
                                                    0,
                                                    0,
                                                    descriptionArray[index],
                                                    audioFilePathArray[index]))
                                        } else {
                                            audioInfoToInsert.add(Audio(
                                                    songTitleList[index],
                                                    1,
                                                    0,
                                                    descriptionArray[index],
                                                    audioFilePathArray[index]))
                                        }
                                    }

                                    insertAllAudioInfo(audioInfoToInsert)
                                }
                            }

                            // A failed read is treated as an empty table. Every title is rebuilt,
                            // and the descriptions are left empty instead of taken from
                            // descriptionArray.
                            override fun onError(e: Throwable?) {
                                hideProgressDialog()
                                (songTitleList.indices).forEach {
                                    if (it + 1 > Constants.FREE_SONG_COUNT) {
                                        audioInfoToInsert.add(Audio(
                                                songTitleList[it],
                                                0,
                                                0,
                                                "",
                                                audioFilePathArray[it]))
                                    } else {
                                        audioInfoToInsert.add(Audio(
                                                songTitleList[it],
                                                1,
                                                0,
                                                "",
                                                audioFilePathArray[it]))

                                    }
                                }

                                insertAllAudioInfo(audioInfoToInsert)
                            }
                        })
            }
        } catch (e: IOException) {
        }
    }

    /**
     * An empty list does nothing. Otherwise fromCallable runs insertAll on an io thread, and
     * subscribe() is given no callbacks, so the caller gets no completion signal.
     */
    private fun insertAllAudioInfo(songsToInsert: List<Audio>) {
        if (!songsToInsert.isEmpty()) {
            Observable.fromCallable {
                consumerEducationApplication.databaseInstance?.audioDao()?.insertAll(songsToInsert)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()

        }
    }
}
