/*
 * Robolectric tests of the language setting. The Settings tab opens a dialog listing English and
 * Português. OK either recreates MainActivity in the chosen language or, through a
 * SplitInstallManager, downloads that language while a bar shows each session state. Cancel
 * returns to the previous tab. In the one test that configures it,
 * ShadowSplitInstallManagerFactory replaces create to return a PlayStore around the library's
 * FakeSplitInstallManager. PlayStore records the started and cancelled session ids, and it lets
 * the test push states that the fake never reaches.
 */
package com.daltevo.overvoice

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.google.android.play.core.splitinstall.testing.FakeSplitInstallManager
import com.google.android.play.core.splitinstall.testing.FakeSplitInstallManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Stands in for the Play Store on the test side: the app's SplitInstallManagerFactory.create hands out the
 * library's FakeSplitInstallManager, wrapped so that a test can also send the states the fake never reaches.
 */
@Implements(SplitInstallManagerFactory::class)
class ShadowSplitInstallManagerFactory {
    /**
     * Every SplitInstallManager call goes straight to the fake except the four overridden here.
     */
    class PlayStore(private val fake: FakeSplitInstallManager) : SplitInstallManager by fake {
        /**
         * Maps each listener the app registers to the wrapper given to the fake, so unregistering
         * can hand the fake the same object.
         */
        private val listeners = mutableMapOf<SplitInstallStateUpdatedListener, SplitInstallStateUpdatedListener>()
        /**
         * Runs after the app's listener for each state, so a test records what the UI shows once
         * that state has been handled.
         */
        var afterUpdate: (SplitInstallSessionState) -> Unit = {}
        /**
         * Session id from the last successful startInstall; it stays 0 until one succeeds.
         */
        var started = 0
        /**
         * Session id last passed to cancelInstall, recorded when the call is made rather than when
         * the fake's task completes.
         */
        var cancelled = 0

        override fun registerListener(listener: SplitInstallStateUpdatedListener) {
            val reporting = SplitInstallStateUpdatedListener { listener.onStateUpdate(it); afterUpdate(it) }
            fake.registerListener(reporting.also { listeners[listener] = it })
        }

        /**
         * A listener that was never registered has no wrapper, and unregistering it does nothing.
         */
        override fun unregisterListener(listener: SplitInstallStateUpdatedListener) = listeners.remove(listener)?.let { fake.unregisterListener(it) } ?: Unit
        override fun startInstall(request: SplitInstallRequest): Task<Int> = fake.startInstall(request).addOnSuccessListener { started = it }
        override fun cancelInstall(sessionId: Int): Task<Void> = fake.cancelInstall(sessionId).also { cancelled = sessionId }
        /**
         * Builds a state for the started session with the given status, zero error code and byte
         * counts, and language "pt". Iterating over a copy keeps the loop intact if a listener
         * unregisters while the state is delivered.
         */
        fun send(status: Int) = listeners.values.toList().forEach { it.onStateUpdate(SplitInstallSessionState.create(started, status, 0, 0, 0, emptyList(), listOf("pt"))) }
    }

    companion object {
        /**
         * Must be assigned before MainActivity is built, since create returns it and a lateinit
         * read before assignment throws.
         */
        lateinit var store: PlayStore

        /**
         * JvmStatic gives the companion a real static create, which is what the shadowed static
         * factory method needs.
         */
        @JvmStatic
        @Implementation
        fun create(context: Context): SplitInstallManager = store
    }
}

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private fun nav(activity: MainActivity) = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)

    /**
     * The title lives in the action bar's custom view, not in its plain title.
     */
    private fun title(activity: MainActivity) = activity.supportActionBar!!.customView.findViewById<TextView>(R.id.action_bar_title).text.toString()

    private fun tabs(activity: MainActivity) = nav(activity).menu.let { menu -> (0 until menu.size()).map { menu.getItem(it).title.toString() } }

    /** Opens Settings and answers the dialog: the language at [choice], then OK or Cancel. */
    private fun chooseLanguage(activity: MainActivity, choice: Int, ok: Boolean = true): AlertDialog {
        nav(activity).selectedItemId = R.id.settings_option
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog lists exactly two languages, and its checked row mirrors currentLanguage:
        // "pt" gives 1, anything else 0.
        assertEquals(listOf("English", "Português"), (0 until 2).map { dialog.listView.adapter.getItem(it).toString() })
        assertEquals(if (activity.currentLanguage == "pt") 1 else 0, dialog.listView.checkedItemPosition)
        // A null view is enough for the list to select position choice.
        dialog.listView.performItemClick(null, choice, 0)
        dialog.getButton(if (ok) Dialog.BUTTON_POSITIVE else Dialog.BUTTON_NEGATIVE).performClick()
        idle()
        return dialog
    }

    @Test
    fun switchingToPortugueseAndBackRecreatesTheActivityInThatLanguage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Favorites is selected first, so the Heroes tab being selected afterwards shows that the
        // recreated activity starts over.
        nav(controller.get()).selectedItemId = R.id.favorites_option
        chooseLanguage(controller.get(), 1)
        idle()
        val portuguese = controller.get()
        assertEquals("Heróis", title(portuguese))
        assertEquals(listOf("Heróis", "Favoritos", "Configurações"), tabs(portuguese))
        assertEquals(R.id.heroes_option, nav(portuguese).selectedItemId)

        // A new MainActivity built after the old one is destroyed still opens in Portuguese, so
        // the choice is kept across starts.
        controller.pause().stop().destroy()
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("Heróis", title(restarted.get()))
        chooseLanguage(restarted.get(), 0)
        idle()
        assertEquals("Heroes", title(restarted.get()))
        assertEquals(listOf("Heroes", "Favorites", "Settings"), tabs(restarted.get()))
    }

    @Test
    @Config(shadows = [ShadowSplitInstallManagerFactory::class])
    fun downloadBarShowsTheSessionStatesCancelsAndReportsFailure() {
        val app = RuntimeEnvironment.getApplication()
        // setShouldNetworkError makes the fake's install fail, so the session is expected to go
        // from DOWNLOADING to FAILED.
        val fake = FakeSplitInstallManagerFactory.createNewInstance(app, File(app.filesDir, "splits").apply { mkdirs() })
        fake.setShouldNetworkError(true)
        val store = ShadowSplitInstallManagerFactory.PlayStore(fake)
        // Set before the activity is built, so the manager the activity gets from the factory is
        // this wrapper.
        ShadowSplitInstallManagerFactory.store = store
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = activity.findViewById<View>(R.id.download_bar)
        val text = bar.findViewById<TextView>(R.id.tv_progress_info)
        val seen = mutableListOf<String>()
        // Each record is the status constant, the bar's visibility constant and the bar text,
        // joined by spaces, as the UI holds them just after that state.
        store.afterUpdate = { seen += "${it.status()} ${bar.visibility} ${text.text}" }

        chooseLanguage(activity, 1)
        // The fake's states arrive asynchronously, so the loop alternates idle with 20 ms sleeps
        // for up to 200 rounds until a FAILED record appears.
        for (i in 0 until 200) {
            idle()
            if (seen.any { it.startsWith("${SplitInstallSessionStatus.FAILED} ") }) break
            Thread.sleep(20)
        }
        assertTrue(seen.toString(), seen.contains("${SplitInstallSessionStatus.DOWNLOADING} ${View.VISIBLE} Downloading language…"))
        // On FAILED the bar turns INVISIBLE but keeps its last text, a snackbar reports the
        // failure, and the language stays "en".
        assertEquals("${SplitInstallSessionStatus.FAILED} ${View.INVISIBLE} Downloading language…", seen.last())
        assertEquals("The language could not be installed",
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertEquals("en", activity.currentLanguage)

        // Bar text expected for each status that the test sends itself.
        val expected = mapOf(SplitInstallSessionStatus.DOWNLOADING to "Downloading language…",
            SplitInstallSessionStatus.DOWNLOADED to "Language downloaded", SplitInstallSessionStatus.INSTALLING to "Installing language…",
            SplitInstallSessionStatus.CANCELING to "Cancelling…")
        expected.forEach { (status, message) ->
            store.send(status)
            assertEquals(message, text.text.toString())
            assertEquals(View.VISIBLE, bar.visibility)
        }
        // The cancel icon must cancel the very session that startInstall returned, and that id is
        // non-zero.
        activity.findViewById<View>(R.id.iv_cancel_download).performClick()
        assertEquals(store.started, store.cancelled)
        assertTrue(store.started != 0)
        // CANCELED hides the bar again.
        store.send(SplitInstallSessionStatus.CANCELED)
        assertEquals(View.INVISIBLE, bar.visibility)
    }

    @Test
    fun cancellingTheDialogReselectsTheLastTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        nav(activity).selectedItemId = R.id.favorites_option
        idle()
        // Choosing Portuguese and then pressing Cancel must leave the Favorites tab, its fragment
        // and "en" unchanged.
        chooseLanguage(activity, 1, ok = false)
        assertEquals(R.id.favorites_option, nav(activity).selectedItemId)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_content) is FavoritesFragment)
        assertEquals("en", activity.currentLanguage)
    }
}
