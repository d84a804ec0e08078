/*
 * Shows a hero's sounds in a list, lets the user filter them by event and multi-select them for
 * sharing, and shows a banner ad. onCreate sorts the hero's sounds into allSounds, and hero.sounds
 * becomes the list the adapter displays; filters rewrite hero.sounds in place and then notify the
 * adapter. A long click or the download menu item opens an action mode whose callback rebuilds the
 * adapter in select mode. Ticks collect in selectedSounds, and the action mode's title and select
 * icon follow its size. Ending the action mode clears the selection, calls
 * Utils.clearTempAudioFolder and rebuilds the adapter in normal mode.
 */
package com.daltevo.overvoice

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class SoundActivity : BaseActivity(), AudioInterface, ShareFileInterface,
    SoundRecyclerAdapter.ItemSelection {
    private lateinit var mAdView: AdView
    private var hero: Hero? = null
    private val selectedSounds = arrayListOf<Sound>()
    override var mp: MediaPlayer? = null
    override var audioId: Int? = null
    override var currentPlayingBG: ConstraintLayout? = null
    override var ctx: Context? = this
    /**
     * Full sorted list, filled once in onCreate; filters and select-all copy from it but never
     * change it.
     */
    private val allSounds = arrayListOf<Sound>()
    /**
     * Starts the action mode first if needed, so the long-pressed sound becomes its first selected
     * item.
     */
    override fun onLongClick(sound: Sound) {
        startActionMode()
        onCheckBoxTick(sound)
    }

    override fun onCheckBoxTick(sound: Sound) {
        // Toggles the sound: a second tick on an equal Sound removes it.
        if (selectedSounds.contains(sound)) selectedSounds.remove(sound) else selectedSounds.add(
            sound
        )
        setActionModeTitle()
        setActionModeSelectIcon()
    }

    /**
     * Holds the same list instance as selectedSounds, so the adapter sees every change without a
     * copy.
     */
    override val selectedSoundList = selectedSounds

    private fun startActionMode() {
        // Guards against opening a second action mode while one is active.
        if (actionMode == null) {
            actionMode = startActionMode(actionModeCallback)
            setActionModeTitle()
        }
    }

    /**
     * Null whenever no action mode is shown; onDestroyActionMode resets it so a later long click
     * can open a new one.
     */
    private var actionMode: ActionMode? = null

    private fun setActionModeSelectIcon() {
        val iconId: Int =
            when {
                // Compares against allSounds, not the filtered list: 0 selected gives a blank box,
                // 5 of 5 gives a checked box, 2 of 5 gives an indeterminate box.
                selectedSounds.size == 0 -> R.drawable.baseline_check_box_outline_blank_white_24
                selectedSounds.size == allSounds.size -> R.drawable.baseline_check_box_white_24
                else -> R.drawable.baseline_indeterminate_check_box_white_24
            }
        val selectIcon = actionMode?.menu?.findItem(R.id.menu_select)
        selectIcon?.setIcon(iconId)
    }

    private fun setActionModeTitle() {
        // Exactly one selection uses the singular string alone; any other count, 0 included, shows
        // the count before the plural string, for example "3 " followed by it.
        if (selectedSounds.size != 1) "${selectedSounds.size} ${getString(R.string.action_mode_title_plural)}".also {
            actionMode?.title = it
        } else {
            actionMode?.title = getString(R.string.action_mode_title_singular)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_heroes_sound)
        hero = intent.getParcelableExtra(getString(R.string.single_hero_data))
        // Throws if the intent has no hero extra. allSounds, and hero.sounds that the adapter lists,
        // are sorted by eventId and then title, so the filters keep that order.
        allSounds.addAll(hero!!.sounds.sortedWith(compareBy({ it.eventId }, { it.title })))
        // Replaces the hero's unsorted list with the sorted copy, so the adapter starts with all
        // sounds in sorted order.
        hero?.sounds?.clear()
        hero?.sounds?.addAll(allSounds)
        findViewById<RecyclerView>(R.id.rv_sound_list).layoutManager = LinearLayoutManager(this)
        rvAdapterUpdate(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "${hero?.name}${getString(R.string.sound_app_bar_title)}"

        MobileAds.initialize(this)
        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest =
            AdRequest.Builder().build()
        mAdView.loadAd(adRequest)


    }

    /**
     * Swaps in a new adapter instead of notifying the old one, so the current hero.sounds is
     * redrawn with the given select mode.
     */
    private fun rvAdapterUpdate(isSelectMode: Boolean) {
        findViewById<RecyclerView>(R.id.rv_sound_list).adapter =
            SoundRecyclerAdapter(
                hero,
                this,
                this,
                isSelectMode,
                this
            )
    }

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.download_menu, menu)
            rvAdapterUpdate(true)
            return true
        }

        // Returning false reports that the menu was not changed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_select -> {
                    // Toggles between all and none: with 3 of 5 selected it selects all 5, and
                    // with 5 of 5 it clears them. The adapter is then rebuilt so every checkbox
                    // redraws.
                    if (selectedSounds.size != allSounds.size) {
                        selectedSounds.clear()
                        selectedSounds.addAll(allSounds)
                    } else {
                        selectedSounds.clear()
                    }
                    setActionModeTitle()
                    setActionModeSelectIcon()
                    rvAdapterUpdate(true)
                }
                R.id.menu_confirm_download -> shareFiles(selectedSounds)
                else -> return false
            }
            return true
        }

        // Also runs when onResume calls finish(), so returning to the screen drops any selection.
        override fun onDestroyActionMode(mode: ActionMode) {
            selectedSounds.clear()
            Utils.clearTempAudioFolder(ctx)
            actionMode = null
            rvAdapterUpdate(false)
        }

    }

    /**
     * Keeps allSounds order and writes into hero.sounds in place, because the adapter reads that
     * list through hero.
     */
    private fun filterDataByEvent(eventId: Int) {
        val newSoundList = arrayListOf<Sound>()
        for (sound in allSounds) {
            if (sound.eventId == eventId) newSoundList.add(sound)
        }
        hero?.sounds?.clear()
        hero?.sounds?.addAll(newSoundList)
        findViewById<RecyclerView>(R.id.rv_sound_list).adapter?.notifyDataSetChanged()
        // An empty result shows the filter message instead of a blank list.
        if (hero!!.sounds.isEmpty()) {
            findViewById<TextView>(R.id.tv_filter_message).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_filter_message).visibility = View.GONE
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sounds_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                stopAudio()
                finish()
            }
            R.id.menu_download -> startActionMode()
            R.id.menu_filter -> {

                // Anchors the popup to the toolbar view that has the filter item's id.
                val menu = PopupMenu(this, findViewById(item.itemId))
                menu.inflate(R.menu.filter_menu)
                menu.setOnMenuItemClickListener {
                    when (it?.itemId) {
                        R.id.all_filter -> {
                            hero?.sounds?.clear()
                            hero?.sounds?.addAll(allSounds)
                            findViewById<RecyclerView>(R.id.rv_sound_list).adapter?.notifyDataSetChanged()
                            findViewById<TextView>(R.id.tv_filter_message).visibility = View.GONE
                        }
                        // Each filter item passes a fixed event id that is matched against
                        // Sound.eventId.
                        R.id.ultimate_filter -> filterDataByEvent(1)
                        R.id.original_filter -> filterDataByEvent(2)
                        R.id.summer_filter -> filterDataByEvent(3)
                        R.id.halloween_filter -> filterDataByEvent(4)
                        R.id.winter_filter -> filterDataByEvent(5)
                        R.id.lunar_filter -> filterDataByEvent(6)
                        R.id.archives_filter -> filterDataByEvent(7)
                        R.id.anniversary_filter -> filterDataByEvent(8)
                        R.id.blizzard_filter -> filterDataByEvent(9)
                    }
                    false
                }
                menu.show()

            }
        }

        // Every branch falls through to the superclass, whatever item was handled.
        return super.onOptionsItemSelected(item)
    }
    override fun onPause() {
        // Stops playback so sound does not continue after the screen leaves the foreground.
        stopAudio()
        mAdView.pause()
        super.onPause()
    }

    override fun onResume() {
        // Finishing an open action mode triggers onDestroyActionMode, which clears the selection
        // and rebuilds the adapter.
        actionMode?.finish()
        super.onResume()
        mAdView.resume()
    }

    override fun onDestroy() {
        // Destroys the ad view before the activity itself is torn down.
        mAdView.destroy()
        super.onDestroy()
    }
}
