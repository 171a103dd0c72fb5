/*
 * Robolectric tests of how UploadWorker ends in each case. Before each test, the AppDatabase
 * singleton is cleared by reflection so that it reopens on the fresh Application. A three-byte
 * spectrum file is written to the cache directory, and one CachedObservation that points at it is
 * inserted, with its id kept in rowId. Each test then runs the worker on that id and file, either
 * directly or through a test WorkManager, and checks the Result and whether the row and the file
 * still exist.
 */
package org.obdarex.radiosky.worker

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.data.db.AppDatabase
import org.obdarex.radiosky.data.db.entity.CachedObservation
import org.obdarex.radiosky.json
import org.obdarex.radiosky.startServer
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.runMainLooperUntil
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val spectrum = File(app.cacheDir, "spectrum_1.dat.gz")
    private var rowId = 0L

    @Before
    fun cacheAnObservation() = runBlocking {
        // Each test has an Application of its own: the database singleton is opened anew for it.
        ReflectionHelpers.setStaticField(AppDatabase::class.java, "INSTANCE", null)
        // Only the file's existence is asserted, so any bytes will do.
        spectrum.writeBytes(byteArrayOf(1, 2, 3))
        rowId = AppDatabase.getInstance(app).observationDao().insert(
            CachedObservation(
                stationId = "s1", mode = "solar", observationTime = Instant.now(), centerFrequency = 150_000_000L,
                bandwidth = 10_000_000, sampleRate = 10_000_000, integrationTime = 60f, gain = "auto",
                latitude = 1.0, longitude = 2.0, altitude = null, spectrumFilePath = spectrum.path
            )
        )
    }

    /**
     * Builds the full input, then rebuilds Data without the keys named in leftOut; for example,
     * input(KEY_MODE) keeps the other four entries.
     */
    private fun input(vararg leftOut: String) = workDataOf(
        UploadWorker.KEY_OBSERVATION_ID to rowId,
        UploadWorker.KEY_STATION_ID to "s1",
        UploadWorker.KEY_MODE to "solar",
        UploadWorker.KEY_SPECTRUM_FILE to spectrum.path,
        UploadWorker.KEY_CENTER_FREQ to 150_000_000L
    ).keyValueMap.filterKeys { it !in leftOut }.let { androidx.work.Data.Builder().putAll(it).build() }

    /**
     * Runs the worker once on this thread, without WorkManager, so a retry or failure comes back
     * as the returned Result instead of being rescheduled.
     */
    private fun doWork(vararg leftOut: String): ListenableWorker.Result = runBlocking {
        TestListenableWorkerBuilder.from(app, UploadWorker::class.java).setInputData(input(*leftOut)).build().doWork()
    }

    /**
     * Null once a successful upload has deleted the row.
     */
    private fun row() = runBlocking { AppDatabase.getInstance(app).observationDao().getById(rowId) }

    @Test
    fun workManagerRunsTheUploadThenTheRowAndFileAreGone() {
        val server = startServer("POST /api/observations" to json("""{"id":"o1","station_id":"s1","mode":"solar","observation_time":"","processed":true}"""))
        try {
            // Must come before WorkManager.getInstance so that the instance returned is the test
            // one.
            WorkManagerTestInitHelper.initializeTestWorkManager(app)
            val request = OneTimeWorkRequestBuilder<UploadWorker>().setInputData(input()).build()
            val workManager = WorkManager.getInstance(app)
            workManager.enqueue(request).result.get()
            // The work finishes on background threads, so the main looper is pumped until the
            // state is SUCCEEDED or the 20-second limit fails the test.
            runMainLooperUntil { workManager.getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED }
            // In the multipart body, a part's value follows a blank line after its headers and
            // ends with CRLF, so this matches a part whose value is exactly s1.
            assertTrue(server.takeRequest().body.readUtf8().contains("\r\n\r\ns1\r\n"))
            assertNull(row())
            assertFalse(spectrum.exists())
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun missingInputOrFileFailsForGood() {
        listOf(UploadWorker.KEY_STATION_ID, UploadWorker.KEY_MODE, UploadWorker.KEY_SPECTRUM_FILE).forEach {
            // The key is the assertion message, so a failure names the input that was left out.
            assertEquals(it, ListenableWorker.Result.failure(), doWork(it))
        }
        spectrum.delete()
        assertEquals(ListenableWorker.Result.failure(), doWork())
        // A failure, even for a missing file, leaves the cached row in place.
        assertNotNull(row())
    }

    @Test
    fun aFailedUploadIsRetriedAndKeepsRowAndFile() {
        val server = startServer("POST /api/observations" to MockResponse().setResponseCode(500))
        try {
            assertEquals(ListenableWorker.Result.retry(), doWork())
            assertNotNull(row())
            assertTrue(spectrum.exists())
        } finally {
            server.shutdown()
        }
    }
}
