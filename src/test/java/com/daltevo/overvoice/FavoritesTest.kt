/*
 * Robolectric tests of favourites. A star tap on a SoundActivity row writes a row to the DBHelper
 * store or removes it, and the Favorites tab of MainActivity lists what that store holds.
 * DBHelper's insert, delete, lookup and upgrade calls are also checked directly. Tests seed the
 * store through a DBHelper before building the screen, and they call idle after each click so that
 * posted UI work has run before they assert. The second test first expects an empty tab, so each
 * test relies on starting without rows that another test wrote.
 */
package com.daltevo.overvoice

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    /**
     * Every DBHelper(app) below opens the same store the UI writes to, so a new helper sees what a
     * tap stored.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The favourite toggle of a sound row, found the same way on the hero's sound list and on the
     * Favorites list.
     */
    private fun star(row: View) = row.findViewById<ImageView>(R.id.iv_favorite_button)

    private fun favoriteRows(main: MainActivity) = rows(main, R.id.rv_favorites_list)

    /**
     * Compares the resource id that the hero image was created from, as the shadow reports it,
     * rather than pixels.
     */
    private fun heroIcon(row: View) = shadowOf(row.findViewById<ImageView>(R.id.iv_hero_icon).drawable).createdFromResId

    @Test
    fun starStoresTheSoundAsAFavoriteAndASecondTapRemovesIt() {
        // Brakk's first row is sound 201 of hero 2, as the store lookup below expects.
        val activity = openHero("Brakk").get()
        // Rows are fetched again after each click instead of being held, so the asserts read
        // whatever view the list shows now.
        star(rows(activity, R.id.rv_sound_list)[0]).performClick()
        idle()
        assertEquals(2, DBHelper(app).getFavoriteBySoundId(201)!!.heroId)
        // A stored favourite shows as an accent-tinted filled star; after the second tap the
        // border star returns and the lookup gives null.
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), ImageViewCompat.getImageTintList(star(rows(activity, R.id.rv_sound_list)[0]))!!.defaultColor)
        assertEquals(R.drawable.baseline_star_white_24, shadowOf(star(rows(activity, R.id.rv_sound_list)[0]).drawable).createdFromResId)
        star(rows(activity, R.id.rv_sound_list)[0]).performClick()
        idle()
        assertNull(DBHelper(app).getFavoriteBySoundId(201))
        assertEquals(R.drawable.baseline_star_border_black_24, shadowOf(star(rows(activity, R.id.rv_sound_list)[0]).drawable).createdFromResId)
    }

    @Test
    fun favoritesTabListsStoredSoundsByHeroNameAcrossARestart() {
        // Nothing has been inserted yet, so the tab shows its empty message.
        assertEquals(View.VISIBLE, favoritesTab().findViewById<View>(R.id.tv_favorite_message).visibility)
        val db = DBHelper(app)
        // Each pair is sound id to hero id, inserted out of display order so that the list's own
        // sorting is what gets checked.
        listOf(303 to 3, 201 to 2, 101 to 1, 203 to 2).forEach { db.insertFavorite(FavoriteModel(null, it.first, it.second)) }
        // The helper is closed and a new MainActivity is built, so the tab must read the rows back
        // from the database.
        db.close()

        val main = favoritesTab()
        val rows = favoriteRows(main)
        // Expected order follows the hero: Aurora's 101, Brakk's 201 and 203, then Cinder's 303,
        // even though 303 was inserted first.
        assertEquals(listOf("Dawn breaks", "Hold the line", "Snow day", "Spooky sparks"),
            rows.map { it.findViewById<TextView>(R.id.tv_sound_title).text.toString() })
        assertEquals(listOf(R.drawable.hero_aurora, R.drawable.hero_brakk, R.drawable.hero_brakk, R.drawable.hero_cinder), rows.map { heroIcon(it) })
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_favorite_message).visibility)
    }

    @Test
    fun favoriteStarRemovesTheRowOnceAndUndoPutsItBack() {
        DBHelper(app).insertFavorite(FavoriteModel(null, 102, 1))
        val main = favoritesTab()
        // The view is captured once, so both clicks land on the same star while its row is
        // leaving.
        val star = star(favoriteRows(main)[0])
        // A second tap while the row is being removed finds no position.
        repeat(2) { star.performClick() }
        idle()
        // One removal empties both the store and the list, and the empty message shows again.
        assertNull(DBHelper(app).getFavoriteBySoundId(102))
        assertEquals(0, favoriteRows(main).size)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_favorite_message).visibility)

        // snackbar_action is the Material Snackbar's action button; as the undo, it must write the
        // favourite back and restore the row.
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idle()
        assertNotNull(DBHelper(app).getFavoriteBySoundId(102))
        assertEquals(1, favoriteRows(main).size)
    }

    @Test
    fun tapOnAFavoritePlaysIt() {
        // Without the registered lengths the shadow MediaPlayer has no media info for the raw
        // sound and cannot play it.
        registerSounds()
        DBHelper(app).insertFavorite(FavoriteModel(null, 102, 1))
        val main = favoritesTab()
        val row = favoriteRows(main)[0]
        row.performClick()
        // mp is read from whichever fragment now fills fragment_content, which must be
        // FavoritesFragment.
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fragment_content) as FavoritesFragment
        assertTrue(fragment.mp!!.isPlaying)
        assertEquals(ContextCompat.getColor(app, R.color.colorSoundBGPlaying), (row.findViewById<View>(R.id.cl_sound).background as ColorDrawable).color)
    }

    @Test
    fun dbHelperKeysDeletesLookupsAndUpgrade() {
        val db = DBHelper(app)
        // Two inserts with favId 7 give two distinct keys, and the first stored key is not 7, so
        // the model's favId is not used as the key.
        repeat(2) { db.insertFavorite(FavoriteModel(7, 101, 1)) }
        db.insertFavorite(FavoriteModel(null, 102, 1))
        val keys = db.getAllFavorites().map { it.favId }
        assertEquals(3, keys.toSet().size)
        assertNotEquals(7, keys[0])

        // Deleting the third key leaves the first two keys in their earlier order.
        db.deleteFavorite(keys[2]!!)
        assertEquals(keys.take(2), db.getAllFavorites().map { it.favId })
        db.insertFavorite(FavoriteModel(null, 102, 1))
        // deleteFavoriteBySoundId removes both rows of sound 101, so only the two rows of sound
        // 102 remain.
        db.deleteFavoriteBySoundId(101)
        assertEquals(listOf(102), db.getAllFavorites().map { it.soundId })
        assertNull(db.getFavoriteBySoundId(101))

        // Upgrading from the current version to the next drops every stored favourite.
        db.onUpgrade(db.writableDatabase, DBHelper.DATABASE_VERSION, DBHelper.DATABASE_VERSION + 1)
        assertEquals(0, db.getAllFavorites().size)
    }
}
