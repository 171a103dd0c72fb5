/*
 * Describes one receiving station: its position, hardware and antenna strings, and an optional
 * heartbeat and observation count, decoded by Gson through the @SerializedName keys. As a
 * Parcelable, writeToParcel writes the fields in a fixed order and CREATOR reads them back in that
 * same order.
 */
package org.obdarex.radiosky.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Station data model
 */
data class Station(
    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("latitude")
    val latitude: Double,

    @SerializedName("longitude")
    val longitude: Double,

    @SerializedName("hardware_type")
    val hardwareType: String,

    @SerializedName("antenna_type")
    val antennaType: String,

    @SerializedName("last_heartbeat")
    val lastHeartbeat: String? = null,

    @SerializedName("observation_count")
    val observationCount: Int? = null
) : Parcelable {

    /**
     * Order must mirror createFromParcel; moving a write on one side without the matching read
     * shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(hardwareType)
        parcel.writeString(antennaType)
        // writeString accepts null and readString returns it as null, so lastHeartbeat needs no
        // presence flag, unlike observationCount.
        parcel.writeString(lastHeartbeat)
        // Presence flag, then the value when present
        if (observationCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(observationCount)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Station> {
            // The !! on id, name, hardwareType and antennaType throws NullPointerException if
            // those slots hold null. Flag 1 then 42 restores observationCount = 42; flag 0 leaves
            // it null with no second read.
            override fun createFromParcel(parcel: Parcel): Station = Station(
                id = parcel.readString()!!,
                name = parcel.readString()!!,
                latitude = parcel.readDouble(),
                longitude = parcel.readDouble(),
                hardwareType = parcel.readString()!!,
                antennaType = parcel.readString()!!,
                lastHeartbeat = parcel.readString(),
                observationCount = if (parcel.readInt() == 0) null else parcel.readInt()
            )

            override fun newArray(size: Int): Array<Station?> = arrayOfNulls(size)
        }
    }
}
