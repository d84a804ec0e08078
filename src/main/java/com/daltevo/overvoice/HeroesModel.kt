/*
 * Holds the hero list read from JSON and writes it into a Parcel, so it can be passed in a Bundle.
 */
package com.daltevo.overvoice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HeroesModel(
    @SerializedName("heroes") val heroes: ArrayList<Hero>
) : Parcelable
{
    // Writes the count before the heroes; createFromParcel reads in the same order, so both sides
    // must change together.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.heroes.size)
        for(hero in this.heroes)
            hero.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HeroesModel> {
        override fun createFromParcel(parcel: Parcel): HeroesModel {
            // The list size is written first, followed by each hero
            val size = parcel.readInt()
            val heroList = ArrayList<Hero>(size)
            // Each hero is read from the current parcel position, so heroes come back in the order
            // they were written.
            repeat(size) { heroList.add(Hero.CREATOR.createFromParcel(parcel)) }
            return HeroesModel(heroList)
        }

        override fun newArray(size: Int): Array<HeroesModel?> {
            return arrayOfNulls(size)
        }
    }

}
