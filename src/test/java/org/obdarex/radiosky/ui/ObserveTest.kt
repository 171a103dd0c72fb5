/*
 * Drives the observe screen end to end with an attached dongle and a MockWebServer. Each test
 * chooses settings, starts or stops a run, and checks what reaches the server.
 * openObserveWithDongle must come first in each test, since it waits until the observe button is
 * enabled and the status reads RTL-SDR connected. The three tests cover creating a station when
 * the server lists none, stopping a run before anything is sent, and reusing the first listed
 * station when the upload fails. In the last case the averaged spectrum left in the cache is also
 * checked.
 */
package org.obdarex.radiosky.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import okhttp3.mockwebserver.MockResponse
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.GZIPInputStream
import kotlin.math.pow
import kotlin.math.sqrt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.R
import org.obdarex.radiosky.json
import org.obdarex.radiosky.launchOn
import org.obdarex.radiosky.requests
import org.obdarex.radiosky.row
import org.obdarex.radiosky.snackbarText
import org.obdarex.radiosky.startServer
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.attachDongle
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.runMainLooperUntil
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ObserveTest {

    /**
     * This is the station JSON the mock server returns. The third test reuses it with its id
     * changed to make a second entry.
     */
    private val station = """{"id":"s9","name":"My Station","location":{"type":"Point","coordinates":[0.0,0.0]},
        "hardware_type":"rtl-sdr","antenna_type":"dipole","last_heartbeat":null,"observation_count":0,"status":"online"}"""
    private val observation = """{"id":"o1","station_id":"s9","mode":"meteor","observation_time":"t","processed":true}"""

    private fun openObserveWithDongle(): MainActivity {
        attachDongle(RuntimeEnvironment.getApplication())
        val activity = launchOn(R.id.observeFragment)
        // Waiting for the button to become enabled lets dongle detection finish before the status
        // text is checked.
        runMainLooperUntil { activity.findViewById<TextView>(R.id.observeButton).isEnabled }
        assertEquals("RTL-SDR connected", activity.findViewById<TextView>(R.id.rtlsdrStatusText).text.toString())
        return activity
    }

    @Test
    fun anObservationIsCollectedAndUploadedToANewStation() {
        val server = startServer(
            "GET /api/stations" to json("[]"),
            "POST /api/stations" to json(station),
            "POST /api/observations" to json(observation)
        )
        try {
            val activity = openObserveWithDongle()
            val status = activity.findViewById<TextView>(R.id.statusText)
            val modes = activity.findViewById<RecyclerView>(R.id.modeRecyclerView)
            // Row 4 of the mode list is meteor scatter. Selecting it leaves that row at alpha 1
            // and dims the other rows to 0.5.
            modes.row(4).performClick()
            runMainLooperUntil { status.text == "Mode: Meteor Scatter" }
            assertEquals(1f to 0.5f, modes.row(4).alpha to modes.row(0).alpha)

            activity.findViewById<Slider>(R.id.gainSlider).value = 10f
            assertEquals("Gain: 10 dB", status.text.toString())
            // A gain of -1 is the slider's automatic setting, shown as Gain: Auto and later sent
            // as auto in the upload.
            activity.findViewById<Slider>(R.id.gainSlider).value = -1f
            assertEquals("Gain: Auto", status.text.toString())
            activity.findViewById<Slider>(R.id.integrationTimeSlider).value = 1f
            assertEquals("Integration: 1s", status.text.toString())

            activity.findViewById<TextView>(R.id.observeButton).performClick()
            runMainLooperUntil { status.text == "Observation complete!" }

            val requests = server.requests()
            // With no station listed, the screen creates one before uploading, which gives a GET,
            // then a POST to stations, then a POST to observations.
            assertEquals(listOf("GET", "POST", "POST"), requests.map { it.method })
            assertTrue(requests[1].body.readUtf8().contains("\"name\":\"My Station\""))
            val upload = requests[2].body.readUtf8()
            // The upload must carry the new station id s9, the mode, the value 143050000, the auto
            // gain and the spectrum_data part.
            listOf("s9", "meteor", "143050000", "auto", "spectrum_data").forEach { assertTrue(it, upload.contains(it)) }
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun stoppingAnObservationEndsItsCollection() {
        val server = startServer("GET /api/stations" to json("[]"))
        try {
            val activity = openObserveWithDongle()
            val status = activity.findViewById<TextView>(R.id.statusText)
            val button = activity.findViewById<TextView>(R.id.observeButton)
            button.performClick()
            // Waiting for chunk 2 of 60 means the run is under way, so the second click stops a
            // live collection.
            runMainLooperUntil { status.text.startsWith("Processing chunk 2/60") }
            button.performClick()
            val stoppedAt = System.currentTimeMillis()
            // Waits a full second after the stop so that any late progress text or error would
            // have appeared before the assertions.
            runMainLooperUntil { System.currentTimeMillis() - stoppedAt > 1000 }
            assertEquals("Stopped", status.text.toString())
            assertFalse(snackbarText(activity).orEmpty().startsWith("Error"))
            // A stopped run sends nothing, not even the station lookup, so the server records no
            // request.
            assertEquals(0, server.requests().size)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun theFirstListedStationIsUsedAndAFailedUploadShowsTheError() {
        val server = startServer(
            "GET /api/stations" to json("[$station, ${station.replace("s9", "s10")}]"),
            "POST /api/observations" to MockResponse().setResponseCode(500)
        )
        try {
            val activity = openObserveWithDongle()
            // An integration of 16 sets how many chunks the cached spectrum averages.
            activity.findViewById<Slider>(R.id.integrationTimeSlider).value = 16f
            activity.findViewById<TextView>(R.id.observeButton).performClick()
            runMainLooperUntil { snackbarText(activity)?.startsWith("Error: HTTP 500") == true }
            // The multipart form carries the station id as a field value of its own. The s9 of the
            // first listed station therefore sits between a blank line and CRLF, which s10 would
            // not match.
            assertTrue(server.requests()[1].body.readUtf8().contains("\r\n\r\ns9\r\n"))

            // The spectrum kept in the cache is the mean of the 16 one-second chunks: the spread
            // of its noise floor (one FFT per chunk, about 5.6 dB alone) falls by about 4.
            val kept = RuntimeEnvironment.getApplication().cacheDir.listFiles()!!.single { it.name.startsWith("spectrum_") }
            // The cached file is gzip-compressed, and its numbers are read as little-endian.
            val data = ByteBuffer.wrap(GZIPInputStream(kept.inputStream()).readBytes()).order(ByteOrder.LITTLE_ENDIAN)
            // Each double is read at 4 + 1024 * 8 + i * 8, which skips a 4-byte header and a first
            // block of 1024 doubles. For i = 200 that is 4 + 8192 + 1600 = 9796. Bins 200 to 899
            // serve as the noise floor.
            val floor = (200 until 900).map { data.getDouble(4 + 1024 * 8 + it * 8) }
            val spread = sqrt(floor.sumOf { (it - floor.average()).pow(2) } / floor.size)
            // The spread is a population standard deviation. 5.6 dB divided by about 4 gives
            // roughly 1.4 dB, so the 2.2 bound leaves some margin.
            assertTrue("$spread dB", spread < 2.2)
        } finally {
            server.shutdown()
        }
    }
}
