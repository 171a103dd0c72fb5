/*
 * Shows observation modes as list rows with name, description and colored indicator, dimming all
 * rows but the one at the selected position. A tap only reports the mode through the callback, so
 * the caller must call setSelected to move the highlight.
 */
package org.obdarex.radiosky.ui.observe

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.obdarex.radiosky.data.model.ObservationMode
import org.obdarex.radiosky.databinding.ItemObservationModeBinding

class ObservationModeAdapter(
    private val onModeSelected: (ObservationMode) -> Unit
) : ListAdapter<ObservationMode, ObservationModeAdapter.ModeViewHolder>(ModeDiffCallback()) {
    
    /**
     * This is an index, not a mode id, so it stays on the same row when a new list is submitted;
     * it starts on the first row.
     */
    private var selectedPosition = 0
    
    class ModeViewHolder(
        private val binding: ItemObservationModeBinding,
        private val onModeSelected: (ObservationMode) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(mode: ObservationMode, isSelected: Boolean) {
            binding.modeName.text = mode.displayName
            binding.modeDescription.text = mode.description
            binding.modeIndicator.setBackgroundColor(mode.color)
            // Unselected modes are dimmed
            binding.root.alpha = if (isSelected) 1f else 0.5f
            
            // The listener is reset on every bind, so a recycled holder reports the mode it
            // currently shows.
            binding.root.setOnClickListener {
                onModeSelected(mode)
            }
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModeViewHolder {
        val binding = ItemObservationModeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ModeViewHolder(binding, onModeSelected)
    }
    
    override fun onBindViewHolder(holder: ModeViewHolder, position: Int) {
        holder.bind(getItem(position), position == selectedPosition)
    }
    
    fun setSelected(position: Int) {
        val prevPos = selectedPosition
        selectedPosition = position
        // Both rows are rebound so the old one dims and the new one brightens.
        notifyItemChanged(prevPos)
        notifyItemChanged(selectedPosition)
    }
    
    class ModeDiffCallback : DiffUtil.ItemCallback<ObservationMode>() {
        override fun areItemsTheSame(oldItem: ObservationMode, newItem: ObservationMode) =
            oldItem.id == newItem.id
        
        /**
         * Identity comparison means an equal but newly built mode with the same id still counts as
         * changed and is rebound.
         */
        override fun areContentsTheSame(oldItem: ObservationMode, newItem: ObservationMode) =
            oldItem === newItem
    }
}
