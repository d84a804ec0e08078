/*
 * Hero data is filled from JSON fields via Gson's SerializedName, and the Parcelable support lets
 * it travel in a Bundle or Intent. writeToParcel and createFromParcel must use the same field
 * order.
 */
package com.daltevo.overvoice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * data class that represents hero model
 */
data class Hero(@SerializedName("hero_id") val id: Int,
                @SerializedName("hero_name") val name: String,
                @SerializedName("hero_icon") val icon: String,
                @SerializedName("sounds") val sounds: ArrayList<Sound>) : Parcelable {

    /**
     * implemented methods, for writing hero object to parcel
     */
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(icon)
        // The count is written so the reader knows how many Sound records follow; a hero with 2
        // sounds writes an int, two strings, 2, then two Sound blocks.
        parcel.writeInt(sounds.size)
        sounds.forEach { it.writeToParcel(parcel, flags) }
    }

    /**
     * companion object for reading hero data
     */
    companion object CREATOR : Parcelable.Creator<Hero> {
        /**
         * Reads follow the write order exactly, and the !! throws if either string was written as
         * null.
         */
        override fun createFromParcel(parcel: Parcel): Hero = Hero(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, arrayListOf<Sound>().apply { repeat(parcel.readInt()) { this.add(Sound.CREATOR.createFromParcel(parcel)) } })
        override fun newArray(size: Int): Array<Hero?> = arrayOfNulls(size)
    }
}
