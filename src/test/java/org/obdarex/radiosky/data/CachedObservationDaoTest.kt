/*
 * Runs the observation DAO against an in-memory Room database built from AppDatabase, with a fresh
 * database per test and each one closed afterwards. The observation helper builds a row from a
 * creation time, a status and an attempt count, with every other field fixed and the observation
 * time equal to the creation time. The tests cover single-row reads and writes, the order of the
 * pending query and the all-rows flow, the attempt counter, and the two bulk deletes.
 */
package org.obdarex.radiosky.data

import androidx.room.Room
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.data.db.AppDatabase
import org.obdarex.radiosky.data.db.entity.CachedObservation
import org.obdarex.radiosky.data.db.entity.UploadStatus
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CachedObservationDaoTest {

    /**
     * Main-thread queries are allowed because runBlocking calls the DAO on the test thread. JUnit
     * makes a new test instance per method, so each test gets an empty database.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries()
        .build()
    private val dao = db.observationDao()

    @After
    fun close() = db.close()

    private fun observation(createdAt: Long, status: UploadStatus = UploadStatus.PENDING, attempts: Int = 0) =
        CachedObservation(
            stationId = "s1", mode = "hydrogen", observationTime = Instant.ofEpochSecond(createdAt),
            centerFrequency = 1_420_405_751L, bandwidth = 2_400_000, sampleRate = 2_400_000,
            integrationTime = 60f, gain = "auto", latitude = 1.0, longitude = 2.0, altitude = null,
            spectrumFilePath = "/tmp/s.dat.gz", uploadStatus = status, uploadAttempts = attempts,
            createdAt = Instant.ofEpochSecond(createdAt)
        )

    @Test
    fun everyQueryWorksOnARealDatabase() = runBlocking {
        val id = dao.insert(observation(100))
        val stored = dao.getById(id)!!
        // The row read back equals the one written except for the generated id, which shows every
        // column, Instants included, survives storage.
        assertEquals(observation(100).copy(id = id), stored)

        dao.update(stored.copy(gain = "20"))
        assertEquals("20", dao.getById(id)!!.gain)
        assertEquals(listOf(id), dao.getAllFlow().first().map { it.id })
        assertEquals(1, dao.getPendingCountFlow().first())

        // After the move to UPLOADING the pending count drops from 1 to 0, so that count includes
        // only PENDING rows.
        dao.updateStatus(id, UploadStatus.UPLOADING)
        assertEquals(listOf(id), dao.getByStatus(UploadStatus.UPLOADING).map { it.id })
        assertEquals(0, dao.getPendingCountFlow().first())

        dao.setError(id, UploadStatus.FAILED, "timeout")
        assertEquals("timeout", dao.getById(id)!!.errorMessage)

        dao.deleteById(id)
        assertNull(dao.getById(id))
        val other = dao.insert(observation(200))
        dao.delete(dao.getById(other)!!)
        assertNull(dao.getById(other))
    }

    @Test
    fun pendingComesOldestFirstUpToTheLimitAndAllFlowNewestFirst() = runBlocking {
        // Rows go in out of time order, 300, 100 and 200, so ids[1] is the one created at 100 and
        // ids[2] the one at 200.
        val ids = listOf(300L, 100L, 200L).map { dao.insert(observation(it)) }
        dao.insert(observation(50, UploadStatus.COMPLETED))
        // With a limit of 2 the result is the two oldest pending rows, 100 then 200. The COMPLETED
        // row at 50 is older but excluded.
        assertEquals(listOf(ids[1], ids[2]), dao.getPending(limit = 2).map { it.id })
        // The flow holds every status, newest first: 300, 200, 100, 50.
        assertEquals(listOf(300L, 200L, 100L, 50L), dao.getAllFlow().first().map { it.createdAt.epochSecond })
    }

    @Test
    fun incrementUploadAttemptCountsInSqlAndStoresTheTimestamp() = runBlocking {
        val id = dao.insert(observation(100, attempts = 2))
        // The attempt count goes from 2 to 3 in the database, and the ISO-8601 string is stored
        // and read back as the same Instant.
        dao.incrementUploadAttempt(id, UploadStatus.FAILED, "2026-01-02T03:04:05Z")
        val row = dao.getById(id)!!
        assertEquals(3, row.uploadAttempts)
        assertEquals(UploadStatus.FAILED, row.uploadStatus)
        assertEquals(Instant.parse("2026-01-02T03:04:05Z"), row.lastUploadAttempt)
    }

    @Test
    fun deleteCompletedAndDeleteFailedKeepTheRest() = runBlocking {
        val completed = dao.insert(observation(1, UploadStatus.COMPLETED))
        val failedTwice = dao.insert(observation(2, UploadStatus.FAILED, attempts = 2))
        val failedThrice = dao.insert(observation(3, UploadStatus.FAILED, attempts = 3))
        val pending = dao.insert(observation(4, attempts = 5))

        // Only the COMPLETED row is expected to vanish here.
        dao.deleteCompleted()
        assertNull(dao.getById(completed))
        // The FAILED row with three attempts goes, while the FAILED row with two and the PENDING
        // row with five stay.
        dao.deleteFailed()
        assertNull(dao.getById(failedThrice))
        // Filtering keeps the ids still present, so equality shows both surviving rows are there.
        assertEquals(listOf(failedTwice, pending), listOf(failedTwice, pending).filter { dao.getById(it) != null })
    }
}
