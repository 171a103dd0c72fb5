/*
 * Holds the settings state for SettingsFragment: a StateFlow with the user's email, and setters
 * that each store one boolean flag in a private shared preferences file. The email is set once
 * when the view model is built and set to null by signOut. The flag setters only write values and
 * never read them back.
 */
package org.obdarex.radiosky.ui.settings

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.obdarex.radiosky.RadioSkyApplication

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val app = getApplication<RadioSkyApplication>()
    /**
     * All five setters share this one private file, each under a fixed key.
     */
    private val prefs: SharedPreferences = app.getSharedPreferences("radiosky_prefs", Context.MODE_PRIVATE)

    private val _userEmail = MutableStateFlow<String?>(null)
    /**
     * Read-only view of the email; null means signed out.
     */
    val userEmail: StateFlow<String?> = _userEmail

    init {
        loadUserEmail()
    }

    /**
     * Picks one of two fixed strings based on DEBUG_MODE; nothing is fetched.
     */
    private fun loadUserEmail() {
        if (!RadioSkyApplication.DEBUG_MODE) {
            _userEmail.value = "user@example.com"
        } else {
            _userEmail.value = "Debug Mode"
        }
    }

    fun signOut() {
        if (RadioSkyApplication.DEBUG_MODE) {
            // In debug mode, just clear local state
        }
        // Setting null pushes the new value to collectors, which show the user as signed out.
        _userEmail.value = null
    }

    fun setAutoUpload(enabled: Boolean) {
        // apply updates memory at once and writes to disk in the background, so it does not block
        // the main thread; the same holds for the setters below.
        prefs.edit().putBoolean("auto_upload", enabled).apply()
    }

    fun setWifiOnly(enabled: Boolean) {
        prefs.edit().putBoolean("wifi_only", enabled).apply()
    }

    fun setKeepLocal(enabled: Boolean) {
        prefs.edit().putBoolean("keep_local", enabled).apply()
    }

    fun setNotifyEvents(enabled: Boolean) {
        prefs.edit().putBoolean("notify_events", enabled).apply()
    }

    fun setNotifyVerifications(enabled: Boolean) {
        prefs.edit().putBoolean("notify_verifications", enabled).apply()
    }
}
