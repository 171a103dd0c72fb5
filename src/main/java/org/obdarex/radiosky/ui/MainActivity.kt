/*
 * Routes both navigation paths through show, which maps a menu item id to a new fragment and swaps
 * it into nav_host_fragment. Bottom-navigation selections and the settings menu item both end in
 * that one method. The dashboard is placed only on a fresh start. After recreation, the fragment
 * manager restores whichever screen was showing.
 */
package org.obdarex.radiosky.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.obdarex.radiosky.R
import org.obdarex.radiosky.ui.dashboard.DashboardFragment
import org.obdarex.radiosky.ui.events.EventsFragment
import org.obdarex.radiosky.ui.observe.ObserveFragment
import org.obdarex.radiosky.ui.settings.SettingsFragment
import org.obdarex.radiosky.ui.spectrum.SpectrumFragment
import org.obdarex.radiosky.ui.stations.StationsFragment

/**
 * Shows one screen at a time in nav_host_fragment: the bottom navigation picks among five,
 * the action bar's menu opens Settings.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Returning true tells the view to mark the tapped item as selected.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnItemSelectedListener { item ->
            show(item.itemId)
            true
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            show(R.id.dashboardFragment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.settingsFragment) {
            show(item.itemId)
            return true
        }
        // Other items get the default handling, which returns false unless a superclass handles
        // them.
        return super.onOptionsItemSelected(item)
    }

    private fun show(itemId: Int) {
        // A new instance is made on each call, so reselecting a screen rebuilds it from scratch.
        // Any id not listed falls back to the dashboard.
        val fragment: Fragment = when (itemId) {
            R.id.observeFragment -> ObserveFragment()
            R.id.spectrumFragment -> SpectrumFragment()
            R.id.stationsFragment -> StationsFragment()
            R.id.eventsFragment -> EventsFragment()
            R.id.settingsFragment -> SettingsFragment()
            else -> DashboardFragment()
        }
        // replace removes the current fragment, and nothing is added to the back stack, so Back
        // leaves the activity instead of returning to the previous screen.
        supportFragmentManager.beginTransaction()
            .replace(R.id.nav_host_fragment, fragment)
            .commit()
    }
}
