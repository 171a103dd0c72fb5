/*
 * Makes itself reachable through a static instance at startup, builds the database and API client
 * lazily on first access, and starts Firebase only outside debug builds. It also registers a
 * low-importance channel for observation notifications. Other code can reach the database through
 * instance only after onCreate has assigned it.
 */
package org.obdarex.radiosky

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.google.firebase.FirebaseApp
import org.obdarex.radiosky.data.db.AppDatabase
import org.obdarex.radiosky.network.ApiClient

class RadioSkyApplication : Application() {

    companion object {
        /**
         * Reading instance before onCreate runs throws UninitializedPropertyAccessException, and
         * only this class can assign it.
         */
        lateinit var instance: RadioSkyApplication
            private set

        const val OBSERVATION_CHANNEL_ID = "observation_channel"
        val DEBUG_MODE = BuildConfig.DEBUG
    }

    val database: AppDatabase by lazy { AppDatabase.getInstance(this) }
    val apiClient: ApiClient by lazy { ApiClient(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Firebase is initialized only in non-debug builds
        if (!DEBUG_MODE) {
            try {
                FirebaseApp.initializeApp(this)
            } catch (e: Exception) {
                // Initialization failures are ignored
            }
        }

        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        // Notification channels exist only from Android 8.0 (API 26) onward, so older versions
        // skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val observationChannel = NotificationChannel(
                OBSERVATION_CHANNEL_ID,
                "Radio Observations",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Notifications for ongoing radio observations"
                setShowBadge(false)
            }

            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(observationChannel)
        }
    }
}
