/*
 * Checks the activity's navigation and the application's start-up. Navigation goes through the
 * bottom bar's five items, plus an options menu item for settings. Each change is committed only
 * after the main looper is idled, and then the fragment filling nav_host_fragment is compared by
 * class. The second test checks that the application registers itself as
 * RadioSkyApplication.instance and creates the observation notification channel.
 */
package org.obdarex.radiosky.ui

import android.app.NotificationManager
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.R
import org.obdarex.radiosky.launch
import org.obdarex.radiosky.RadioSkyApplication
import org.obdarex.radiosky.ui.dashboard.DashboardFragment
import org.obdarex.radiosky.ui.events.EventsFragment
import org.obdarex.radiosky.ui.observe.ObserveFragment
import org.obdarex.radiosky.ui.settings.SettingsFragment
import org.obdarex.radiosky.ui.spectrum.SpectrumFragment
import org.obdarex.radiosky.ui.stations.StationsFragment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun opensOnTheDashboardAndEachItemShowsItsScreen() {
        val activity = launch()
        // Reads the class of whichever fragment currently fills the navigation host. The !! fails
        // the test if none is attached.
        fun shown(): Class<out Fragment> = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.javaClass
        assertEquals(DashboardFragment::class.java, shown())

        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(5, navigation.menu.size())
        // The map ends on the dashboard, so the start screen is also reached again by selection
        // after the other items.
        mapOf(
            R.id.observeFragment to ObserveFragment::class.java,
            R.id.spectrumFragment to SpectrumFragment::class.java,
            R.id.stationsFragment to StationsFragment::class.java,
            R.id.eventsFragment to EventsFragment::class.java,
            R.id.dashboardFragment to DashboardFragment::class.java
        ).forEach { (item, screen) ->
            navigation.selectedItemId = item
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, shown())
        }

        // Settings is not on the bottom bar, so it is reached by clicking the options menu item
        // through the activity shadow.
        shadowOf(activity).clickMenuItem(R.id.settingsFragment)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SettingsFragment::class.java, shown())
    }

    @Test
    fun theApplicationSetsItselfUpAtStart() {
        val app = launch().application
        assertSame(app, RadioSkyApplication.instance)
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel(RadioSkyApplication.OBSERVATION_CHANNEL_ID))
    }
}
