/*
 * Robolectric tests of sharing sounds from a selection mode on a hero's sound list and on the
 * Favorites tab. Confirming copies each chosen raw sound into the app's external Downloads files
 * folder as "<title>.mp3". It then starts a chooser around an ACTION_SEND_MULTIPLE intent of
 * FileProvider content URIs for those copies, and closing the mode empties the folder. The Before
 * hook clears FileProvider's static cache by reflection, so each test's URIs resolve against that
 * test's folder.
 */
package com.daltevo.overvoice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionBarContextView
import androidx.core.content.FileProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Folder the copies are written to and then compared in.
     */
    private val folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
    /** FileProvider caches its roots for the JVM; each test has its own files folder. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // The idle lets the action mode apply its title and icon updates before the caller
        // asserts.
        idle()
    }

    private fun title(activity: Activity) = activity.findViewById<ActionBarContextView>(androidx.appcompat.R.id.action_context_bar).title.toString()

    /**
     * Resource id that the select-all menu icon was created from.
     */
    private fun selectIcon(activity: Activity) =
        shadowOf(activity.findViewById<ActionMenuItemView>(R.id.menu_select).itemData.icon).createdFromResId

    /** Confirms the selection and checks the chooser: one content URI a sound, each file holding the raw sound's bytes. */
    private fun confirmAndCheckChooser(activity: Activity, sounds: Map<String, String>) {
        click(activity, R.id.menu_confirm_download)
        // Robolectric records the started chooser intent instead of showing it.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("audio/mp3", send.type)
        // Without the read grant the receiving app could not open the content URIs.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // URIs follow the map's order, and titles are percent-encoded, so "Dawn breaks" becomes
        // downloads/Dawn%20breaks.mp3.
        assertEquals(sounds.keys.map { "content://com.daltevo.overvoice.fileprovider/downloads/${Uri.encode(it)}.mp3" }, uris.map { it.toString() })
        sounds.forEach { (title, raw) ->
            val id = app.resources.getIdentifier(raw, "raw", app.packageName)
            assertArrayEquals(app.resources.openRawResource(id).readBytes(), File(folder, "$title.mp3").readBytes())
        }
    }

    @Test
    fun soundsScreenSharesTheSelectedSoundsAndClosingEmptiesTheFolder() {
        val activity = openHero("Aurora").get()
        // A long click starts selection with that row checked; in this mode the checkbox shows and
        // the star turns INVISIBLE.
        rows(activity, R.id.rv_sound_list)[0].performLongClick()
        idle()
        assertEquals(View.VISIBLE, rows(activity, R.id.rv_sound_list)[0].findViewById<View>(R.id.cb_select).visibility)
        assertEquals(View.INVISIBLE, rows(activity, R.id.rv_sound_list)[0].findViewById<View>(R.id.iv_favorite_button).visibility)
        // Checking row 2 adds a second sound, so Aurora's rows 0 and 2 are shared.
        rows(activity, R.id.rv_sound_list)[2].findViewById<CheckBox>(R.id.cb_select).performClick()
        idle()
        confirmAndCheckChooser(activity, mapOf("Dawn breaks" to "aurora_dawn_breaks", "Sunny side up" to "aurora_sunny_side_up"))

        // Closing the mode must delete the copies and bring the star back.
        click(activity, androidx.appcompat.R.id.action_mode_close_button)
        assertEquals(0, folder.listFiles()!!.size)
        assertEquals(View.VISIBLE, rows(activity, R.id.rv_sound_list)[0].findViewById<View>(R.id.iv_favorite_button).visibility)
    }

    @Test
    fun titleAndSelectIconFollowTheSelectionAndNothingSelectedOpensNoChooser() {
        val activity = openHero("Brakk").get()
        // menu_download opens the selection mode with nothing checked.
        click(activity, R.id.menu_download)
        assertEquals("0 sounds selected", title(activity))
        rows(activity, R.id.rv_sound_list)[1].findViewById<CheckBox>(R.id.cb_select).performClick()
        idle()
        assertEquals("1 sound selected", title(activity))
        // One of four checked gives the indeterminate icon and the singular title; menu_select
        // then checks all four and, tapped again, clears them all.
        assertEquals(R.drawable.baseline_indeterminate_check_box_white_24, selectIcon(activity))
        click(activity, R.id.menu_select)
        assertEquals("4 sounds selected", title(activity))
        assertEquals(R.drawable.baseline_check_box_white_24, selectIcon(activity))
        assertTrue(rows(activity, R.id.rv_sound_list).all { it.findViewById<CheckBox>(R.id.cb_select).isChecked })
        click(activity, R.id.menu_select)
        assertEquals("0 sounds selected", title(activity))
        assertEquals(R.drawable.baseline_check_box_outline_blank_white_24, selectIcon(activity))
        // With nothing selected, confirming starts no activity at all.
        click(activity, R.id.menu_confirm_download)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun favoritesShareFromTheFabAndClosingBringsTheFabBack() {
        // Sounds 303 and 101 list by hero name, so the shared order is Aurora's "Dawn breaks" and
        // then Cinder's "Spooky sparks".
        listOf(303 to 3, 101 to 1).forEach { DBHelper(app).insertFavorite(FavoriteModel(null, it.first, it.second)) }
        val main = favoritesTab()
        // On the Favorites tab the fab starts selection and hides itself while the mode is open.
        click(main, R.id.fab_share)
        assertTrue(main.findViewById<FloatingActionButton>(R.id.fab_share).isOrWillBeHidden)
        click(main, R.id.menu_select)
        confirmAndCheckChooser(main, mapOf("Dawn breaks" to "aurora_dawn_breaks", "Spooky sparks" to "cinder_spooky_sparks"))

        // Closing the mode empties the folder and shows the fab again.
        click(main, androidx.appcompat.R.id.action_mode_close_button)
        assertEquals(0, folder.listFiles()!!.size)
        assertTrue(main.findViewById<FloatingActionButton>(R.id.fab_share).isOrWillBeShown)
    }
}
