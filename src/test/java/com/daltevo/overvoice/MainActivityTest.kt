/*
 * Builds MainActivity once and checks its first screen against the raw heroes.json: hero names in
 * file order in a three-column grid, the "Heroes" title and a hidden download bar. It also checks
 * that starting empties the app's external Downloads files folder, using a file planted there
 * before the build.
 */
package com.daltevo.overvoice

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsEveryHeroOfHeroesJsonAndClearsTheTempFolder() {
        val app = RuntimeEnvironment.getApplication()
        // Planted before the activity exists, so only start-up can have deleted it.
        val leftOver = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "old.mp3").apply { writeText("x") }
        // Names come from the "heroes" array of the same raw file, so the expected list follows
        // the data rather than a fixed list.
        val json = JSONObject(app.resources.openRawResource(R.raw.heroes).reader().readText()).getJSONArray("heroes")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()

        // rows only returns views the RecyclerView has laid out, so this equality also requires
        // every hero to be on screen.
        assertEquals((0 until json.length()).map { json.getJSONObject(it).getString("hero_name") },
            rows(activity, R.id.rv_heroes_list).map { it.findViewById<TextView>(R.id.tv_hero_name).text.toString() })
        assertEquals(3, (activity.findViewById<RecyclerView>(R.id.rv_heroes_list).layoutManager as GridLayoutManager).spanCount)
        assertEquals("Heroes", activity.supportActionBar!!.customView.findViewById<TextView>(R.id.action_bar_title).text)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.download_bar).visibility)
        assertFalse(leftOver.exists())
    }
}
