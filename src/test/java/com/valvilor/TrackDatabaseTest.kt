/*
 * Checks how WelcomeActivity fills the Audio table from audio_title_array, audio_desc_array and
 * audio_file_path_array, and how MainActivity lists the stored rows. Expected rows are built from
 * the same arrays, with the first seven tracks free and none purchased. Database work runs on the
 * io scheduler, as in AppTest.rows.
 */
package com.valvilor

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.valvilor.model.Audio
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackDatabaseTest : AppTest() {
    private val titles get() = app.resources.getStringArray(R.array.audio_title_array)
    private val descriptions get() = app.resources.getStringArray(R.array.audio_desc_array)
    private val paths get() = app.resources.getStringArray(R.array.audio_file_path_array)

    @Test
    fun welcomeSeedsEveryTrackIntoTheAppDatabase() {
        seed()
        assertTrue(app.getDatabasePath("ConsumerEducation.db").exists())
        val expected = titles.indices.map { Audio(titles[it], if (it < 7) 1 else 0, 0, descriptions[it], paths[it]) }
        // Sorted by title index because the DAO query has no ORDER BY.
        assertEquals(expected, rows().sortedBy { titles.indexOf(it.name) })
    }

    @Test
    fun storedTracksStayAndOnlyMissingOnesAreAdded() {
        // A row under the first title with different flags and text, which seeding must leave
        // untouched.
        val kept = Audio(titles[0], 0, 1, "Kept", "kept.mp3")
        Completable.fromAction { app.databaseInstance!!.audioDao().insertAll(listOf(kept)) }
                .subscribeOn(Schedulers.io()).blockingAwait()
        seed()
        val stored = rows()
        assertEquals(kept, stored.single { it.name == titles[0] })
        // Track 8 was missing, so it is added with the seeded values.
        assertEquals(Audio(titles[8], 0, 0, descriptions[8], paths[8]), stored.single { it.name == titles[8] })
    }

    @Test
    fun failedQueryInsertsEveryTrackWithAnEmptyDescription() {
        // A row whose description is NULL cannot be read as an Audio, so the query fails.
        app.databaseInstance!!.openHelper.writableDatabase.run {
            // The table is rebuilt with raw SQL so that decription may hold NULL.
            execSQL("DROP TABLE Audio")
            execSQL("CREATE TABLE Audio (name TEXT NOT NULL PRIMARY KEY, free INTEGER NOT NULL, " +
                    "purchased INTEGER NOT NULL, decription TEXT, filePath TEXT NOT NULL)")
            execSQL("INSERT INTO Audio VALUES ('Old', 1, 0, NULL, 'old.mp3')")
        }
        start(WelcomeActivity::class.java)
        val db = app.databaseInstance!!.openHelper.readableDatabase
        // Ten rows means the old one plus all nine tracks. They are counted with a raw cursor
        // because the NULL row stops the DAO from reading the table.
        waitFor { db.query("SELECT * FROM Audio").use { it.count } == 10 }
        db.query("SELECT free, decription, filePath FROM Audio WHERE name = ?", arrayOf(titles[7])).use {
            it.moveToFirst()
            // Track 7 is locked (free 0) and stored with an empty description and its path.
            assertEquals(listOf("0", "", paths[7]), (0..2).map { column -> it.getString(column) })
        }
    }

    @Test
    fun songListShowsTheStoredTracksAndTheFirstDescription() {
        val main = startMain()
        val list = main.findViewById<RecyclerView>(R.id.rvSongs)
        assertEquals(9, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2", row.findViewById<TextView>(R.id.tvSongFirstCharacter).text.toString())
        assertEquals(titles[1], row.findViewById<TextView>(R.id.tvSong).text.toString())
        // While the first track plays, the info text shows its description.
        assertEquals(descriptions[0], main.findViewById<TextView>(R.id.tvSongInfo).text.toString())
    }
}
