/*
 * Opens the dashboard screen against a MockWebServer and checks how each figure from the dashboard
 * response is formatted. A second test starts no server and checks the snackbar shown when loading
 * fails. Each test waits on the main looper for the asynchronous load before asserting.
 */
package org.obdarex.radiosky.ui

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.R
import org.obdarex.radiosky.json
import org.obdarex.radiosky.launchOn
import org.obdarex.radiosky.snackbarText
import org.obdarex.radiosky.startServer
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.runMainLooperUntil
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {

    @Test
    fun showsTheServersFigures() {
        val server = startServer(
            "GET /api/observations/dashboard" to json(
                """{"statistics":{"total_observations":1234,"total_stations":5,"active_stations":3,
                "recent_observations_24h":7,"total_observation_hours":12.5,"unique_frequencies":2},
                "stations":[{"name":"A","latitude":1.0,"longitude":2.0},{"name":"B","latitude":3.0,"longitude":4.0}],
                "coverage":{"collecting_area_km2":0.000005,"ska_comparison_percent":0.0005,
                "geographic_coverage_percent":1.54,"active_stations_percent":60.0},
                "ska_reference":{"dishes":197,"collecting_area_km2":1.0,"description":"SKA"}}"""
            )
        )
        try {
            val activity = launchOn(R.id.dashboardFragment)
            fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
            // The count shown is the length of the stations array, two, not total_stations of 5.
            // The test waits for it before reading the other figures.
            runMainLooperUntil { text(R.id.stationCountText) == "2 active stations worldwide" }
            // 1234 gains a grouping comma, and 12.5 hours is shown with two decimals as 12.50.
            assertEquals("1,234", text(R.id.totalObservationsValue))
            assertEquals("3/5", text(R.id.activeStationsValue))
            assertEquals("12.50", text(R.id.observationHoursValue))
            assertEquals("7", text(R.id.recentObservationsValue))
            // Worked coverage formats: 0.000005 km² keeps six decimals, a 0.0005 percent
            // comparison rounds to 0.00%, and 1.54 percent becomes 1.5% with one decimal.
            assertEquals("0.000005 km²", text(R.id.collectingAreaValue))
            assertEquals("0.00%", text(R.id.skaComparisonValue))
            assertEquals("1.5%", text(R.id.geographicCoverageValue))
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun anUnreachableServerShowsTheError() {
        // No server is started here, so the load fails and the fragment reports it in a snackbar.
        val activity = launchOn(R.id.dashboardFragment)
        runMainLooperUntil { snackbarText(activity) == "Failed to load dashboard data" }
    }
}
