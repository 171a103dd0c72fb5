/*
 * Checks live spectrum monitoring, both through the fragment and directly through
 * SpectrumViewModel. The fragment tests set averaging and update rate, start monitoring with an
 * attached dongle, and check the chart's 1024 ascending points against its fixed dB axis. Without
 * a dongle they check the error shown instead. The view-model tests reach the private
 * applyAveraging by reflection to pin its sliding window. They also check that changing the mode
 * mid-session restarts monitoring at the new centre frequency without turning it off.
 */
package org.obdarex.radiosky.ui

import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.R
import org.obdarex.radiosky.data.model.ObservationMode
import org.obdarex.radiosky.launchOn
import org.obdarex.radiosky.snackbarText
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.attachDongle
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.runMainLooperUntil
import org.obdarex.radiosky.ui.spectrum.SpectrumData
import org.obdarex.radiosky.ui.spectrum.SpectrumViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpectrumTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun monitoringPutsAveragedSpectraOnTheChartUntilStopped() {
        attachDongle(app)
        val activity = launchOn(R.id.spectrumFragment)
        val toggle = activity.findViewById<TextView>(R.id.toggleButton)
        activity.findViewById<Slider>(R.id.averagingSlider).value = 3f
        assertEquals("Averaging: 3", activity.findViewById<TextView>(R.id.averagingLabel).text.toString())
        activity.findViewById<Slider>(R.id.updateRateSlider).value = 0.5f
        assertEquals("Update rate: 0.5 s", activity.findViewById<TextView>(R.id.updateRateLabel).text.toString())

        toggle.performClick()
        val chart = activity.findViewById<LineChart>(R.id.spectrumChart)
        runMainLooperUntil { chart.data != null }
        assertEquals("Stop Monitoring", toggle.text.toString())
        val entries = chart.data.dataSet.entries
        // The chart must hold 1024 points in ascending frequency. The first point must lie within
        // 1 of the centre frequency minus half the bandwidth.
        assertEquals(1024, entries.size)
        assertTrue(entries.zipWithNext().all { (a, b) -> a.x < b.x })
        val mode = ObservationMode.HYDROGEN
        assertEquals((mode.centerFrequency - mode.bandwidth / 2).toFloat(), entries[0].x, 1f)
        // Both the noise floor and the peak lie inside the fixed dB axis.
        val axis = chart.axisLeft.axisMinimum..chart.axisLeft.axisMaximum
        assertTrue(entries.minOf { it.y } in axis && entries.maxOf { it.y } in axis)

        toggle.performClick()
        runMainLooperUntil { toggle.text == "Start Monitoring" }
        // The snackbar may hold no text, hence orEmpty; only a Monitoring error message fails the
        // check.
        assertFalse(snackbarText(activity).orEmpty().startsWith("Monitoring error"))
    }

    @Test
    fun withoutADongleMonitoringReportsTheError() {
        val activity = launchOn(R.id.spectrumFragment)
        val toggle = activity.findViewById<TextView>(R.id.toggleButton)
        toggle.performClick()
        // Without attachDongle, starting fails with this message and the toggle returns to Start
        // Monitoring.
        runMainLooperUntil { snackbarText(activity) == "Monitoring error: RTL-SDR not found or no permission" }
        assertEquals("Start Monitoring", toggle.text.toString())
    }

    @Test
    fun averagingIsASlidingWindowClearedWhenItsLengthChanges() {
        val viewModel = SpectrumViewModel(app)
        // applyAveraging is private, so it is fetched by reflection and made accessible. frame
        // feeds it a one-bin spectrum and returns the averaged power.
        val average = SpectrumViewModel::class.java.getDeclaredMethod("applyAveraging", SpectrumData::class.java)
            .apply { isAccessible = true }
        fun frame(power: Float) = (average.invoke(viewModel, SpectrumData(floatArrayOf(1f), floatArrayOf(power))) as SpectrumData).powers[0]

        viewModel.setAveraging(2)
        // With a window of 2, the first frame alone gives 1. The next gives (1+2)/2 = 1.5. Then
        // the oldest drops out, giving (2+3)/2 = 2.5.
        assertEquals(listOf(1f, 1.5f, 2.5f), listOf(1f, 2f, 3f).map { frame(it) })
        viewModel.setAveraging(3)
        // Changing the window length to 3 clears the earlier frames, so the next frame averages
        // with nothing and returns 10 unchanged.
        assertEquals(10f, frame(10f))
    }

    @Test
    fun changingTheModeRestartsARunningSession() {
        attachDongle(app)
        val viewModel = SpectrumViewModel(app)
        viewModel.setUpdateRate(0f)
        viewModel.startMonitoring()
        runMainLooperUntil { viewModel.spectrumData.value != null }
        viewModel.setMode(ObservationMode.METEOR)
        // Once the restart has applied the meteor mode, the first frequency of a frame equals that
        // mode's centre frequency.
        runMainLooperUntil { viewModel.spectrumData.value?.frequencies?.first() == ObservationMode.METEOR.centerFrequency.toFloat() }
        val restartedAt = viewModel.spectrumData.value
        // !== compares identity, so any newly published frame counts, showing that the restarted
        // session keeps producing data.
        runMainLooperUntil { viewModel.spectrumData.value !== restartedAt }
        // After the restart, monitoring is still on and the error message is empty.
        assertEquals(true to "", viewModel.isMonitoring.value to viewModel.errorMessage.value)
        viewModel.stopMonitoring()
    }
}
