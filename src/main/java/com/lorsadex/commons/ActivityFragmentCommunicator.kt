/*
 * Process-wide relay: postAction pushes a string into a PublishSubject, which delivers it only to
 * current observers and replays nothing.
 */
package com.lorsadex.commons

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object ActivityFragmentCommunicator{
    private val dialogActionSubject = PublishSubject.create<String>()

    val dialogActionCommunicationObservable: Observable<String>
        get() = dialogActionSubject

    fun postAction(action: String){
        dialogActionSubject.onNext(action)
    }
}
