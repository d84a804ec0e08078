/*
 * Robolectric tests of SoundActivity as opened by a hero tap from MainActivity. They check the
 * title and sort order, the playing-row highlight across taps and on completion, and that pausing
 * or pressing Up stops the sound. They also check the filter popup and a Parcel round trip of
 * HeroesModel. Tests that play sound call registerSounds first so that the shadow player knows
 * each sound's length.
 */
package com.daltevo.overvoice

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SoundActivityTest {
    private fun rows(activity: SoundActivity) = rows(activity, R.id.rv_sound_list)

    private fun titles(activity: SoundActivity) = rows(activity).map { it.findViewById<TextView>(R.id.tv_sound_title).text.toString() }

    /**
     * The row background is a ColorDrawable whose colour marks the playing row.
     */
    private fun colorOf(row: View) = (row.findViewById<View>(R.id.cl_sound).background as ColorDrawable).color

    /**
     * Opens the filter menu, picks the entry at position in the popup list, and idles so the list
     * is rebuilt.
     */
    private fun filter(activity: SoundActivity, position: Int) {
        shadowOf(activity).clickMenuItem(R.id.menu_filter)
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        list.performItemClick(null, position, 0)
        idle()
    }

    @Test
    fun heroTapOpensItsSoundsSortedByEventThenTitle() {
        val activity = openHero("Brakk").get()
        assertEquals("Brakk voice lines", activity.supportActionBar!!.title)
        // "Rock on" and "Stone and steel" share the Original event and sit in title order, between
        // the sounds of the other two events.
        assertEquals(listOf("Hold the line", "Rock on", "Stone and steel", "Snow day"), titles(activity))
    }

    @Test
    fun tapPlaysARowAnotherTapMovesTheHighlightAndCompletionClearsIt() {
        registerSounds()
        val activity = openHero("Aurora").get()
        val playing = ContextCompat.getColor(activity, R.color.colorSoundBGPlaying)
        val idleColor = ContextCompat.getColor(activity, R.color.colorSoundBG)
        rows(activity)[0].performClick()
        assertTrue(activity.mp!!.isPlaying)
        assertEquals(playing, colorOf(rows(activity)[0]))

        // A second tap moves the highlight: row 0 goes back to colorSoundBG and a new player is
        // playing.
        rows(activity)[1].performClick()
        assertEquals(listOf(idleColor, playing), rows(activity).take(2).map { colorOf(it) })
        val second = activity.mp!!
        assertTrue(second.isPlaying)

        // Advancing the looper past SOUND_MS (900 ms) plus 100 ms lets the player complete, and
        // completion must null mp and clear the highlight.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SOUND_MS + 100L))
        assertNull(activity.mp)
        assertEquals(idleColor, colorOf(rows(activity)[1]))
    }

    @Test
    fun upArrowAndLeavingStopTheSound() {
        registerSounds()
        val controller = openHero("Cinder")
        val activity = controller.get()
        rows(activity)[0].performClick()
        // Pausing alone must already stop the sound and drop mp.
        controller.pause()
        assertNull(activity.mp)
        controller.resume()
        rows(activity)[1].performClick()
        // Up must stop the sound and finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertNull(activity.mp)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun filterKeepsAnEventsSoundsShowsTheMessageWhenNoneAndAllBringsThemBack() {
        val activity = openHero("Brakk").get()
        val message = activity.findViewById<View>(R.id.tv_filter_message)
        filter(activity, 2) // Original
        // Compared as a set, so only membership is checked here.
        assertEquals(setOf("Rock on", "Stone and steel"), titles(activity).toSet())
        assertEquals(View.GONE, message.visibility)
        filter(activity, 9) // an event with no sound for Brakk
        assertEquals(emptyList<String>(), titles(activity))
        assertEquals(View.VISIBLE, message.visibility)
        filter(activity, 0) // All
        assertEquals(4, titles(activity).size)
        assertEquals(View.GONE, message.visibility)
    }

    @Test
    fun heroAndHeroesModelSurviveAParcelRoundTrip() {
        // The second sound has empty event strings, and hero B has no sounds, so empty fields and
        // lists must also survive.
        val heroes = HeroesModel(arrayListOf(
            Hero(1, "A", "hero_a", arrayListOf(Sound(11, "event_summer", "Summer", 3, "Hi", "a_hi"), Sound(12, "", "", 2, "Yo", "a_yo"))),
            Hero(2, "B", "hero_b", arrayListOf())))
        val parcel = android.os.Parcel.obtain()
        heroes.writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0)
        assertEquals(heroes, HeroesModel.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
