/*
 * Holds the body sent to RadioSkyApi.createStation; altitude and both antenna fields may be null.
 */
package org.obdarex.radiosky.network

data class CreateStationRequest(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double?,
    val hardware_type: String,
    val hardware_details: Map<String, Any>,
    val antenna_type: String?,
    val antenna_direction: Map<String, Any>?
)
