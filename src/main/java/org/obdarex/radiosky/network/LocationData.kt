/*
 * Pairs a type tag with coordinates; StationResponse reads index 0 as longitude and index 1 as
 * latitude.
 */
package org.obdarex.radiosky.network

data class LocationData(
    val type: String,
    val coordinates: List<Double>
)
