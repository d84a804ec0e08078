/*
 * Holds one sound entry, with Gson mapping the JSON keys onto the fields through SerializedName.
 * It also implements Parcelable, so a Sound can travel through a Parcel, for example inside an
 * Intent or Bundle. writeToParcel and createFromParcel must handle the six fields in the same
 * order and with the same types.
 */
package com.daltevo.overvoice

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Sound(
    @SerializedName("id") val soundId: Int,
    @SerializedName("event_icon") val eventIcon: String,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("event_id") val eventId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("sound") val soundPath: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(soundId)
        dest.writeString(eventIcon)
        dest.writeString(eventName)
        dest.writeInt(eventId)
        dest.writeString(title)
        dest.writeString(soundPath)
    }

    /**
     * The companion is named CREATOR because Android looks up a Parcelable's creator by that field
     * name.
     */
    companion object CREATOR : Parcelable.Creator<Sound> {
        /**
         * Reads the fields back in the exact order writeToParcel wrote them; the !! holds because
         * every string field is non-null when written.
         */
        override fun createFromParcel(parcel: Parcel): Sound {
            return Sound(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Sound?> {
            return arrayOfNulls(size)
        }
    }
}
