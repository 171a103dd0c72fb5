/*
 * Shows detection events in a RecyclerView. ListAdapter diffs each submitted list against the
 * previous one through EventDiffCallback and updates only the rows that changed.
 * onCreateViewHolder inflates one row binding per holder, and onBindViewHolder fills it through
 * EventViewHolder.bind.
 */
package org.obdarex.radiosky.ui.events

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.obdarex.radiosky.data.model.Event
import org.obdarex.radiosky.databinding.ItemEventBinding

class EventsAdapter : ListAdapter<Event, EventsAdapter.EventViewHolder>(EventDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        // Not attached, because RecyclerView adds the row itself.
        val binding = ItemEventBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return EventViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class EventViewHolder(
        private val binding: ItemEventBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(event: Event) {
            binding.eventType.text = event.eventType
            // The score is a fraction, shown as a percentage: 0.87 becomes "87% confidence".
            binding.confidenceScore.text = "%.0f%% confidence".format(event.confidenceScore * 100)
            // Hertz are divided by 1e6 and shown to three decimals: 1.42e9 becomes "1420.000 MHz".
            binding.eventFrequency.text = "%.3f MHz".format(event.peakFrequency / 1e6)
            binding.eventTime.text = event.detectionTime
            // A null station list or null count is shown as 0.
            binding.stationsChip.text = "${event.contributingStations?.size ?: 0} stations"
            binding.verificationsChip.text = "${event.verificationCount ?: 0} verifications"
        }
    }

    class EventDiffCallback : DiffUtil.ItemCallback<Event>() {
        override fun areItemsTheSame(oldItem: Event, newItem: Event): Boolean {
            // Rows match by id alone, so an event whose other fields changed is redrawn in place
            // rather than removed and inserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Event, newItem: Event): Boolean {
            // Compares whole Event values, so any changed field triggers a rebind of that row.
            return oldItem == newItem
        }
    }
}
