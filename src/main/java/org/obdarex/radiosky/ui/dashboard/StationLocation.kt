/*
 * Holds a station's name and coordinates as Gson reads them from the JSON keys name, latitude and
 * longitude.
 */
package org.obdarex.radiosky.ui.dashboard

import com.google.gson.annotations.SerializedName

data class StationLocation(
    @SerializedName("name")
    val name: String,

    @SerializedName("latitude")
    val latitude: Double,

    @SerializedName("longitude")
    val longitude: Double
)
