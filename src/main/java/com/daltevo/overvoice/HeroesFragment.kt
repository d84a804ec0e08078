package com.daltevo.overvoice

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * This fragment class is responsible for arranging hero heroes data inside
 * recycler view
 */
class HeroesFragment : Fragment(), HeroesRecyclerAdapter.HeroInterface {

    /**
     * overridden interface method implementation, it works by passing selected hero inside
     * SoundActivity through intent as a parcelable object and starting that activity
     */
    override fun onHeroObjectClick(hero: Hero) =
        startActivity(Intent(context, SoundActivity::class.java).apply { putExtra(getString(R.string.single_hero_data), hero) })


    /**
     * overridden fragment method implementation, it arranges heroes data in recycler view
     * and customizes their visual look
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_heroes, container, false)
        arguments?.let {
            // Without heroes data, the list is simply left empty.
            val data = it.getParcelable<HeroesModel>(getString(R.string.heroes_data))
            if (data != null) {
                val rv = view.findViewById<RecyclerView>(R.id.rv_heroes_list)
                // Heroes are shown three per row.
                rv.layoutManager = GridLayoutManager(context, 3)
                // Clicks come back through onHeroObjectClick, which opens SoundActivity with the
                // chosen hero.
                rv.adapter = HeroesRecyclerAdapter(data.heroes, context, this)
            }
        }
        return view
    }
}
