/*
 * Carries the network-wide totals that Gson reads into the statistics field of DashboardData. The
 * counts are Int, while total observation hours is a Double so fractional hours are kept.
 */
package org.obdarex.radiosky.ui.dashboard

import com.google.gson.annotations.SerializedName

data class NetworkStatistics(
    @SerializedName("total_observations")
    val totalObservations: Int,
    
    @SerializedName("total_stations")
    val totalStations: Int,
    
    @SerializedName("active_stations")
    val activeStations: Int,
    
    @SerializedName("recent_observations_24h")
    val recentObservations24h: Int,
    
    @SerializedName("total_observation_hours")
    val totalObservationHours: Double,
    
    @SerializedName("unique_frequencies")
    val uniqueFrequencies: Int
)
