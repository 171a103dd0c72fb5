/*
 * Inflates every generated view binding of the app once, using an inflater from the launched
 * activity so the layouts resolve against its themed context. A layout that no longer has a view
 * its binding expects fails here, before any screen test reaches it.
 */
package org.obdarex.radiosky.ui

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.launch
import org.obdarex.radiosky.databinding.FragmentDashboardBinding
import org.obdarex.radiosky.databinding.FragmentEventsBinding
import org.obdarex.radiosky.databinding.FragmentObserveBinding
import org.obdarex.radiosky.databinding.FragmentSettingsBinding
import org.obdarex.radiosky.databinding.FragmentSignInBinding
import org.obdarex.radiosky.databinding.FragmentSpectrumBinding
import org.obdarex.radiosky.databinding.FragmentStationsBinding
import org.obdarex.radiosky.databinding.ItemDropdownBinding
import org.obdarex.radiosky.databinding.ItemEventBinding
import org.obdarex.radiosky.databinding.ItemObservationModeBinding
import org.obdarex.radiosky.databinding.ItemStationBinding
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        val inflater = LayoutInflater.from(launch())
        // Each entry is a binding's static inflate(LayoutInflater) taken as a function reference,
        // so a single map call inflates all of them.
        val bindings: List<(LayoutInflater) -> ViewBinding> = listOf(
            FragmentDashboardBinding::inflate, FragmentEventsBinding::inflate, FragmentObserveBinding::inflate,
            FragmentSettingsBinding::inflate, FragmentSignInBinding::inflate, FragmentSpectrumBinding::inflate,
            FragmentStationsBinding::inflate, ItemDropdownBinding::inflate, ItemEventBinding::inflate,
            ItemObservationModeBinding::inflate, ItemStationBinding::inflate
        )
        // bind() throws on a missing view and the root getter casts, so each inflate checks its layout.
        assertEquals(11, bindings.map { it(inflater).root }.distinct().size)
    }
}
