/*
 * Shows each hero of the given list as a row with its name and icon, and passes taps to the
 * supplied HeroInterface. RecyclerView creates rows through onCreateViewHolder, which keeps their
 * views in a ViewHolder. It then fills them by position in onBindViewHolder.
 */
package com.daltevo.overvoice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/*
    Adapter that lists heroes with their name and icon
 */
class HeroesRecyclerAdapter(private val data: ArrayList<Hero>, private val context: Context?, private val listener: HeroInterface) : RecyclerView.Adapter<HeroesRecyclerAdapter.ViewHolder>()
{

    class ViewHolder(v : View) : RecyclerView.ViewHolder(v)
    {
        val heroName : TextView = v.findViewById(R.id.tv_hero_name)
        val heroIcon : ImageView = v.findViewById(R.id.iv_hero_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val newView = LayoutInflater.from(context).inflate(R.layout.hero_item,parent,false)
        return ViewHolder(newView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.heroName.text = data[position].name
        if(context != null)
            // The hero's icon string is used as a drawable resource name and looked up each time a
            // row is bound. When context is null, no icon is set.
            holder.heroIcon.setImageDrawable(ContextCompat.getDrawable(context,context.resources.getIdentifier(data[position].icon, "drawable", context.packageName)))

        // The lambda captures position at bind time, so the click passes the hero that was at that
        // index when the row was bound.
        holder.itemView.setOnClickListener { listener.onHeroObjectClick(data[position]) }
    }

    // This is to identify the Hero clicked and pass the correct object to the listener
    interface HeroInterface {
        fun onHeroObjectClick(hero : Hero)
    }

}
