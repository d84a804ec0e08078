/*
 * Binds a list of favorites, each a map from hero to sound, into rows showing the sound title, an
 * optional event label and icon, and the hero icon. Tapping a row plays its sound through the
 * audio listener, which also tracks the playing row's background. In normal mode the star deletes
 * the favorite from the database and the list and offers undo. In action mode a checkbox replaces
 * the star and reports ticks to the favorite listener, whose selection list decides each checkbox
 * state.
 */
package com.daltevo.overvoice

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * isActionModeOn is fixed per adapter, so changing mode needs a new adapter; data is changed in
 * place when a star is tapped.
 */
class FavoriteRecyclerAdapter(private val data: ArrayList<Map<Hero, Sound>>, private val context: Context?, private val audioListener: AudioInterface, private val favListener: FavoriteItem, private val isActionModeOn: Boolean):
    RecyclerView.Adapter<FavoriteRecyclerAdapter.ViewHolder>() {
    /**
     * Row views are looked up once per inflated item and reused when the holder is recycled.
     */
    class ViewHolder(v: View): RecyclerView.ViewHolder(v){
        val soundTitle: TextView = v.findViewById(R.id.tv_sound_title)
        val eventName: TextView = v.findViewById(R.id.tv_event_name)
        val eventIcon: ImageView = v.findViewById(R.id.iv_event_icon)
        val heroIcon: ImageView = v.findViewById(R.id.iv_hero_icon)
        val favoriteButton: ImageView = v.findViewById(R.id.iv_favorite_button)
        val soundItem: ConstraintLayout = v.findViewById(R.id.cl_sound)
        val checkBox: CheckBox = v.findViewById(R.id.cb_select)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.hero_sound_item, parent, false)
        return ViewHolder(itemLayoutView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The host implements this: selectedSoundList drives checkbox state on bind, and the methods
     * receive the remaining count, the undo data, ticks and long presses.
     */
    interface FavoriteItem{
        val selectedSoundList: ArrayList<Sound>
        fun favoriteMessageVisibility(favoritesCount: Int)
        fun showUndoAction(fav: FavoriteModel)
        fun onCheckBoxTick(sound: Sound)
        fun onLongClick(sound: Sound)
    }

    override fun onBindViewHolder(holder: ViewHolder, postion: Int) {
        // Without a context no resources can be resolved, so the row stays as inflated.
        if(context == null) return
        val item = data[postion].entries
        // Each map should hold one entry; with more entries, later ones overwrite the same views.
        item.forEach {
            val hero: Hero = it.key
            val sound: Sound = it.value
            holder.soundTitle.text = sound.title
            // The star's tint and icon are reset on every bind because holders are recycled.
            val color = ContextCompat.getColor(context, R.color.colorAccent)
            ImageViewCompat.setImageTintList(holder.favoriteButton, ColorStateList.valueOf(color))
            holder.favoriteButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_star_white_24))

            // An empty event name hides the label, and GONE also frees its space.
            if(sound.eventName != ""){
                holder.eventName.text = sound.eventName
                holder.eventName.visibility = View.VISIBLE
            } else holder.eventName.visibility = View.GONE
            if(sound.eventIcon != ""){
                holder.eventIcon.setImageDrawable(ContextCompat.getDrawable(context, context.resources.getIdentifier(sound.eventIcon, "drawable", context.packageName)))
                holder.eventIcon.visibility = View.VISIBLE
            } else {
                // Cleared so that a recycled holder shows no stale icon.
                holder.eventIcon.setImageDrawable(null)
                holder.eventIcon.visibility = View.GONE
            }
            // hero.icon names a drawable resource that is looked up in this app's package.
            holder.heroIcon.setImageDrawable(ContextCompat.getDrawable(context, context.resources.getIdentifier(hero.icon, "drawable", context.packageName)))

            if(isActionModeOn) {
                // selection mode for removing favorites
                holder.checkBox.visibility = View.VISIBLE
                holder.favoriteButton.visibility = View.INVISIBLE
                holder.checkBox.setOnClickListener{
                    favListener.onCheckBoxTick(sound)
                }
                // The checked state comes from the host's selection list, so recycled rows show
                // the right state.
                holder.checkBox.isChecked = favListener.selectedSoundList.contains(sound)
            } else { // normal mode
                holder.itemView.setOnLongClickListener {
                    favListener.onLongClick(sound)
                    true
                }
                holder.favoriteButton.setOnClickListener {
                    // Removes all favorites for this sound, drops the row, reports the new count,
                    // then offers undo with a null favId so reinsertion gets a fresh key. A tap while
                    // the row is being removed finds no position and does nothing.
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    val db = DBHelper(context)
                    db.deleteFavoriteBySoundId(sound.soundId)
                    db.close()
                    // Removing by adapter position keeps data and the shown rows aligned before
                    // notifyItemRemoved.
                    data.removeAt(position)
                    notifyItemRemoved(position)
                    favListener.favoriteMessageVisibility(data.size)
                    favListener.showUndoAction(FavoriteModel(null, sound.soundId, hero.id))
                }
            }

            // The playing row's holder becomes audioListener's current background, which is painted
            // as playing.
            if(audioListener.audioId == null || audioListener.audioId != sound.soundId) {
                // Other rows are painted idle directly, not through setSoundBGColor, so the
                // listener's current background is left untouched.
                holder.soundItem.background = ColorDrawable(ContextCompat.getColor(context, R.color.colorSoundBG))
            } else {audioListener.currentPlayingBG = holder.soundItem; audioListener.setSoundBGColor(R.color.colorSoundBGPlaying)}

            // The old current background is painted idle before this row becomes current;
            // playAudio then paints this row as playing.
            holder.itemView.setOnClickListener {
                audioListener.audioId = sound.soundId
                audioListener.setSoundBGColor(R.color.colorSoundBG)
                audioListener.currentPlayingBG = holder.soundItem
                audioListener.playAudio(sound.soundPath)
            }
        }
    }
}
