package org.obdarex.radiosky.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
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

    private val station = """{"id":"s9","name":"My Station","location":{"type":"Point","coordinates":[0.0,0.0]},
        "hardware_type":"rtl-sdr","antenna_type":"dipole","last_heartbeat":null,"observation_count":0,"status":"online"}"""
    private val observation = """{"id":"o1","station_id":"s9","mode":"meteor","observation_time":"t","processed":true}"""

    private fun openObserveWithDongle(): MainActivity {
        attachDongle(RuntimeEnvironment.getApplication())
        val activity = launchOn(R.id.observeFragment)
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
            modes.row(4).performClick()
            runMainLooperUntil { status.text == "Mode: Meteor Scatter" }
            assertEquals(1f to 0.5f, modes.row(4).alpha to modes.row(0).alpha)

            activity.findViewById<Slider>(R.id.gainSlider).value = 10f
            assertEquals("Gain: 10 dB", status.text.toString())
            activity.findViewById<Slider>(R.id.gainSlider).value = -1f
            assertEquals("Gain: Auto", status.text.toString())
            activity.findViewById<Slider>(R.id.integrationTimeSlider).value = 1f
            assertEquals("Integration: 1s", status.text.toString())

            activity.findViewById<TextView>(R.id.observeButton).performClick()
            runMainLooperUntil { status.text == "Observation complete!" }

            val requests = server.requests()
            assertEquals(listOf("GET", "POST", "POST"), requests.map { it.method })
            assertTrue(requests[1].body.readUtf8().contains("\"name\":\"My Station\""))
            val upload = requests[2].body.readUtf8()
            listOf("s9", "meteor", "143050000", "auto", "spectrum_data").forEach { assertTrue(it, upload.contains(it)) }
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
            activity.findViewById<Slider>(R.id.integrationTimeSlider).value = 1f
            activity.findViewById<TextView>(R.id.observeButton).performClick()
            runMainLooperUntil { snackbarText(activity)?.startsWith("Error: HTTP 500") == true }
            assertTrue(server.requests()[1].body.readUtf8().contains("\r\n\r\ns9\r\n"))
        } finally {
            server.shutdown()
        }
    }
}
