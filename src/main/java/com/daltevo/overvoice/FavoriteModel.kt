package com.daltevo.overvoice

/**
 * One favorite row; favId is null until the database assigns it.
 */
data class FavoriteModel (val favId: Int?, val soundId: Int, val heroId: Int)
