/*
 * Declares the Retrofit endpoints the app calls on the server: a multipart observation upload,
 * creating and listing stations, listing events, and fetching statistics and dashboard data. Every
 * method is a suspend function, so it must be called from a coroutine, and a non-success HTTP
 * status arrives as a thrown HttpException rather than a return value.
 */
package org.obdarex.radiosky.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.obdarex.radiosky.ui.dashboard.DashboardData
import org.obdarex.radiosky.ui.dashboard.NetworkStatistics
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RadioSkyApi {
    /**
     * Each scalar value goes as its own part under the named key, so callers build a RequestBody
     * for every field; the spectrum part supplies its own name and filename.
     */
    @Multipart
    @POST("/api/observations")
    suspend fun uploadObservation(
        @Part("station_id") stationId: RequestBody,
        @Part("mode") mode: RequestBody,
        @Part("observation_time") observationTime: RequestBody,
        @Part("center_frequency") centerFrequency: RequestBody,
        @Part("bandwidth") bandwidth: RequestBody,
        @Part("sample_rate") sampleRate: RequestBody,
        @Part("integration_time") integrationTime: RequestBody,
        @Part("gain") gain: RequestBody,
        @Part("target_alt") targetAlt: RequestBody,
        @Part("target_az") targetAz: RequestBody,
        @Part("temperature") temperature: RequestBody,
        @Part("metadata") metadata: RequestBody,
        @Part spectrumData: MultipartBody.Part
    ): ObservationResponse

    @POST("/api/stations")
    suspend fun createStation(@Body request: CreateStationRequest): StationResponse

    @GET("/api/stations")
    suspend fun listStations(): List<StationResponse>

    /**
     * Both query parameters are sent on every call, for example min_confidence=0.5&limit=20.
     */
    @GET("/api/events")
    suspend fun listEvents(
        @Query("min_confidence") minConfidence: Double,
        @Query("limit") limit: Int
    ): List<EventResponse>

    /**
     * The response is parsed straight into a dashboard-layer type, so changing that class changes
     * what this endpoint must return.
     */
    @GET("/api/observations/statistics/summary")
    suspend fun getStatistics(): NetworkStatistics

    @GET("/api/observations/dashboard")
    suspend fun getDashboardData(): DashboardData
}
