/*
 * Fills each row of a list with one sound of a hero and handles taps on that row, in one of two
 * modes fixed when the adapter is built. In action mode a checkbox reports ticks to the host's
 * ItemSelection and shows whether the host's list holds that sound. In normal mode a star button
 * saves or removes the sound as a favorite through DBHelper, and a long press is passed to the
 * host. In both modes the audioListener holds the playing sound's id and its row background. A tap
 * stores the id, resets the old row's colour, records the new row and plays the file.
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

class SoundRecyclerAdapter(private val data: Hero?, private val context: Context?,
                           private val audioListener: AudioInterface, private val isActionModeOn: Boolean,
                           private val itemListener: ItemSelection) :
    RecyclerView.Adapter<SoundRecyclerAdapter.ViewHolder>() {

    /**
     * Created once per adapter and queried again on every bind in normal mode, so a row's star
     * always shows what the database holds at that moment.
     */
    private val dbHelper = DBHelper(context)

    /**
     * The host owns the selection list; the adapter only reads it to tick boxes and reports ticks
     * and long presses back.
     */
    interface ItemSelection {
        val selectedSoundList: ArrayList<Sound>
        fun onCheckBoxTick(sound: Sound)
        fun onLongClick(sound: Sound)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val soundTitle: TextView = v.findViewById(R.id.tv_sound_title)
        val eventName: TextView = v.findViewById(R.id.tv_event_name)
        val heroIcon: ImageView = v.findViewById(R.id.iv_hero_icon)
        val favoriteButton: ImageView = v.findViewById(R.id.iv_favorite_button)
        val soundItem: ConstraintLayout = v.findViewById(R.id.cl_sound)
        val checkBox: CheckBox = v.findViewById(R.id.cb_select)
    }

    // Gives the view of the individual items/cells of the RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.hero_sound_item, parent, false))
    }

    // Limit to size of hero sound list
    override fun getItemCount(): Int {
        // A null hero or a hero with a null sound list gives a count of 0, so no rows are bound.
        return data?.sounds?.size ?: 0
    }

    // Fill items in the RecyclerView with data
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // When either value is null the row is left as inflated, with no text and no listeners.
        if (context != null && data != null) {
            holder.soundTitle.text = data.sounds[position].title

            // CheckBox is visible if action mode is active
            if (isActionModeOn) {
                holder.checkBox.visibility = View.VISIBLE
                holder.favoriteButton.visibility = View.INVISIBLE

                holder.checkBox.setOnClickListener {
                    itemListener.onCheckBoxTick(data.sounds[position])
                }
                // The tick comes only from the host's list, so a tap changes the box on the next
                // bind only if the host has updated that list.
                holder.checkBox.isChecked =
                    itemListener.selectedSoundList.contains(data.sounds[position])
            } else {
                // CheckBox not visible in normal mode
                holder.checkBox.visibility = View.INVISIBLE
                holder.favoriteButton.visibility = View.VISIBLE

                // Check if sound is a favorite
                val favorite = dbHelper.getFavoriteBySoundId(data.sounds[position].soundId)
                // The click listener below keeps this lookup's result, and it does not refresh
                // until the row is bound again.
                if (favorite != null) {
                    ImageViewCompat.setImageTintList(holder.favoriteButton,
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)))
                    holder.favoriteButton.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.baseline_star_white_24))
                } else {
                    ImageViewCompat.setImageTintList(holder.favoriteButton,
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite)))
                    holder.favoriteButton.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.baseline_star_border_black_24))
                }

                // Favorite button click listener
                holder.favoriteButton.setOnClickListener {
                    // A saved favorite with an id is deleted; otherwise a new row is inserted with
                    // a null id, this sound's id and the hero's id.
                    if (favorite?.favId != null) {
                        dbHelper.deleteFavorite(favorite.favId)
                    } else {
                        dbHelper.insertFavorite(
                            FavoriteModel(null, data.sounds[position].soundId, data.id))
                    }
                    // Binding the row again looks the favorite up anew, so the star colour and the
                    // next click follow the change just written.
                    notifyItemChanged(position)
                }

                // Long-click listener for sound
                holder.itemView.setOnLongClickListener {
                    itemListener.onLongClick(data.sounds[position])

                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also play the sound.
                    true
                }
            }

            // If id of the playing audio == id of the current sound item, highlight it
            val audioId = audioListener.audioId
            // Rows are recycled, so a row that is not playing is reset to the plain colour in the
            // else branch; otherwise it could keep the highlight of an earlier sound.
            if (audioId != null && audioId == data.sounds[position].soundId) {
                audioListener.currentPlayingBG = holder.soundItem
                audioListener.setSoundBGColor(R.color.colorSoundBGPlaying)
            } else {
                val color = ContextCompat.getColor(context, R.color.colorSoundBG)
                holder.soundItem.background = ColorDrawable(color)
            }

            // Click listener for items/cells
            holder.itemView.setOnClickListener {
                // Put the sound id in audioListener
                audioListener.audioId = data.sounds[position].soundId

                // Reset currently playing item to its non-playing state
                audioListener.setSoundBGColor(R.color.colorSoundBG)

                // Set current item to highlighted background state
                audioListener.currentPlayingBG = holder.soundItem

                // Play audio from given path
                audioListener.playAudio(data.sounds[position].soundPath)
            }

            // If event name relevant to sound, show it
            if (data.sounds[position].eventName != "") {
                holder.eventName.text = data.sounds[position].eventName
                holder.eventName.visibility = View.VISIBLE
            } else {
                // GONE removes the label's space from the layout, unlike the INVISIBLE used for
                // the checkbox and star.
                holder.eventName.visibility = View.GONE
            }

            // If icon relevant to sound, show it
            if (data.sounds[position].eventIcon != "") {
                // The icon field holds a drawable resource name, which is looked up by name in
                // this app's package.
                holder.heroIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        context.resources.getIdentifier(
                            data.sounds[position].eventIcon,
                            "drawable",
                            context.packageName
                        ))
                )
            } else {
                // Clearing the image keeps a recycled row from showing the previous sound's icon.
                holder.heroIcon.setImageDrawable(null)
            }
        }
    }
}
