/*
 * Wraps a Retrofit RadioSkyApi built once per instance against the obdarex_url base, with Gson
 * shared by the response converter and the upload's metadata part. Each public suspend method
 * makes one API call inside runCatching and returns its value, or a mapped form of it, as a
 * Result. uploadObservation turns its arguments into multipart text parts, a JSON part and a file
 * part. listEvents converts each response into an Event before returning.
 */
package org.obdarex.radiosky.network

import android.content.Context
import com.google.gson.Gson
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.obdarex.radiosky.R
import org.obdarex.radiosky.data.model.Event
import org.obdarex.radiosky.ui.dashboard.DashboardData
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Talks to the RadioSky server named by the string obdarex_url. Every call returns a Result, so
 * network and HTTP errors reach the caller as a failure instead of an exception.
 */
class ApiClient(context: Context) {

    /**
     * One instance serves both the converter and the metadata encoding, so both use the same Gson
     * settings.
     */
    private val gson = Gson()

    /**
     * Built when the object is constructed. Retrofit rejects a base URL whose path does not end in
     * a slash, so a bad obdarex_url fails here rather than on a call.
     */
    private val api: RadioSkyApi = Retrofit.Builder()
        .baseUrl(context.getString(R.string.obdarex_url))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(RadioSkyApi::class.java)

    /**
     * Scalars go as text parts and the spectrum as the file part. The device location and the
     * notes go in the JSON metadata part; the target position and temperature, which the app does
     * not measure, are sent empty.
     */
    suspend fun uploadObservation(
        stationId: String,
        mode: String,
        timestamp: String,
        centerFrequency: Long,
        bandwidthHz: Int,
        sampleRateHz: Int,
        integrationTime: Float,
        gain: String,
        latitude: Double,
        longitude: Double,
        altitude: Double?,
        notes: String?,
        spectrumFile: File
    ): Result<ObservationResponse> = runCatching {
        val metadata = mapOf(
            "latitude" to latitude,
            "longitude" to longitude,
            "altitude" to altitude,
            "notes" to notes
        )
        // Numbers are sent through toString. For example, centerFrequency 1420405751 becomes
        // "1420405751" and integrationTime 60f becomes "60.0".
        api.uploadObservation(
            stationId = text(stationId),
            mode = text(mode),
            observationTime = text(timestamp),
            centerFrequency = text(centerFrequency.toString()),
            bandwidth = text(bandwidthHz.toString()),
            sampleRate = text(sampleRateHz.toString()),
            integrationTime = text(integrationTime.toString()),
            gain = text(gain),
            targetAlt = text(""),
            targetAz = text(""),
            temperature = text(""),
            metadata = gson.toJson(metadata).toRequestBody(JSON),
            spectrumData = MultipartBody.Part.createFormData(
                "spectrum_data",
                spectrumFile.name,
                spectrumFile.asRequestBody(OCTET_STREAM)
            )
        )
    }

    /**
     * sdrType goes out as hardware_type. hardware_details is always an empty map and
     * antenna_direction is always null.
     */
    suspend fun createStation(
        name: String,
        latitude: Double,
        longitude: Double,
        altitude: Double?,
        sdrType: String,
        antennaType: String
    ): Result<StationResponse> = runCatching {
        api.createStation(
            CreateStationRequest(
                name = name,
                latitude = latitude,
                longitude = longitude,
                altitude = altitude,
                hardware_type = sdrType,
                hardware_details = emptyMap(),
                antenna_type = antennaType,
                antenna_direction = null
            )
        )
    }

    suspend fun listStations(): Result<List<StationResponse>> = runCatching { api.listStations() }

    /**
     * Both filters go to the server unchanged. An exception from toEvent also ends as a failure,
     * because the mapping runs inside runCatching.
     */
    suspend fun listEvents(minConfidence: Double, limit: Int): Result<List<Event>> = runCatching {
        api.listEvents(minConfidence, limit).map { it.toEvent() }
    }

    suspend fun getDashboardData(): Result<DashboardData> = runCatching { api.getDashboardData() }

    /**
     * Every scalar part uses the same text/plain media type.
     */
    private fun text(value: String): RequestBody = value.toRequestBody(TEXT)

    /**
     * Media types are parsed once and shared by all instances.
     */
    private companion object {
        val TEXT = "text/plain".toMediaType()
        val JSON = "application/json".toMediaType()
        val OCTET_STREAM = "application/octet-stream".toMediaType()
    }
}
