/*
 * Stand-in for the RadioSky server: a small HTTP server on this machine that serves only what
 * ApiClient calls. It keeps stations, observations and events in memory and computes every
 * answer from them; each upload's spectrum yields one detection event.
 */
package org.obdarex.radiosky.stubs

import com.google.gson.Gson
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.zip.GZIPInputStream
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.obdarex.radiosky.network.CreateStationRequest
import org.obdarex.radiosky.network.EventResponse
import org.obdarex.radiosky.network.LocationData
import org.obdarex.radiosky.network.ObservationResponse
import org.obdarex.radiosky.network.StationResponse
import org.obdarex.radiosky.ui.dashboard.CoverageMetrics
import org.obdarex.radiosky.ui.dashboard.DashboardData
import org.obdarex.radiosky.ui.dashboard.NetworkStatistics
import org.obdarex.radiosky.ui.dashboard.SKAReference
import org.obdarex.radiosky.ui.dashboard.StationLocation

class RadioSkyServerStub : Dispatcher() {

    private class Station(val request: CreateStationRequest, val id: String, var heartbeat: Instant)

    private class Observation(
        val stationId: String,
        val receivedAt: Instant,
        val centerFrequency: Long,
        val integrationTime: Double
    )

    private val gson = Gson()
    private val stations = mutableListOf<Station>()
    private val observations = mutableListOf<Observation>()
    private val events = mutableListOf<EventResponse>()

    /** Serves on the host and port of [url]. */
    fun start(url: HttpUrl): MockWebServer = MockWebServer().also {
        it.dispatcher = this
        it.start(InetAddress.getByName(url.host), url.port)
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val route = "${request.method} ${request.requestUrl?.encodedPath}"
        return try {
            when (route) {
                "POST /api/stations" -> json(createStation(request))
                "GET /api/stations" -> json(stations.map { stationResponse(it) })
                "POST /api/observations" -> json(storeObservation(request))
                "GET /api/events" -> json(listEvents(request))
                "GET /api/observations/dashboard" -> json(dashboard())
                else -> MockResponse().setResponseCode(404)
            }
        } catch (e: Exception) {
            MockResponse().setResponseCode(400).setBody("{\"detail\":\"${e.message}\"}")
        }
    }

    private fun json(body: Any) = MockResponse()
        .setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(body))

    private fun createStation(request: RecordedRequest): StationResponse {
        val body = gson.fromJson(request.body.readUtf8(), CreateStationRequest::class.java)
        val station = Station(body, UUID.randomUUID().toString(), Instant.now())
        stations.add(station)
        return stationResponse(station)
    }

    private fun stationResponse(station: Station) = StationResponse(
        id = station.id,
        name = station.request.name,
        location = LocationData("Point", listOf(station.request.longitude, station.request.latitude)),
        hardware_type = station.request.hardware_type,
        antenna_type = station.request.antenna_type,
        last_heartbeat = station.heartbeat.toString(),
        observation_count = observations.count { it.stationId == station.id },
        status = if (isActive(station)) "online" else "offline"
    )

    private fun isActive(station: Station) =
        Duration.between(station.heartbeat, Instant.now()) < Duration.ofMinutes(5)

    private fun storeObservation(request: RecordedRequest): ObservationResponse {
        val boundary = request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        val fields = mutableMapOf<String, String>()
        var spectrum: ByteArray? = null
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                if (name == "spectrum_data") spectrum = part.body.readByteArray()
                else fields[name] = part.body.readUtf8()
            }
        }
        val stationId = fields.getValue("station_id")
        val station = stations.first { it.id == stationId }
        station.heartbeat = Instant.now()
        val observation = Observation(
            stationId = stationId,
            receivedAt = station.heartbeat,
            centerFrequency = fields.getValue("center_frequency").toLong(),
            integrationTime = fields.getValue("integration_time").toDouble()
        )
        observations.add(observation)
        events.add(detectEvent(fields, spectrum ?: error("spectrum_data missing")))
        return ObservationResponse(
            id = UUID.randomUUID().toString(),
            station_id = stationId,
            mode = fields.getValue("mode"),
            observation_time = fields.getValue("observation_time"),
            processed = true
        )
    }

    /**
     * Reads FftProcessor's layout (point count, then that many frequencies and powers as
     * little-endian doubles) from the gzip file. The event sits at the spectrum's peak; its
     * confidence grows with how far the peak stands above the mean, d / (d + 10 dB).
     */
    private fun detectEvent(fields: Map<String, String>, gzipped: ByteArray): EventResponse {
        val bytes = GZIPInputStream(ByteArrayInputStream(gzipped)).readBytes()
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val points = buffer.getInt()
        val frequencies = DoubleArray(points) { buffer.getDouble() }
        val powers = DoubleArray(points) { buffer.getDouble() }
        val peak = powers.indices.maxByOrNull { powers[it] } ?: error("empty spectrum")
        val excess = (powers[peak] - powers.average()).coerceAtLeast(0.0)
        return EventResponse(
            id = UUID.randomUUID().toString(),
            event_type = fields.getValue("mode"),
            confidence_score = excess / (excess + 10.0),
            detection_time = fields.getValue("observation_time"),
            peak_frequency = frequencies[peak],
            bandwidth = fields.getValue("bandwidth").toDouble(),
            verification_count = 0,
            contributing_stations = listOf(fields.getValue("station_id"))
        )
    }

    private fun listEvents(request: RecordedRequest): List<EventResponse> {
        val minConfidence = request.requestUrl?.queryParameter("min_confidence")?.toDouble() ?: 0.0
        val limit = request.requestUrl?.queryParameter("limit")?.toInt() ?: events.size
        return events.asReversed().filter { it.confidence_score >= minConfidence }.take(limit)
    }

    private fun dashboard(): DashboardData {
        val now = Instant.now()
        val active = stations.count { isActive(it) }
        val area = stations.size * STATION_AREA_KM2
        // Coverage counts the 10° by 10° cells of the globe (648 of them) that hold a station.
        val cells = stations.map {
            Math.floorDiv(it.request.latitude.toInt() + 90, 10) to Math.floorDiv(it.request.longitude.toInt() + 180, 10)
        }.toSet()
        return DashboardData(
            statistics = NetworkStatistics(
                totalObservations = observations.size,
                totalStations = stations.size,
                activeStations = active,
                recentObservations24h = observations.count { Duration.between(it.receivedAt, now) < Duration.ofHours(24) },
                totalObservationHours = observations.sumOf { it.integrationTime } / 3600.0,
                uniqueFrequencies = observations.map { it.centerFrequency }.distinct().size
            ),
            stations = stations.map { StationLocation(it.request.name, it.request.latitude, it.request.longitude) },
            coverage = CoverageMetrics(
                collectingAreaKm2 = area,
                skaComparisonPercent = area / SKA_AREA_KM2 * 100.0,
                geographicCoveragePercent = cells.size / 648.0 * 100.0,
                activeStationsPercent = if (stations.isEmpty()) 0.0 else active * 100.0 / stations.size
            ),
            skaReference = SKAReference(SKA_DISHES, SKA_AREA_KM2, "Square Kilometre Array")
        )
    }

    private companion object {
        /** A station's antenna is taken as one square metre of collecting area. */
        const val STATION_AREA_KM2 = 1e-6
        const val SKA_AREA_KM2 = 1.0
        const val SKA_DISHES = 197
    }
}
