/*
 * Callback for a chosen track; the audio may be null.
 */
package com.valvilor.commons

import com.valvilor.model.Audio

interface SongSelectionListner {
    fun onSongSelected(audio: Audio?, position: Int)
}
