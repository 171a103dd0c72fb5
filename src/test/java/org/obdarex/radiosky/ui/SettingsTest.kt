/*
 * Opens the settings screen through the activity's options menu and checks the account section,
 * the five preference switches and the about section. Each switch is clicked twice. The
 * radiosky_prefs preferences must hold true after the first click and false after the second, so a
 * switch that writes the wrong key, or writes nothing, fails.
 */
package org.obdarex.radiosky.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.R
import org.obdarex.radiosky.launch
import org.obdarex.radiosky.snackbarText
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun openSettings(): MainActivity {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.settingsFragment)
        // Idling the main looper lets the navigation to settings finish before any views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun signOutClearsTheAccountAndSwitchesSaveTheirPreferences() {
        val activity = openSettings()
        val account = activity.findViewById<TextView>(R.id.userEmail)
        // The account text starts as Debug Mode and must read Not signed in once sign-out has run,
        // along with a Signed out snackbar.
        assertEquals("Debug Mode", account.text.toString())

        activity.findViewById<TextView>(R.id.signOutButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Not signed in", account.text.toString())
        assertEquals("Signed out", snackbarText(activity))

        val prefs = activity.getSharedPreferences("radiosky_prefs", Context.MODE_PRIVATE)
        mapOf(
            R.id.autoUploadSwitch to "auto_upload",
            R.id.wifiOnlySwitch to "wifi_only",
            R.id.keepLocalSwitch to "keep_local",
            R.id.notifyEventsSwitch to "notify_events",
            R.id.notifyVerificationsSwitch to "notify_verifications"
        ).forEach { (id, key) ->
            activity.findViewById<SwitchCompat>(id).performClick()
            // Each default is the opposite of the expected value, false here and true below, so a
            // key that was never written cannot pass.
            assertTrue(key, prefs.getBoolean(key, false))
            activity.findViewById<SwitchCompat>(id).performClick()
            assertEquals(key, false, prefs.getBoolean(key, true))
        }
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheProjectPage() {
        val activity = openSettings()
        assertEquals("Version 1.0.0", activity.findViewById<TextView>(R.id.versionText).text.toString())
        activity.findViewById<TextView>(R.id.githubButton).performClick()
        // The activity shadow captures the started intent instead of launching it, so its action
        // and data can be checked.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://repo.example/project", intent.dataString)
    }
}
