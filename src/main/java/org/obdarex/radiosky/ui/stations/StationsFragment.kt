/*
 * Calls the application's ApiClient directly, with no view model in between. loadStations fetches
 * the list off the main thread, maps each response to a Station, and either fills the adapter or
 * shows a snackbar. The dialog reads three text fields and passes them to createStation, which
 * posts the new station and, on success, reloads the whole list. All work runs in the view's
 * lifecycle scope, so it is cancelled when the view is destroyed. The binding is valid only while
 * the view exists.
 */
package org.obdarex.radiosky.ui.stations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.obdarex.radiosky.R
import org.obdarex.radiosky.RadioSkyApplication
import org.obdarex.radiosky.databinding.FragmentStationsBinding

/**
 * The network's stations from the server, and a dialog that creates one.
 */
class StationsFragment : Fragment() {

    private var _binding: FragmentStationsBinding? = null
    private val binding get() = _binding!!

    /**
     * Resolved on every access. requireActivity throws if the fragment is not attached, and the
     * cast requires the application to be a RadioSkyApplication.
     */
    private val apiClient get() = (requireActivity().application as RadioSkyApplication).apiClient
    /**
     * A new adapter is created for each view, in onViewCreated.
     */
    private lateinit var stationsAdapter: StationsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentStationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping a station only shows its name in a snackbar.
        stationsAdapter = StationsAdapter { station ->
            Snackbar.make(binding.root, station.name, Snackbar.LENGTH_SHORT).show()
        }
        binding.stationsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = stationsAdapter
        }
        // The floating button and the empty-state button open the same dialog.
        binding.createStationFab.setOnClickListener { showCreateStationDialog() }
        binding.createFirstStationButton.setOnClickListener { showCreateStationDialog() }

        loadStations()
    }

    private fun loadStations() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The request runs on the IO dispatcher, and the result comes back to the scope's main
            // thread before any view is touched.
            val result = withContext(Dispatchers.IO) { apiClient.listStations() }
            result.onSuccess { responses ->
                val stations = responses.map { it.toStation() }
                stationsAdapter.submitList(stations)
                binding.emptyState.isVisible = stations.isEmpty()
                binding.stationsRecyclerView.isVisible = stations.isNotEmpty()
            }.onFailure { e ->
                Snackbar.make(binding.root, "Failed to load stations: ${e.message}", Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun showCreateStationDialog() {
        // A null root means the dialog layout's own root layout params are dropped, and the
        // AlertDialog sizes the view instead.
        val view = layoutInflater.inflate(R.layout.dialog_create_station, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.create_station)
            .setView(view)
            .create()
        view.findViewById<View>(R.id.cancelButton).setOnClickListener { dialog.dismiss() }
        // The three texts are read when Create is pressed. Empty fields are sent as empty strings.
        view.findViewById<View>(R.id.createButton).setOnClickListener {
            val name = view.findViewById<EditText>(R.id.stationNameInput).text.toString()
            val hardware = view.findViewById<EditText>(R.id.hardwareTypeInput).text.toString()
            val antenna = view.findViewById<EditText>(R.id.antennaTypeInput).text.toString()
            // The dialog closes before the request, so on failure only the snackbar remains and
            // the typed values are gone.
            dialog.dismiss()
            createStation(name, hardware, antenna)
        }
        dialog.show()
    }

    private fun createStation(name: String, hardware: String, antenna: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            // No location source exists in the app, so the station is placed at 0.0, 0.0.
            val result = withContext(Dispatchers.IO) {
                apiClient.createStation(
                    name = name,
                    latitude = 0.0,
                    longitude = 0.0,
                    altitude = null,
                    sdrType = hardware,
                    antennaType = antenna
                )
            }
            // On success the full list is fetched again, so the new station appears as the server
            // returns it.
            result.onSuccess { loadStations() }.onFailure { e ->
                Snackbar.make(binding.root, "Failed to create station: ${e.message}", Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
