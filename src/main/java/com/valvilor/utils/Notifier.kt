/*
 * Acts as a process-wide event bus for player state. Each event kind has a private PublishSubject,
 * a set method that pushes a value into it, and a get method that returns the same subject typed
 * as an Observable. A PublishSubject replays nothing, so a listener sees only values emitted after
 * it subscribes and must subscribe before the matching set call. The error and buffering events
 * always carry 0 and only signal that something happened.
 */
package com.valvilor.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object Notifier {
    private val nextSongSubject = PublishSubject.create<Int>()

    fun setNextSongObservable(songNumber : Int) {
        nextSongSubject.onNext(songNumber)
    }

    fun getNextSongObservable(): Observable<Int> {
        return nextSongSubject
    }

    private val pausePlayerSubject = PublishSubject.create<Int>()

    fun setPausePlayerObservable(songNumber : Int) {
        pausePlayerSubject.onNext(songNumber)
    }

    fun getPausePlayerObservable(): Observable<Int> {
        return pausePlayerSubject
    }

    private val secondaryProgressSubject = PublishSubject.create<Int>()

    /**
     * The percent is forwarded as given, with no range check.
     */
    fun setSecondaryProgressObservable(percent : Int) {
        secondaryProgressSubject.onNext(percent)
    }

    fun getSecondaryProgressObservable(): Observable<Int> {
        return secondaryProgressSubject
    }


    private val primaryProgressSubject = PublishSubject.create<Int>()

    fun setPrimaryProgressObservable(progress : Int) {
        primaryProgressSubject.onNext(progress)
    }

    fun getPrimaryProgressObservable(): Observable<Int> {
        return primaryProgressSubject
    }

    private val musicPlayerErrorSubject = PublishSubject.create<Int>()

    /**
     * The 0 is a fixed placeholder, so subscribers should react to the emission itself, not its
     * value.
     */
    fun setMusicPlayerErrorObservable() {
        musicPlayerErrorSubject.onNext(0)
    }

    fun getMusicPlayerErrorObservable(): Observable<Int> {
        return musicPlayerErrorSubject
    }

    private val startBufferingSubject = PublishSubject.create<Int>()

    fun setStartBufferingObservable() {
        startBufferingSubject.onNext(0)
    }

    fun getStartBufferingObservable(): Observable<Int> {
        return startBufferingSubject
    }

    private val endBufferingSubject = PublishSubject.create<Int>()

    fun setEndBufferingObservable() {
        endBufferingSubject.onNext(0)
    }

    fun getEndBufferingObservable(): Observable<Int> {
        return endBufferingSubject
    }
}
