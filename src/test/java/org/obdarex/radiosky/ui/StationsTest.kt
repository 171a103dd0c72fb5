/*
 * Checks the stations screen against a MockWebServer, and the StationsAdapter rows on their own.
 * The screen tests list one station, create another through the dialog, and expect a reload
 * afterwards. They also check the empty state and its create button when no stations exist. The
 * adapter test binds one view holder repeatedly with varied coordinates and heartbeat ages. Its
 * text shows the hemisphere formatting, the Online or Offline state, the last-seen wording and
 * where their thresholds fall.
 */
package org.obdarex.radiosky.ui

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.R
import org.obdarex.radiosky.data.model.Station
import org.obdarex.radiosky.json
import org.obdarex.radiosky.launchOn
import org.obdarex.radiosky.requests
import org.obdarex.radiosky.row
import org.obdarex.radiosky.startServer
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.runMainLooperUntil
import org.obdarex.radiosky.ui.stations.StationsAdapter
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StationsTest {

    /**
     * GeoJSON Point coordinates list longitude before latitude, so this station is at latitude
     * -33.8688 and longitude 151.2093.
     */
    private val sydney = """{"id":"s1","name":"Sydney","location":{"type":"Point","coordinates":[151.2093,-33.8688]},
        "hardware_type":"rtl-sdr","antenna_type":"dipole","last_heartbeat":null,"observation_count":12,"status":"offline"}"""

    @Test
    fun stationsFromTheServerAreListedAndCreateAddsOne() {
        val server = startServer("GET /api/stations" to json("[$sydney]"), "POST /api/stations" to json(sydney))
        try {
            val activity = launchOn(R.id.stationsFragment)
            val list = activity.findViewById<RecyclerView>(R.id.stationsRecyclerView)
            runMainLooperUntil { list.adapter?.itemCount == 1 }
            val row = list.row(0)
            assertEquals("Sydney", row.findViewById<TextView>(R.id.stationName).text.toString())
            // Hardware and antenna types are joined with a bullet, and the count is followed by
            // the word observations.
            assertEquals("rtl-sdr • dipole", row.findViewById<TextView>(R.id.stationHardware).text.toString())
            assertEquals("12 observations", row.findViewById<TextView>(R.id.observationCount).text.toString())

            activity.findViewById<View>(R.id.createStationFab).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.stationNameInput).setText("Roof")
            dialog.findViewById<EditText>(R.id.hardwareTypeInput).setText("airspy")
            dialog.findViewById<EditText>(R.id.antennaTypeInput).setText("horn")
            dialog.findViewById<View>(R.id.createButton).performClick()
            // The test waits for at least four requests so that the reload following the create
            // has been made.
            runMainLooperUntil { server.requestCount >= 4 }

            // Destructuring skips the first captured request and takes the second as the create
            // and the third as the reload.
            val (_, create, reload) = server.requests()
            assertEquals("POST", create.method)
            val body = create.body.readUtf8()
            // The dialog's three fields must arrive under their JSON names, and the body must also
            // include a latitude of 0.0.
            listOf("\"name\":\"Roof\"", "\"hardware_type\":\"airspy\"", "\"antenna_type\":\"horn\"", "\"latitude\":0.0")
                .forEach { assertTrue(it, body.contains(it)) }
            assertEquals("GET", reload.method)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun noStationsShowsTheEmptyState() {
        val server = startServer("GET /api/stations" to json("[]"))
        try {
            val activity = launchOn(R.id.stationsFragment)
            val empty = activity.findViewById<View>(R.id.emptyState)
            runMainLooperUntil { empty.visibility == View.VISIBLE }
            // With no stations, the list is hidden as GONE, and the empty state's own button opens
            // the create dialog.
            assertEquals(View.GONE, activity.findViewById<View>(R.id.stationsRecyclerView).visibility)
            activity.findViewById<View>(R.id.createFirstStationButton).performClick()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun rowsShowHemispheresOnlineStateAndLastSeen() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_RadioSky)
        // The adapter gets an empty click handler. The holder is created with a themed FrameLayout
        // as parent so that the row layout can inflate.
        val adapter = StationsAdapter {}
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        fun bind(lat: Double, lon: Double, minutesAgo: Long?): View {
            // The heartbeat is an ISO instant minutesAgo minutes before now; a null minutesAgo
            // leaves the station with no heartbeat.
            val heartbeat = minutesAgo?.let { Instant.now().minus(Duration.ofMinutes(it)).toString() }
            holder.bind(Station("s", "S", lat, lon, "rtl-sdr", "dipole", heartbeat, null))
            return holder.itemView
        }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

        // Negative latitude becomes S and negative longitude W, each with four decimals, so -0.12
        // is shown as 0.1200°W.
        assertEquals("33.8688°S, 151.2093°E", bind(-33.8688, 151.2093, null).text(R.id.stationLocation))
        assertEquals("51.5000°N, 0.1200°W", bind(51.5, -0.12, null).text(R.id.stationLocation))
        // No heartbeat reads Never and Offline. Ages of 0 and 4 minutes are Online and 5 minutes
        // is Offline, so the online cut-off falls between 4 and 5 minutes.
        assertEquals("Never" to "Offline", bind(0.0, 0.0, null).let { it.text(R.id.lastSeen) to it.text(R.id.statusChip) })
        assertEquals("Just now" to "Online", bind(0.0, 0.0, 0).let { it.text(R.id.lastSeen) to it.text(R.id.statusChip) })
        assertEquals("4m ago" to "Online", bind(0.0, 0.0, 4).let { it.text(R.id.lastSeen) to it.text(R.id.statusChip) })
        assertEquals("5m ago" to "Offline", bind(0.0, 0.0, 5).let { it.text(R.id.lastSeen) to it.text(R.id.statusChip) })
        // 119 minutes shows as 1h, so whole hours are rounded down. 3000 minutes, which is 50
        // hours, shows as 2d.
        assertEquals("1h ago", bind(0.0, 0.0, 119).text(R.id.lastSeen))
        assertEquals("2d ago", bind(0.0, 0.0, 3000).text(R.id.lastSeen))
    }
}
