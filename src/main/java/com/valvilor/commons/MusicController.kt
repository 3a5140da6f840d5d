/*
 * A MediaController for the given context, adding no behaviour.
 */
package com.valvilor.commons

import android.content.Context
import android.widget.MediaController

class MusicController(context: Context) : MediaController(context)
