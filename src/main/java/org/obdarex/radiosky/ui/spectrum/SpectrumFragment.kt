/*
 * Shows a live spectrum plot with controls that drive SpectrumViewModel. onViewCreated styles the
 * chart, wires the sliders and the start/stop button to the view model, then starts collectors
 * that restyle the button, redraw the plot and show errors. The collectors run in the view's
 * lifecycle scope, so they stop when the view is destroyed. Leaving the view also stops monitoring
 * and releases the binding.
 */
package org.obdarex.radiosky.ui.spectrum

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import org.obdarex.radiosky.R
import org.obdarex.radiosky.databinding.FragmentSpectrumBinding

class SpectrumFragment : Fragment() {
    
    private var _binding: FragmentSpectrumBinding? = null
    /**
     * Throws if read after onDestroyView has nulled _binding, so it is only used while the view
     * exists.
     */
    private val binding get() = _binding!!
    
    private val viewModel: SpectrumViewModel by viewModels()
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSpectrumBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupChart()
        setupControls()
        observeViewModel()
    }
    
    private fun setupChart() {
        binding.spectrumChart.apply {
            description.isEnabled = false
            setTouchEnabled(true)
            isDragEnabled = true
            setScaleEnabled(true)
            setPinchZoom(true)
            setDrawGridBackground(false)
            
            legend.isEnabled = false
            
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                textColor = resources.getColor(R.color.text_secondary, null)
                setDrawGridLines(true)
                gridColor = resources.getColor(R.color.surface_variant, null)
                valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Truncates Hz to whole MHz, e.g. 100.7e6 gives 100.7, shown as "100 MHz".
                        return "${(value / 1e6).toInt()} MHz"
                    }
                }
            }
            
            axisLeft.apply {
                textColor = resources.getColor(R.color.text_secondary, null)
                setDrawGridLines(true)
                gridColor = resources.getColor(R.color.surface_variant, null)
                // A fixed range stops the y scale from jumping as each new frame arrives.
                axisMinimum = -120f
                axisMaximum = -20f
            }
            
            axisRight.isEnabled = false
        }
    }
    
    private fun setupControls() {
        // Runs on every slider change and passes the value on unchanged, then updates the label to
        // match.
        binding.updateRateSlider.addOnChangeListener { _, value, _ ->
            viewModel.setUpdateRate(value)
            binding.updateRateLabel.text = getString(R.string.update_rate_format, value)
        }
        
        binding.averagingSlider.addOnChangeListener { _, value, _ ->
            viewModel.setAveraging(value.toInt())
            // The slider's float is truncated, so 4.0 becomes 4 for both the view model and the
            // label.
            binding.averagingLabel.text = getString(R.string.averaging_format, value.toInt())
        }
        
        binding.toggleButton.setOnClickListener {
            // Reads the current state to choose the action; the button's text and colour change
            // later, in the isMonitoring collector.
            if (viewModel.isMonitoring.value) {
                viewModel.stopMonitoring()
            } else {
                viewModel.startMonitoring()
            }
        }
    }
    
    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // collect does not return while the flow is active, so each flow gets its own launch.
            viewModel.isMonitoring.collect { monitoring ->
                if (monitoring) {
                    binding.toggleButton.text = getString(R.string.stop_monitoring)
                    binding.toggleButton.setBackgroundColor(resources.getColor(R.color.error, null))
                } else {
                    binding.toggleButton.text = getString(R.string.start_monitoring)
                    binding.toggleButton.setBackgroundColor(resources.getColor(R.color.primary, null))
                }
            }
        }
        
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.spectrumData.collect { data ->
                data?.let { updateChart(it.frequencies, it.powers) }
            }
        }
        
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.errorMessage.collect { error ->
                if (error.isNotEmpty()) {
                    Snackbar.make(binding.root, error, Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }
    
    private fun updateChart(frequencies: FloatArray, powers: FloatArray) {
        val entries = ArrayList<Entry>()
        // If the arrays differ in length, the longer one's extra tail is dropped, e.g. 1024
        // frequencies and 1000 powers give 1000 points.
        val minSize = minOf(frequencies.size, powers.size)
        
        for (i in 0 until minSize) {
            // X is the frequency in Hz. The bins arrive in FFT order (centre, positive, then
            // negative); MPAndroidChart expects ascending x, so the entries are sorted below.
            entries.add(Entry(frequencies[i], powers[i]))
        }
        entries.sortBy { it.x }
        
        // A new data set replaces the whole chart each frame. The label is never shown because the
        // legend is disabled.
        val dataSet = LineDataSet(entries, "Spectrum").apply {
            color = resources.getColor(R.color.secondary, null)
            setDrawCircles(false)
            setDrawValues(false)
            lineWidth = 1.5f
            mode = LineDataSet.Mode.LINEAR
        }
        
        binding.spectrumChart.data = LineData(dataSet)
        // Redraws the chart with the data just set.
        binding.spectrumChart.invalidate()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Stops monitoring before the binding is released, so data does not keep coming in while
        // no view exists, for example while the fragment is on the back stack.
        viewModel.stopMonitoring()
        _binding = null
    }
}
