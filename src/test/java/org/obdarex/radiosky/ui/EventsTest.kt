/*
 * Checks the events list against a MockWebServer. It covers one event's row formatting, the reload
 * the filter button triggers, the empty state for an empty reply, and the snackbar for an HTTP
 * 500. The waits key on request counts or visible text rather than on single responses, because
 * loading runs asynchronously off the test thread.
 */
package org.obdarex.radiosky.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.R
import org.obdarex.radiosky.json
import org.obdarex.radiosky.launchOn
import org.obdarex.radiosky.requests
import org.obdarex.radiosky.row
import org.obdarex.radiosky.snackbarText
import org.obdarex.radiosky.startServer
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.runMainLooperUntil
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsTest {

    @Test
    fun eventsFromTheServerAreListedAndFilterReloads() {
        val server = startServer(
            "GET /api/events" to json(
                """[{"id":"e1","event_type":"hydrogen","confidence_score":0.87,"detection_time":"2026-12-17T10:00:00Z",
                "peak_frequency":1420405751.0,"bandwidth":2400000.0,"verification_count":2,"contributing_stations":["s1","s2","s3"]}]"""
            )
        )
        try {
            val activity = launchOn(R.id.eventsFragment)
            val list = activity.findViewById<RecyclerView>(R.id.eventsRecyclerView)
            runMainLooperUntil { list.adapter?.itemCount == 1 }
            val row = list.row(0)
            fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
            assertEquals("hydrogen", text(R.id.eventType))
            // 0.87 confidence becomes 87%, and 1420405751 Hz becomes 1420.406 MHz with three
            // decimals.
            assertEquals("87% confidence", text(R.id.confidenceScore))
            assertEquals("1420.406 MHz", text(R.id.eventFrequency))
            // The detection time is shown exactly as the server sent it. The three contributing
            // station ids are counted as 3 stations.
            assertEquals("2026-12-17T10:00:00Z", text(R.id.eventTime))
            assertEquals("3 stations", text(R.id.stationsChip))
            assertEquals("2 verifications", text(R.id.verificationsChip))

            activity.findViewById<View>(R.id.filterButton).performClick()
            runMainLooperUntil { server.requestCount >= 3 }
            // Both captured requests carry the same query, min_confidence=0.5 and limit=100, so
            // the filter reload repeats the initial query.
            assertEquals(List(2) { "/api/events?min_confidence=0.5&limit=100" }, server.requests().map { it.path })
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun noEventsShowsTheEmptyStateAndAServerErrorTheMessage() {
        val empty = startServer("GET /api/events" to json("[]"))
        try {
            val activity = launchOn(R.id.eventsFragment)
            // An empty reply leaves no row to wait on, so the test waits on the request count
            // before checking the empty state.
            runMainLooperUntil { empty.requestCount >= 2 }
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyState).visibility)
        } finally {
            empty.shutdown()
        }
        // A second server takes the place of the first. Its 500 reply makes the load fail, and the
        // fragment shows the error message.
        val failing = startServer("GET /api/events" to MockResponse().setResponseCode(500))
        try {
            val activity = launchOn(R.id.eventsFragment)
            runMainLooperUntil { snackbarText(activity) == "Failed to load events" }
        } finally {
            failing.shutdown()
        }
    }
}
