package com.daltevo.overvoice

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

const val SOUND_MS = 900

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
    shadowOf(Looper.getMainLooper()).idle()
    val rv = main.findViewById<RecyclerView>(R.id.rv_heroes_list)
    (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_hero_name).text == name }.performClick()
    val controller = Robolectric.buildActivity(SoundActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}
