/*
 * Shows a list of Station records in a RecyclerView. Each holder gets one inflated row binding and
 * fills it with the name, coordinates with hemisphere letters, hardware, an online/offline chip
 * and a relative last-seen label, both computed from the heartbeat timestamp. A row tap passes the
 * station bound to that row to the constructor's callback. ListAdapter uses the diff callback to
 * match rows by id and rebinds only rows whose data changed.
 */
package org.obdarex.radiosky.ui.stations

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import org.obdarex.radiosky.R
import org.obdarex.radiosky.data.model.Station
import org.obdarex.radiosky.databinding.ItemStationBinding

class StationsAdapter(
    private val onStationClicked: (Station) -> Unit
) : ListAdapter<Station, StationsAdapter.StationViewHolder>(StationDiffCallback()) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val binding = ItemStationBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return StationViewHolder(binding, onStationClicked)
    }
    
    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
    
    class StationViewHolder(
        private val binding: ItemStationBinding,
        private val onStationClicked: (Station) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(station: Station) {
            binding.stationName.text = station.name
            // The sign picks the letter and abs drops it, so latitude -33.8688 shows as 33.8688°S,
            // and zero counts as N or E. String.format uses the default locale, so the decimal
            // separator can be a comma.
            binding.stationLocation.text = String.format(
                "%.4f°%s, %.4f°%s",
                abs(station.latitude),
                if (station.latitude >= 0) "N" else "S",
                abs(station.longitude),
                if (station.longitude >= 0) "E" else "W"
            )
            binding.stationHardware.text = "${station.hardwareType} • ${station.antennaType}"
            
            // Status based on last heartbeat
            val isOnline = station.lastHeartbeat?.let { heartbeat ->
                val minutesSince = ChronoUnit.MINUTES.between(
                    Instant.parse(heartbeat),
                    Instant.now()
                )
                // The heartbeat must be ISO-8601 instant text for Instant.parse.
                // ChronoUnit.between truncates, so a heartbeat 4 minutes 59 seconds old gives 4
                // and counts as online. A null heartbeat counts as offline.
                minutesSince < 5 // Consider online if heartbeat within 5 minutes
            } ?: false
            
            if (isOnline) {
                binding.statusChip.text = binding.root.context.getString(R.string.status_online)
                binding.statusChip.setChipBackgroundColorResource(
                    R.color.secondary
                )
            } else {
                binding.statusChip.text = binding.root.context.getString(R.string.status_offline)
                binding.statusChip.setChipBackgroundColorResource(
                    R.color.text_tertiary
                )
            }
            
            // Show observation count
            binding.observationCount.text = "${station.observationCount ?: 0} observations"
            
            // Show last seen time
            binding.lastSeen.text = station.lastHeartbeat?.let { heartbeat ->
                val minutes = ChronoUnit.MINUTES.between(
                    Instant.parse(heartbeat),
                    Instant.now()
                )
                // Integer division floors each unit: 59 gives "59m ago", 90 gives "1h ago", 1439
                // gives "23h ago" and 1500 gives "1d ago".
                when {
                    minutes < 1 -> "Just now"
                    minutes < 60 -> "${minutes}m ago"
                    minutes < 1440 -> "${minutes / 60}h ago"
                    else -> "${minutes / 1440}d ago"
                }
            } ?: "Never"
            
            // Click listener
            binding.root.setOnClickListener {
                // Each bind sets a new listener, so a recycled holder reports the station it
                // currently shows.
                onStationClicked(station)
            }
        }
    }
    
    class StationDiffCallback : DiffUtil.ItemCallback<Station>() {
        override fun areItemsTheSame(oldItem: Station, newItem: Station): Boolean {
            // Matching by id keeps a row's identity when its other fields change.
            return oldItem.id == newItem.id
        }
        
        override fun areContentsTheSame(oldItem: Station, newItem: Station): Boolean {
            // Station's equals decides whether a matched row must be rebound.
            return oldItem == newItem
        }
    }
}
