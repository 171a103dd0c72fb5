/*
 * Holds the coverage figures that Gson reads from the coverage key of DashboardData, with each
 * property mapped from its snake_case JSON name.
 */
package org.obdarex.radiosky.ui.dashboard

import com.google.gson.annotations.SerializedName

data class CoverageMetrics(
    @SerializedName("collecting_area_km2")
    val collectingAreaKm2: Double,
    
    @SerializedName("ska_comparison_percent")
    val skaComparisonPercent: Double,
    
    @SerializedName("geographic_coverage_percent")
    val geographicCoveragePercent: Double,
    
    @SerializedName("active_stations_percent")
    val activeStationsPercent: Double
)
