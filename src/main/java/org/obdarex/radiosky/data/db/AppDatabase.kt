/*
 * Room database for the cached_observations table, with Instant columns stored through Converters.
 * The companion keeps a single database object per process using double-checked locking. A schema
 * version change drops and rebuilds the tables, which discards cached rows.
 */
package org.obdarex.radiosky.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import org.obdarex.radiosky.data.db.dao.CachedObservationDao
import org.obdarex.radiosky.data.db.entity.CachedObservation

@Database(
    entities = [CachedObservation::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun observationDao(): CachedObservationDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // The application context keeps the process-wide singleton from holding a
                // shorter-lived Activity context.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "radiosky_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
