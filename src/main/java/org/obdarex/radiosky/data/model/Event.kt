/*
 * Holds one detected event as decoded by Gson through the @SerializedName keys, and lets it be
 * passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order and CREATOR reads them back in that same order. The nullable count is preceded by an int
 * presence flag.
 */
package org.obdarex.radiosky.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Event data models
 */
data class Event(
    @SerializedName("id")
    val id: String,

    @SerializedName("event_type")
    val eventType: String,

    @SerializedName("confidence_score")
    val confidenceScore: Double,

    @SerializedName("detection_time")
    val detectionTime: String,

    @SerializedName("peak_frequency")
    val peakFrequency: Double,

    @SerializedName("bandwidth")
    val bandwidth: Double,

    @SerializedName("verification_count")
    val verificationCount: Int? = null,

    @SerializedName("contributing_stations")
    val contributingStations: List<String>? = null
) : Parcelable {

    /**
     * Write order must match the reads in createFromParcel exactly; adding or moving one write
     * without its matching read shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(eventType)
        parcel.writeDouble(confidenceScore)
        parcel.writeString(detectionTime)
        parcel.writeDouble(peakFrequency)
        parcel.writeDouble(bandwidth)
        // Presence flag, then the value when present
        if (verificationCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(verificationCount)
        }
        // A null list is written as a -1 length marker, so createStringArrayList restores null. An
        // empty list comes back as an empty ArrayList.
        parcel.writeStringList(contributingStations)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Event> {
            // The !! assertions throw NullPointerException if a parcel holds null in a required
            // string slot. The flag is read before the count, so flag 1 then 7 gives
            // verificationCount = 7, while flag 0 leaves it null without a second read.
            override fun createFromParcel(parcel: Parcel): Event = Event(
                id = parcel.readString()!!,
                eventType = parcel.readString()!!,
                confidenceScore = parcel.readDouble(),
                detectionTime = parcel.readString()!!,
                peakFrequency = parcel.readDouble(),
                bandwidth = parcel.readDouble(),
                verificationCount = if (parcel.readInt() == 0) null else parcel.readInt(),
                contributingStations = parcel.createStringArrayList()
            )

            override fun newArray(size: Int): Array<Event?> = arrayOfNulls(size)
        }
    }
}
