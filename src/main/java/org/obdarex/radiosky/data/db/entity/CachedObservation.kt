package org.obdarex.radiosky.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant

/**
 * Room entity for observations cached locally.
 */
@Entity(tableName = "cached_observations")
data class CachedObservation(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    // Observation data
    val stationId: String,
    val mode: String,
    val observationTime: Instant,
    val centerFrequency: Long,
    val bandwidth: Int,
    val sampleRate: Int,
    val integrationTime: Float,
    val gain: String,

    // Location
    val latitude: Double,
    val longitude: Double,
    val altitude: Double?,

    // File paths
    val spectrumFilePath: String,

    // Upload status
    val uploadStatus: UploadStatus = UploadStatus.PENDING,
    val uploadAttempts: Int = 0,
    val lastUploadAttempt: Instant? = null,
    val errorMessage: String? = null,

    // Metadata
    val createdAt: Instant = Instant.now()
)
