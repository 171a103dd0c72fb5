/*
 * Maps a station from the server's listing or creation reply into the app's Station model.
 */
package org.obdarex.radiosky.network

import org.obdarex.radiosky.data.model.Station

data class StationResponse(
    val id: String,
    val name: String,
    val location: LocationData, // GeoJSON format from server
    val hardware_type: String,
    val antenna_type: String?,
    val last_heartbeat: String?,
    val observation_count: Int?,
    val status: String
) {
    /**
     * Index 1 becomes latitude and index 0 longitude. A short or empty coordinate list gives 0.0
     * for each missing axis, and a null antenna type becomes "Unknown". The status field is not
     * passed on.
     */
    fun toStation(): Station {
        return Station(
            id = id,
            name = name,
            latitude = location.coordinates.getOrNull(1) ?: 0.0,
            longitude = location.coordinates.getOrNull(0) ?: 0.0,
            hardwareType = hardware_type,
            antennaType = antenna_type ?: "Unknown",
            lastHeartbeat = last_heartbeat,
            observationCount = observation_count
        )
    }
}
