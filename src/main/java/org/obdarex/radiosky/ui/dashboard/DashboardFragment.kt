/*
 * Shows station statistics and coverage figures from DashboardViewModel on a view-bound dashboard.
 * onViewCreated starts three coroutines that collect the view model's data, loading and error
 * streams, then asks the view model to load. Each data value is formatted into the text fields by
 * updateUI. Every UI write checks or relies on the nullable binding, which exists only between
 * onCreateView and onDestroyView. Failures are logged and shown through showErrorState instead of
 * being rethrown.
 */
package org.obdarex.radiosky.ui.dashboard

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import java.text.DecimalFormat
import kotlinx.coroutines.launch
import org.obdarex.radiosky.databinding.FragmentDashboardBinding

/**
 * Dashboard fragment displaying station statistics and coverage
 */
class DashboardFragment : Fragment() {
    
    /**
     * Backing field for the view binding; it is null before onCreateView and after onDestroyView,
     * and the null checks below rely on this.
     */
    private var _binding: FragmentDashboardBinding? = null
    /**
     * Throws if read while _binding is null, so code that may run outside the view's lifetime
     * checks _binding first.
     */
    private val binding get() = _binding!!
    
    /**
     * Scoped to this fragment by viewModels(), so the same instance survives configuration changes
     * and keeps its loaded data.
     */
    private val viewModel: DashboardViewModel by viewModels()
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentDashboardBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        try {
            // Collectors are started before the load is requested, so values emitted by the load
            // have a collector waiting.
            observeViewModel()
            viewModel.loadDashboardData()
        } catch (e: Exception) {
            Log.e("DashboardFragment", "Error in onViewCreated", e)
            showErrorState("Failed to initialize dashboard")
        }
    }
    
    /**
     * All three coroutines run in the view lifecycle's scope, so they are cancelled when the view
     * is destroyed, not when the fragment is.
     */
    private fun observeViewModel() {
        try {
            // Observe dashboard data with error handling
            viewLifecycleOwner.lifecycleScope.launch {
                // If collection itself throws, this coroutine ends and dashboard data stops being
                // observed until the view is recreated.
                try {
                    viewModel.dashboardData.collect { data ->
                        try {
                            // A null value only logs a warning; the fields keep whatever they last
                            // showed.
                            data?.let { updateUI(it) } ?: run {
                                Log.w("DashboardFragment", "Received null dashboard data")
                            }
                        } catch (e: Exception) {
                            Log.e("DashboardFragment", "Error updating UI with dashboard data", e)
                            showErrorState("Failed to display data")
                        }
                    }
                } catch (e: Exception) {
                    Log.e("DashboardFragment", "Error collecting dashboard data", e)
                }
            }
            
            // Observe loading state
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    viewModel.isLoading.collect { isLoading ->
                        try {
                            // Only a true value writes text; when loading turns false nothing
                            // resets it, and the next updateUI replaces it with the station count.
                            if (_binding != null && isLoading) {
                                binding.stationCountText?.text = "Loading..."
                            }
                        } catch (e: Exception) {
                            Log.e("DashboardFragment", "Error updating loading state", e)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("DashboardFragment", "Error collecting loading state", e)
                }
            }
            
            // Observe error messages
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    viewModel.errorMessage.collect { error ->
                        try {
                            // Empty messages are skipped, and nothing is shown once the view's
                            // binding has been cleared.
                            if (error.isNotEmpty() && _binding != null) {
                                Snackbar.make(binding.root, error, Snackbar.LENGTH_LONG).show()
                            }
                        } catch (e: Exception) {
                            Log.e("DashboardFragment", "Error showing error message", e)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("DashboardFragment", "Error collecting error messages", e)
                }
            }
        } catch (e: Exception) {
            Log.e("DashboardFragment", "Critical error in observeViewModel", e)
        }
    }
    
    private fun updateUI(data: DashboardData) {
        // Safety check to prevent crashes
        if (_binding == null) {
            Log.w("DashboardFragment", "updateUI called but binding is null")
            return
        }
        
        try {
            // Formats follow the default locale; for example 1234567 becomes "1,234,567", and 0.5
            // with the second pattern becomes "0.50".
            val numberFormatter = DecimalFormat("#,###")
            val decimalFormatter = DecimalFormat("#,##0.00")
        
        // Each field has its own try so one bad value falls back to a zero text without blanking
        // the others.
        try {
            binding.totalObservationsValue?.text = numberFormatter.format(data.statistics.totalObservations)
        } catch (e: Exception) {
            Log.w("DashboardFragment", "Error updating totalObservations", e)
            binding.totalObservationsValue?.text = "0"
        }
        
        try {
            // Shown as active over total, for example 12 and 40 give "12/40".
            binding.activeStationsValue?.text = "${data.statistics.activeStations}/${data.statistics.totalStations}"
        } catch (e: Exception) {
            Log.w("DashboardFragment", "Error updating activeStations", e)
            binding.activeStationsValue?.text = "0/0"
        }
        
        try {
            binding.observationHoursValue?.text = decimalFormatter.format(data.statistics.totalObservationHours)
        } catch (e: Exception) {
            Log.w("DashboardFragment", "Error updating observationHours", e)
            binding.observationHoursValue?.text = "0.00"
        }
        
        try {
            binding.recentObservationsValue?.text = numberFormatter.format(data.statistics.recentObservations24h)
        } catch (e: Exception) {
            Log.w("DashboardFragment", "Error updating recentObservations", e)
            binding.recentObservationsValue?.text = "0"
        }
        
        // Coverage statistics with error handling
        try {
            // Six decimals are kept, so 0.0123 shows as "0.012300 km²".
            binding.collectingAreaValue?.text = "%.6f km²".format(data.coverage.collectingAreaKm2)
        } catch (e: Exception) {
            Log.w("DashboardFragment", "Error updating collectingArea", e)
            binding.collectingAreaValue?.text = "0.000000 km²"
        }
        
        try {
            // "%%" yields a literal percent sign, so 12.5 shows as "12.50%".
            binding.skaComparisonValue?.text = "%.2f%%".format(data.coverage.skaComparisonPercent)
        } catch (e: Exception) {
            Log.w("DashboardFragment", "Error updating skaComparison", e)
            binding.skaComparisonValue?.text = "0.00%"
        }
        
        try {
            // One decimal is kept, so 37.2 shows as "37.2%".
            binding.geographicCoverageValue?.text = "%.1f%%".format(data.coverage.geographicCoveragePercent)
        } catch (e: Exception) {
            Log.w("DashboardFragment", "Error updating geographicCoverage", e)
            binding.geographicCoverageValue?.text = "0.0%"
        }
        
        // Station info with error handling
        try {
            // A null station list counts as zero stations.
            val stationCount = data.stations?.size ?: 0
            binding.stationCountText?.text = "$stationCount active stations worldwide"
        } catch (e: Exception) {
            Log.w("DashboardFragment", "Error updating stationCount", e)
            binding.stationCountText?.text = "Loading station data..."
        }
        } catch (e: Exception) {
            // Reached only for failures outside the per-field tries, such as constructing the
            // formatters.
            Log.e("DashboardFragment", "Critical error in updateUI", e)
            showErrorState("Failed to update display")
        }
    }
    
    private fun showErrorState(message: String) {
        try {
            if (_binding != null) {
                // The message replaces the station count text, so it stays visible after the
                // snackbar goes away.
                binding.stationCountText?.text = message
                // When the fragment is detached no snackbar is shown, but the text above is still
                // set.
                if (context != null) {
                    Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            Log.e("DashboardFragment", "Error showing error state", e)
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding views after they are destroyed,
        // since the fragment itself can outlive its view.
        _binding = null
    }
}
