/*
 * Drives ObservationService through its companion helpers under Robolectric. startObservation and
 * stopObservation only queue intents on the application, and startedService hands the next queued
 * intent to a ServiceController that creates and starts the service by hand. One test lets a short
 * meteor run finish against a MockWebServer and checks both the upload and the final notification.
 * The other stops a long hydrogen run midway. Both read progress from notification id 1001 and its
 * android.text extra.
 */
package org.obdarex.radiosky.service

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.data.model.ObservationMode
import org.obdarex.radiosky.json
import org.obdarex.radiosky.startServer
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.attachDongle
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.runMainLooperUntil
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class ObservationServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Takes the next intent the application started and delivers it as a start command with flags
     * 0 and start id 1. Each call consumes one queued intent, so it must follow startObservation.
     */
    private fun startedService(): ServiceController<ObservationService> =
        Robolectric.buildService(ObservationService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)

    private fun notificationText() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(1001)?.extras?.getString("android.text")

    @Test
    fun observesUploadsAndStopsItself() {
        val server = startServer(
            "GET /api/stations" to json("""[{"id":"s1","name":"Roof","location":{"type":"Point","coordinates":[2.0,1.0]},"hardware_type":"rtl-sdr","antenna_type":null,"last_heartbeat":null,"observation_count":0,"status":"online"}]"""),
            "POST /api/observations" to json("""{"id":"o1","station_id":"s1","mode":"meteor","observation_time":"t","processed":true}""")
        )
        try {
            attachDongle(app)
            // The small 0.05f argument keeps this run short enough to wait for its end, and the 20
            // passed here is later expected in the upload body.
            ObservationService.startObservation(app, ObservationMode.METEOR, 0.05f, 20)
            val service = startedService().get()
            runMainLooperUntil { shadowOf(service).isStoppedBySelf }
            assertEquals("Observation complete!", notificationText())
            // Two requests are expected, the station lookup and then the observation post, so the
            // second takeRequest is the upload.
            assertEquals(2, server.requestCount)
            val upload = (server.takeRequest() to server.takeRequest()).second.body.readUtf8()
            listOf("s1", "meteor", "20", "spectrum_data").forEach { assertTrue(it, upload.contains(it)) }
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun stopObservationStopsTheService() {
        attachDongle(app)
        ObservationService.startObservation(app, ObservationMode.HYDROGEN, 60f, null)
        val controller = startedService()
        // Waiting for this text makes sure collection has begun before the stop intent arrives.
        runMainLooperUntil { notificationText() == "Collecting samples..." }
        ObservationService.stopObservation(app)
        val stop = shadowOf(app).nextStartedService
        // The stop intent goes to the same controller with start id 2, so the running instance
        // receives it rather than a fresh one.
        controller.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
        // The cancelled observation posts no error after its notification is gone.
        Thread.sleep(500)
        assertEquals(null, notificationText())
    }
}
