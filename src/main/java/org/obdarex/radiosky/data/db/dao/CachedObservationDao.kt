/*
 * Room DAO behind an upload queue of cached observations. Rows are inserted as PENDING and read
 * oldest first. Their status, attempt count and error are then updated by id, and they are deleted
 * once COMPLETED or after repeated failures. The Flow queries re-emit whenever the table changes,
 * so observers see the list and the pending count stay current.
 */
package org.obdarex.radiosky.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.obdarex.radiosky.data.db.entity.CachedObservation
import org.obdarex.radiosky.data.db.entity.UploadStatus

@Dao
interface CachedObservationDao {

    /**
     * With REPLACE, a row whose id already exists is deleted and rewritten. An id of 0 makes Room
     * generate a new id, which is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(observation: CachedObservation): Long

    @Update
    suspend fun update(observation: CachedObservation)

    @Delete
    suspend fun delete(observation: CachedObservation)

    @Query("SELECT * FROM cached_observations WHERE id = :id")
    suspend fun getById(id: Long): CachedObservation?

    @Query("SELECT * FROM cached_observations ORDER BY createdAt DESC")
    fun getAllFlow(): Flow<List<CachedObservation>>

    @Query("SELECT * FROM cached_observations WHERE uploadStatus = :status ORDER BY createdAt ASC")
    suspend fun getByStatus(status: UploadStatus): List<CachedObservation>

    /**
     * The literal 'PENDING' must equal the stored enum name, and renaming that constant would make
     * this query return nothing.
     */
    @Query("SELECT * FROM cached_observations WHERE uploadStatus = 'PENDING' ORDER BY createdAt ASC LIMIT :limit")
    suspend fun getPending(limit: Int = 10): List<CachedObservation>

    @Query("SELECT COUNT(*) FROM cached_observations WHERE uploadStatus = 'PENDING'")
    fun getPendingCountFlow(): Flow<Int>

    @Query("UPDATE cached_observations SET uploadStatus = :status WHERE id = :id")
    suspend fun updateStatus(id: Long, status: UploadStatus)

    /**
     * The increment happens in SQL within this single statement. The timestamp should be in
     * Instant.toString form so that Converters can read it back.
     */
    @Query("UPDATE cached_observations SET uploadStatus = :status, lastUploadAttempt = :timestamp, uploadAttempts = uploadAttempts + 1 WHERE id = :id")
    suspend fun incrementUploadAttempt(id: Long, status: UploadStatus, timestamp: String)

    @Query("UPDATE cached_observations SET uploadStatus = :status, errorMessage = :error WHERE id = :id")
    suspend fun setError(id: Long, status: UploadStatus, error: String)

    @Query("DELETE FROM cached_observations WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM cached_observations WHERE uploadStatus = 'COMPLETED'")
    suspend fun deleteCompleted()

    /**
     * With the default of 3, a FAILED row with 2 attempts is kept and one with 3 attempts is
     * deleted.
     */
    @Query("DELETE FROM cached_observations WHERE uploadStatus = 'FAILED' AND uploadAttempts >= :maxAttempts")
    suspend fun deleteFailed(maxAttempts: Int = 3)
}
