/*
 * Stores Instant timestamps as ISO-8601 text and parses them back, and null passes through
 * unchanged in both directions.
 */
package org.obdarex.radiosky.data.db

import androidx.room.TypeConverter
import java.time.Instant

/**
 * Type converters for Room database.
 */
class Converters {

    @TypeConverter
    fun fromTimestamp(value: String?): Instant? {
        return value?.let { Instant.parse(it) }
    }

    @TypeConverter
    fun toTimestamp(instant: Instant?): String? {
        return instant?.toString()
    }
}
