/*
 * Builds MainActivity in native graphics mode, so drawing produces real pixels. It prints the
 * action bar title, tab names and the hero names laid out, then draws the window's decor view into
 * a bitmap.
 */
package com.daltevo.overvoice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as a user does (`mvn test -Dtest=Start`): prints the first screen and saves target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        // Idling before the sizes are read lets layout finish, so the decor view has a width and
        // height.
        idle()
        println("Title: " + activity.supportActionBar?.customView?.findViewById<TextView>(R.id.action_bar_title)?.text)
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        println("Tabs: " + (0 until menu.size()).joinToString { menu.getItem(it).title.toString() })
        val heroes = activity.findViewById<RecyclerView>(R.id.rv_heroes_list)
        // Only the heroes the RecyclerView has laid out are printed.
        println("Heroes: " + (0 until heroes.childCount).joinToString { heroes.getChildAt(it).findViewById<TextView>(R.id.tv_hero_name).text })
        // createBitmap throws if either size is zero, so this relies on layout having run.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the JVM's working directory, and the target folder
        // must already exist or opening the stream throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
    }
}
