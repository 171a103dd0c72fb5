/*
 * Server reply to an observation upload, naming its station and whether it is processed.
 */
package org.obdarex.radiosky.network

data class ObservationResponse(
    val id: String,
    val station_id: String,
    val mode: String,
    val observation_time: String,
    val processed: Boolean
)
