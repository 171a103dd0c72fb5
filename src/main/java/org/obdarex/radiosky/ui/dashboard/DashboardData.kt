package org.obdarex.radiosky.ui.dashboard

import com.google.gson.annotations.SerializedName

// Data models for dashboard information
data class DashboardData(
    @SerializedName("statistics")
    val statistics: NetworkStatistics,
    
    @SerializedName("stations")
    val stations: List<StationLocation>,
    
    @SerializedName("coverage")
    val coverage: CoverageMetrics,
    
    @SerializedName("ska_reference")
    val skaReference: SKAReference
)
