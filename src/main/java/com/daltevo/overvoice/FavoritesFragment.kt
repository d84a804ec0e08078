/*
 * Shows the user's favorite sounds grouped by hero and lets several be picked in a contextual
 * action mode to share them. onCreateView reads the parcelled HeroesModel from the arguments, and
 * dataSetup matches the database favorites against it. rvAdapterUpdate then builds a new adapter
 * from that result, in normal or selection mode. Selection lives in selectedSounds, which the
 * adapter reads through selectedSoundList, while allSounds holds every listed sound so select-all
 * can compare against it. rv, data and fab are assigned only when arguments exist, so every later
 * call to rvAdapterUpdate depends on that.
 */
package com.daltevo.overvoice

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import java.util.LinkedHashMap

class FavoritesFragment : Fragment(), AudioInterface, ShareFileInterface, FavoriteRecyclerAdapter.FavoriteItem {

    /**
     * These override the properties required by the implemented interfaces; ctx is assigned in
     * onCreateView.
     */
    override var mp: MediaPlayer? = null
    override var ctx: Context? = null
    override var audioId: Int? = null
    override var currentPlayingBG: ConstraintLayout? = null

    private var coordinatorLayout: CoordinatorLayout? = null
    private var tvEmptyMessage: TextView? = null
    private lateinit var rv: RecyclerView
    private lateinit var data: HeroesModel
    private lateinit var fab: FloatingActionButton
    /**
     * selectedSoundList below refers to this same list instance, so the adapter sees every change
     * made here.
     */
    private val selectedSounds = ArrayList<Sound>()
    /**
     * Refilled by dataSetup on each adapter rebuild, in the same order as the rows.
     */
    private val allSounds = ArrayList<Sound>()
    private var actionMode: ActionMode? = null

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Entering the mode rebuilds the adapter in selection mode and hides the share button.
            mode.menuInflater.inflate(R.menu.download_menu, menu); rvAdapterUpdate(true); fab.hide(); return true
        }
        // Returning false reports that the menu was not changed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.menu_confirm_download -> { shareFiles(selectedSounds); true }
                R.id.menu_select -> {
                    // Toggles between all and none: with 3 of 5 selected it selects all 5, and
                    // with 5 of 5 it clears them.
                    if (selectedSounds.size != allSounds.size) { selectedSounds.clear(); selectedSounds.addAll(allSounds) }
                    else { selectedSounds.clear() }
                    setActionModeTitle(); setActionModeSelectIcon(); rvAdapterUpdate(true)
                    true
                }
                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Clearing actionMode lets startActionMode open a new one later; the adapter returns
            // to normal mode and the button reappears.
            selectedSounds.clear(); Utils.clearTempAudioFolder(ctx); actionMode = null; rvAdapterUpdate(false); fab.show()
        }
    }

    /**
     * A long press opens the mode if needed, then toggles the pressed sound.
     */
    override fun onLongClick(sound: Sound) { startActionMode(); onCheckBoxTick(sound) }

    override fun onCheckBoxTick(sound: Sound) {
        // Membership uses Sound equality, so a second tick removes the same sound.
        if (sound in selectedSounds) selectedSounds.remove(sound) else selectedSounds.add(sound)
        setActionModeTitle(); setActionModeSelectIcon()
    }

    override val selectedSoundList = selectedSounds

    private fun startActionMode() {
        // The null check stops a second mode from starting; if activity is null, actionMode stays
        // null.
        if (actionMode == null) { actionMode = activity?.startActionMode(actionModeCallback); setActionModeTitle() }
    }

    /**
     * Three icon states: none, all or some selected. When the list is empty, the empty check comes
     * first and shows the blank box.
     */
    private fun setActionModeSelectIcon() = when {
        selectedSounds.size == 0 -> actionMode?.menu?.findItem(R.id.menu_select)?.setIcon(R.drawable.baseline_check_box_outline_blank_white_24)
        selectedSounds.size == allSounds.size -> actionMode?.menu?.findItem(R.id.menu_select)?.setIcon(R.drawable.baseline_check_box_white_24)
        else -> actionMode?.menu?.findItem(R.id.menu_select)?.setIcon(R.drawable.baseline_indeterminate_check_box_white_24)
    }

    /**
     * Only a count of exactly one uses the singular string, so zero shows "0" followed by the
     * plural string.
     */
    private fun setActionModeTitle() = if (selectedSounds.size != 1) actionMode?.title = "${selectedSounds.size} ${getString(R.string.action_mode_title_plural)}"
        else actionMode?.title = getString(R.string.action_mode_title_singular)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_favorites, container, false)
        tvEmptyMessage = view.findViewById(R.id.tv_favorite_message)
        coordinatorLayout = view.findViewById(R.id.coordinator)
        ctx = context
        arguments?.let {
            // The !! throws if the arguments lack this parcelable.
            data = it.getParcelable(getString(R.string.fav_sounds_data))!!
            rv = view.findViewById(R.id.rv_favorites_list)
            rv.layoutManager = LinearLayoutManager(context)
            rvAdapterUpdate(false)
            fab = view.findViewById(R.id.fab_share)
            fab.setOnClickListener { startActionMode() }
        }
        return view
    }

    /**
     * isSelectMode switches the adapter into selection mode. The whole list is rebuilt from the
     * database on every call.
     */
    private fun rvAdapterUpdate(isSelectMode: Boolean) {
        // The list is rebuilt from the database, so removals and undo inserts appear here.
        val list = dataSetup()
        rv.adapter = FavoriteRecyclerAdapter(list, context, this, this, isSelectMode)
        favoriteMessageVisibility(list.size)
    }

    /**
     * groups the stored favorite sounds by hero, sorted by hero name, as one-entry maps for the adapter
     */
    private fun dataSetup(): ArrayList<Map<Hero, Sound>> {
        val favs = DBHelper(context).getAllFavorites()
        val heroList = ArrayList<Hero>()

        // Favorites whose hero id is not in data are skipped. single throws unless the hero has
        // exactly one sound with that soundId.
        favs.forEach { fav ->
            data.heroes.firstOrNull { it.id == fav.heroId }?.let { hero ->
                val tempHero = Hero(hero.id, hero.name, hero.icon, ArrayList())
                if (!(heroList.any { it.id == tempHero.id })) heroList.add(tempHero)
                heroList.single { it.id == fav.heroId }.sounds.add(hero.sounds.single { it.soundId == fav.soundId })
            }
        }

        if (heroList.size > 1) heroList.sortBy { it.name }

        allSounds.clear()
        val finalDataset = ArrayList<Map<Hero, Sound>>()
        heroList.forEach { hero ->
            hero.sounds.forEach {
                // Each sound gets its own one-entry map, so a hero with 2 favorites produces 2
                // rows.
                val m: Map<Hero, Sound> = LinkedHashMap<Hero, Sound>().apply { put(hero, it) }
                finalDataset += m; allSounds += it
            }
        }
        return finalDataset
    }

    override fun showUndoAction(fav: FavoriteModel) {
        Snackbar.make(
            coordinatorLayout!!,
            getString(R.string.snack_favorite_removed),
            Snackbar.LENGTH_LONG
        ).setAction(
            getString(R.string.snack_undo)
        ) {
            // Undo re-inserts the removed favorite and rebuilds the list outside selection mode.
            DBHelper(context).insertFavorite(
                fav
            ); rvAdapterUpdate(false)
        }.show()
    }


    /**
     * Called with the row count; the empty message shows only when it is 0.
     */
    override fun favoriteMessageVisibility(favoritesCount: Int) = if (favoritesCount > 0) tvEmptyMessage?.visibility =
        View.GONE else tvEmptyMessage?.visibility = View.VISIBLE

    override fun onPause() {
        // Stops playback before the fragment pauses.
        stopAudio(); super.onPause()
    }

    override fun onResume() {
        // Finishing the mode on resume runs onDestroyActionMode, which clears any selection.
        actionMode?.finish(); super.onResume()
    }

    override fun onDestroy() {
        actionMode?.finish(); super.onDestroy()
    }
}
