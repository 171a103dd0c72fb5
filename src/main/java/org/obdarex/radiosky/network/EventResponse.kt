/*
 * Holds one event from the events listing and converts it into the app's Event model, renaming
 * each snake_case field to its camelCase counterpart.
 */
package org.obdarex.radiosky.network

import org.obdarex.radiosky.data.model.Event

data class EventResponse(
    val id: String,
    val event_type: String,
    val confidence_score: Double,
    val detection_time: String,
    val peak_frequency: Double,
    val bandwidth: Double,
    val verification_count: Int?,
    val contributing_stations: List<String>?
) {
    /**
     * Copies every field unchanged, so a null verification count or station list stays null here
     * instead of getting a default.
     */
    fun toEvent(): Event {
        return Event(
            id = id,
            eventType = event_type,
            confidenceScore = confidence_score,
            detectionTime = detection_time,
            peakFrequency = peak_frequency,
            bandwidth = bandwidth,
            verificationCount = verification_count,
            contributingStations = contributing_stations
        )
    }
}
