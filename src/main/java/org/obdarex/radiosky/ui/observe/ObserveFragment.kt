/*
 * Shows a screen where the user picks an observation mode, sets the integration time and gain with
 * sliders, and starts or stops an observation, while mirroring the view model's state.
 * onCreateView inflates the binding. onViewCreated then wires the mode list, the sliders and the
 * button, and launches one collector per view model stream. onDestroyView clears the binding. The
 * binding is therefore only usable between those two callbacks, and every setup and collector step
 * relies on that.
 */
package org.obdarex.radiosky.ui.observe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import org.obdarex.radiosky.R
import org.obdarex.radiosky.data.model.ObservationMode
import org.obdarex.radiosky.databinding.FragmentObserveBinding

class ObserveFragment : Fragment() {

    /**
     * Backing field for the binding, kept nullable so onDestroyView can drop its reference to the
     * views.
     */
    private var _binding: FragmentObserveBinding? = null
    /**
     * Throws if read while _binding is null, that is, before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment rather than its view, so the view model outlives view recreation
     * while the collectors below are relaunched with each new view.
     */
    private val viewModel: ObserveViewModel by viewModels()
    private lateinit var modeAdapter: ObservationModeAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentObserveBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Mode selection RecyclerView
        setupModeSelection()

        // Observe button
        setupObserveButton()

        // ViewModel observers
        observeViewModel()
    }

    private fun setupModeSelection() {
        // The callback reads modeAdapter, which is safe because it only runs on a click, after the
        // lateinit field is assigned. The highlighted index is looked up in the list the adapter
        // currently holds.
        modeAdapter = ObservationModeAdapter { mode ->
            viewModel.selectMode(mode)
            modeAdapter.setSelected(modeAdapter.currentList.indexOf(mode))
        }

        binding.modeRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = modeAdapter
        }

        // Set initial modes
        val modes = ObservationMode.values().toList()
        // Every ObservationMode value is submitted in declaration order, so the list is fixed at
        // setup.
        modeAdapter.submitList(modes)
    }

    private fun setupObserveButton() {
        // The view model gets the raw Float, but the label truncates it, so 12.7 is shown as
        // "Integration: 12s".
        binding.integrationTimeSlider.addOnChangeListener { _, value, _ ->
            viewModel.setIntegrationTime(value)
            binding.statusText.text = "Integration: ${value.toInt()}s"
        }

        binding.gainSlider.addOnChangeListener { _, value, _ ->
            if (value < 0) {
                viewModel.setGain(null) // Auto
                binding.statusText.text = "Gain: Auto"
            } else {
                viewModel.setGain(value.toInt())
                binding.statusText.text = "Gain: ${value.toInt()} dB"
            }
        }

        binding.observeButton.setOnClickListener {
            // Toggles on the current value at click time. The button can only be clicked while the
            // RTL-SDR is reported connected, because the first collector below disables it
            // otherwise.
            if (viewModel.isObserving.value) {
                viewModel.stopObservation()
            } else {
                viewModel.startObservation()
            }
        }
    }

    private fun observeViewModel() {
        // RTL-SDR connection status
        viewLifecycleOwner.lifecycleScope.launch {
            // Each collector runs in the view lifecycle's scope, so collection stops when the view
            // is destroyed.
            viewModel.rtlsdrConnected.collect { connected ->
                if (connected) {
                    binding.rtlsdrStatusIcon.setColorFilter(
                        resources.getColor(R.color.secondary, null)
                    )
                    binding.rtlsdrStatusText.text = getString(R.string.rtlsdr_connected)
                    binding.observeButton.isEnabled = true
                } else {
                    binding.rtlsdrStatusIcon.setColorFilter(
                        resources.getColor(R.color.text_tertiary, null)
                    )
                    binding.rtlsdrStatusText.text = getString(R.string.rtlsdr_not_connected)
                    binding.observeButton.isEnabled = false
                }
            }
        }

        // GPS Location
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.gpsLocation.collect { location ->
                if (location != null) {
                    binding.gpsStatusIcon.setColorFilter(
                        resources.getColor(R.color.secondary, null)
                    )
                    binding.gpsStatusText.text = getString(
                        R.string.gps_acquired,
                        location.latitude,
                        location.longitude
                    )
                } else {
                    binding.gpsStatusIcon.setColorFilter(
                        resources.getColor(R.color.text_tertiary, null)
                    )
                    binding.gpsStatusText.text = getString(R.string.gps_acquiring)
                }
            }
        }

        // Observation status
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isObserving.collect { observing ->
                if (observing) {
                    binding.observeButton.text = getString(R.string.stop_observation)
                    binding.observeButton.setBackgroundColor(
                        resources.getColor(R.color.error, null)
                    )
                } else {
                    binding.observeButton.text = getString(R.string.start_observation)
                    binding.observeButton.setBackgroundColor(
                        resources.getColor(R.color.primary, null)
                    )
                }
            }
        }

        // Status message
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.statusMessage.collect { message ->
                if (message.isNotEmpty()) {
                    binding.statusText.text = message
                }
            }
        }

        // Error message
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.errorMessage.collect { error ->
                if (error.isNotEmpty()) {
                    Snackbar.make(
                        binding.root,
                        error,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so the binding is released once the view is torn down.
        _binding = null
    }
}
