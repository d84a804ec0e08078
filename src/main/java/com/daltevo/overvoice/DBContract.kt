/*
 * Names the favorites table and its columns, which DBHelper uses to build its SQL and read rows.
 */
package com.daltevo.overvoice

import android.provider.BaseColumns

object DBContract{
    class FavoriteEntry: BaseColumns{
        companion object {
            const val TABLE_NAME = "favorites"
            const val FAVORITE_ID = "favId"
            const val SOUND_ID = "soundId"
            const val HERO_ID = "heroId"
        }
    }
}
