/*
 * Holds the reference dish count, collecting area and description that DashboardData reads from
 * the ska_reference key.
 */
package org.obdarex.radiosky.ui.dashboard

import com.google.gson.annotations.SerializedName

data class SKAReference(
    @SerializedName("dishes")
    val dishes: Int,
    
    @SerializedName("collecting_area_km2")
    val collectingAreaKm2: Double,
    
    @SerializedName("description")
    val description: String
)
