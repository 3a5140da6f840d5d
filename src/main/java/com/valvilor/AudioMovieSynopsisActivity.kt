/*
 * Screen reached from the welcome screen. Its begin button starts MainActivity without calling
 * finish, so this screen stays on the back stack.
 */
package com.valvilor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

class AudioMovieSynopsisActivity : BasicActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_movie_synopsis)

        val beginButton = findViewById<Button>(R.id.btBeginListening)
        beginButton.setOnClickListener(View.OnClickListener {
            val intentMainActivity = Intent(this, MainActivity::class.java)
            startActivity(intentMainActivity)
        })
    }
}
