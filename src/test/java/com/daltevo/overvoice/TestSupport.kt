package com.daltevo.overvoice

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

const val SOUND_MS = 900

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The rows that the RecyclerView with this id shows now. */
fun rows(activity: Activity, list: Int): List<View> {
    val rv = activity.findViewById<RecyclerView>(list)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** Starts MainActivity and opens its Favorites tab. */
fun favoritesTab(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.favorites_option
    idle()
    return main
}

/** Tells Robolectric's MediaPlayer (the host's part) the length of every raw sound of heroes.json. */
fun registerSounds() {
    val app = RuntimeEnvironment.getApplication()
    Regex("\"sound\": \"(\\w+)\"").findAll(app.resources.openRawResource(R.raw.heroes).reader().readText()).forEach {
        val id = app.resources.getIdentifier(it.groupValues[1], "raw", app.packageName)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/$id"), ShadowMediaPlayer.MediaInfo(SOUND_MS, 0))
    }
}

/** Starts MainActivity, taps the hero with this name and starts the SoundActivity that the tap asks for. */
fun openHero(name: String): ActivityController<SoundActivity> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    rows(main, R.id.rv_heroes_list).first { it.findViewById<TextView>(R.id.tv_hero_name).text == name }.performClick()
    val controller = Robolectric.buildActivity(SoundActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    idle()
    return controller
}
