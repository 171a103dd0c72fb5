/*
 * Uploads one recorded spectrum observation to the server as background work, reading every
 * parameter from the worker's input data under the companion's keys. doWork first checks the
 * required strings and that the spectrum file exists, and fails for good if any are absent. It
 * then sends the metadata and file through apiClient.uploadObservation. On success it removes the
 * local database row and the file; on an unsuccessful result or any exception it asks for a retry.
 */
package org.obdarex.radiosky.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import org.obdarex.radiosky.RadioSkyApplication
import org.obdarex.radiosky.data.db.AppDatabase
import org.obdarex.radiosky.network.ApiClient

class UploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * The cast runs when the worker is built, outside doWork's try, so it throws unless the
     * application class is RadioSkyApplication.
     */
    private val app = applicationContext as RadioSkyApplication
    private val apiClient: ApiClient = app.apiClient
    private val database = AppDatabase.getInstance(applicationContext)

    companion object {
        const val KEY_OBSERVATION_ID = "observation_id"
        const val KEY_STATION_ID = "station_id"
        const val KEY_MODE = "mode"
        const val KEY_SPECTRUM_FILE = "spectrum_file"
        const val KEY_OBSERVATION_TIME = "observation_time"
        const val KEY_CENTER_FREQ = "center_frequency"
        const val KEY_BANDWIDTH = "bandwidth"
        const val KEY_SAMPLE_RATE = "sample_rate"
        const val KEY_INTEGRATION_TIME = "integration_time"
        const val KEY_GAIN = "gain"
        const val KEY_LATITUDE = "latitude"
        const val KEY_LONGITUDE = "longitude"
        const val KEY_ALTITUDE = "altitude"
    }

    override suspend fun doWork(): Result {
        return try {
            // -1 marks "no stored row", and the database delete after upload is then skipped.
            val observationId = inputData.getLong(KEY_OBSERVATION_ID, -1L)
            // A missing required key returns failure rather than retry, because rerunning the same
            // input could never succeed.
            val stationId = inputData.getString(KEY_STATION_ID) ?: return Result.failure()
            val mode = inputData.getString(KEY_MODE) ?: return Result.failure()
            val spectrumPath = inputData.getString(KEY_SPECTRUM_FILE) ?: return Result.failure()
            val spectrumFile = File(spectrumPath)

            // A vanished file is also permanent: a retry would meet the same missing path.
            if (!spectrumFile.exists()) {
                return Result.failure()
            }

            // Get metadata
            val observationTime = inputData.getString(KEY_OBSERVATION_TIME) ?: ""
            // Each getter returns its default when the key is absent or holds another type, so the
            // enqueuer must store Long, Int, Float and Double to match.
            val centerFrequency = inputData.getLong(KEY_CENTER_FREQ, 0L)
            val bandwidth = inputData.getInt(KEY_BANDWIDTH, 0)
            val sampleRate = inputData.getInt(KEY_SAMPLE_RATE, 0)
            val integrationTime = inputData.getFloat(KEY_INTEGRATION_TIME, 0f)
            val gain = inputData.getString(KEY_GAIN) ?: "auto"
            val latitude = inputData.getDouble(KEY_LATITUDE, 0.0)
            val longitude = inputData.getDouble(KEY_LONGITUDE, 0.0)
            val altitudeValue = inputData.getDouble(KEY_ALTITUDE, 0.0)
            // An altitude of 0 is treated as not given
            val altitude = if (altitudeValue != 0.0) altitudeValue else null

            // Upload to server
            val result = apiClient.uploadObservation(
                stationId = stationId,
                mode = mode,
                timestamp = observationTime,
                centerFrequency = centerFrequency,
                bandwidthHz = bandwidth,
                sampleRateHz = sampleRate,
                integrationTime = integrationTime,
                gain = gain,
                latitude = latitude,
                longitude = longitude,
                altitude = altitude,
                notes = null,
                spectrumFile = spectrumFile
            )

            if (result.isSuccess) {
                // Delete from local database
                if (observationId >= 0) {
                    database.observationDao().deleteById(observationId)
                }
                // Delete local file
                spectrumFile.delete()
                // The return value of delete is ignored, so a file that fails to delete still
                // counts as success.
                Result.success()
            } else {
                // Retry later
                Result.retry()
            }
        } catch (e: Exception) {
            // This also catches exceptions from the delete steps after a successful upload, so the
            // retried work would upload the observation again.
            Result.retry()
        }
    }
}
