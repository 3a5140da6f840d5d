/*
 * Shared values read elsewhere: a free song count, a product name and an audio base URL.
 */
package com.valvilor.utils

object Constants {
    val FREE_SONG_COUNT = 7
    val PRODUCT_NAME = "advanced_audio_play"

    val AUDIO_BASE_URL = "https://s3.us-east-2.amazonaws.com/sample-media-store/"


}
