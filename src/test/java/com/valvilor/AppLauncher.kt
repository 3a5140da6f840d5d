package com.valvilor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host, Robolectric, as Android does: the activity that the manifest's
 * launcher intent resolves to, then each screen that a tap on btBeginListening opens. Each screen
 * is drawn by Robolectric's native graphics and saved as a PNG under target/.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : AppTest() {

    @Test
    fun launch() {
        serveTracks(180_000)
        val welcome = startLauncher()
        waitFor { rows().size == 9 }
        save(welcome, "welcome")
        val synopsis = start(AudioMovieSynopsisActivity::class.java, tapBeginListening(welcome))
        save(synopsis, "synopsis")
        val main = start(MainActivity::class.java, tapBeginListening(synopsis))
        waitFor { service.isPlaying }
        save(main, "songs")
    }

    private fun tapBeginListening(screen: Activity) =
            screen.findViewById<Button>(R.id.btBeginListening).performClick().let { shadowOf(screen).nextStartedActivity }

    private fun save(screen: Activity, name: String) {
        idle()
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target", "$name.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(file)
    }
}
