/*
 * Checks the app's plain models without a server or database. Event and Station must survive a
 * Parcel round trip, both with their optional fields set and with them null. Network responses
 * must map to models, with coordinates taken from the response's location list and defaults filled
 * in. ObservationMode must resolve by exact id and through its aliases, and the Room Converters
 * must round-trip Instants and null.
 */
package org.obdarex.radiosky.data

import android.os.Parcel
import android.os.Parcelable
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.data.db.Converters
import org.obdarex.radiosky.data.model.Event
import org.obdarex.radiosky.data.model.ObservationMode
import org.obdarex.radiosky.data.model.Station
import org.obdarex.radiosky.network.EventResponse
import org.obdarex.radiosky.network.LocationData
import org.obdarex.radiosky.network.StationResponse
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    /**
     * Writes into a fresh parcel and rewinds it to the start so the creator reads from the first
     * byte, then recycles the parcel.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun eventsAndStationsSurviveAParcelWithAndWithoutOptionalValues() {
        val event = Event("e1", "hydrogen", 0.9, "2026-01-01T00:00:00Z", 1.42e9, 2.4e6, 3, listOf("s1", "s2"))
        assertEquals(event, roundTrip(event, Event.CREATOR))
        // Run a second time with the optional fields null, because the parcel must record their
        // absence as well as their values.
        val bare = event.copy(verificationCount = null, contributingStations = null)
        assertEquals(bare, roundTrip(bare, Event.CREATOR))

        val station = Station("s1", "Roof", -33.8, 151.2, "rtl-sdr", "dipole", "2026-01-01T00:00:00Z", 7)
        assertEquals(station, roundTrip(station, Station.CREATOR))
        val bareStation = station.copy(lastHeartbeat = null, observationCount = null)
        assertEquals(bareStation, roundTrip(bareStation, Station.CREATOR))
    }

    @Test
    fun responsesMapToModels() {
        val event = EventResponse("e1", "pulsar", 0.7, "t", 4e8, 1e8, null, null).toEvent()
        assertEquals(Event("e1", "pulsar", 0.7, "t", 4e8, 1e8, null, null), event)

        // The coordinates list is longitude first: listOf(151.2, -33.8) yields latitude -33.8 and
        // longitude 151.2. The null after the hardware type becomes "Unknown" in the Station, and
        // "online" is not carried over.
        val response = StationResponse("s1", "Roof", LocationData("Point", listOf(151.2, -33.8)), "rtl-sdr", null, null, 4, "online")
        assertEquals(Station("s1", "Roof", -33.8, 151.2, "rtl-sdr", "Unknown", null, 4), response.toStation())
        // With a single value, that value is read as the longitude and the latitude falls back to
        // 0.0.
        val short = response.copy(location = LocationData("Point", listOf(151.2))).toStation()
        assertEquals(0.0, short.latitude, 0.0)
        assertEquals(151.2, short.longitude, 0.0)
    }

    @Test
    fun observationModesResolveByIdAndAliases() {
        assertSame(ObservationMode.WIDEBAND_SURVEY, ObservationMode.fromId("wideband"))
        // Lookup matches the exact id string only: neither the constant's name nor a different
        // capitalisation resolves.
        assertNull(ObservationMode.fromId("WIDEBAND_SURVEY"))
        assertNull(ObservationMode.fromId("Hydrogen"))
        // Each constant's id is looked up, and the test expects eight distinct results across the
        // constants.
        assertEquals(8, ObservationMode.values().map { ObservationMode.fromId(it.id) }.toSet().size)
        // Aliases are the same objects as the constants, not separate values.
        assertSame(ObservationMode.HYDROGEN, ObservationMode.HYDROGEN_LINE)
        assertSame(ObservationMode.METEOR, ObservationMode.METEOR_SCATTER)
    }

    @Test
    fun convertersRoundTripInstantsAndNull() {
        val converters = Converters()
        val instant = Instant.parse("2026-12-17T10:15:30.123Z")
        // The instant carries milliseconds, so an exact match shows the converters keep at least
        // millisecond precision.
        assertEquals(instant, converters.fromTimestamp(converters.toTimestamp(instant)))
        assertNull(converters.fromTimestamp(converters.toTimestamp(null)))
    }
}
