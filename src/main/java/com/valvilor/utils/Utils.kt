package com.valvilor.utils

import java.util.Locale

object Utils {
    /**
     * Milliseconds as minutes and seconds, in the form of R.string.initial_time ("00:00").
     */
    fun formatTime(ms: Int): String {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60)
    }
}
