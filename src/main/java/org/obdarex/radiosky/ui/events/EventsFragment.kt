/*
 * The binding exists only between onCreateView and onDestroyView, and the binding getter throws
 * outside that span. onViewCreated wires the list and the filter button, starts two collectors in
 * the view's lifecycle scope, and then asks the view model to load. The collectors push each
 * events list into the adapter and toggle the empty state, and show non-empty error messages as
 * snackbars. The view model outlives the view, while the adapter object is kept by the fragment
 * across view recreations.
 */
package org.obdarex.radiosky.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import org.obdarex.radiosky.databinding.FragmentEventsBinding

/**
 * Detection events from the server; the filter button reloads them.
 */
class EventsFragment : Fragment() {

    private var _binding: FragmentEventsBinding? = null
    /**
     * The !! throws if a view is touched after onDestroyView or before onCreateView.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment, so it survives the view being destroyed and created again.
     */
    private val viewModel: EventsViewModel by viewModels()
    private val eventsAdapter = EventsAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEventsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.eventsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = eventsAdapter
        }
        binding.filterButton.setOnClickListener { viewModel.loadEvents() }

        // The view lifecycle scope cancels both collectors before onDestroyView clears the
        // binding, so they never touch a null binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { events ->
                eventsAdapter.submitList(events)
                // An empty list shows the empty state and hides the list, and a non-empty one does
                // the opposite.
                binding.emptyState.isVisible = events.isEmpty()
                binding.eventsRecyclerView.isVisible = events.isNotEmpty()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // An empty string stands for "no error" and shows nothing.
            viewModel.errorMessage.collect { error ->
                if (error.isNotEmpty()) {
                    Snackbar.make(binding.root, error, Snackbar.LENGTH_LONG).show()
                }
            }
        }

        // Called after the collectors start, and again each time the view is created.
        viewModel.loadEvents()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
