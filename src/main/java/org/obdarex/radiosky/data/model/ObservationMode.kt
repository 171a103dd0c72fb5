/*
 * Lists the fixed receiver configurations. Each one pairs a string id and display text with a
 * center frequency and bandwidth in hertz, and an ARGB color parsed when the enum initializes.
 * fromId maps an id string back to its constant. HYDROGEN_LINE and METEOR_SCATTER refer to
 * existing constants rather than adding modes.
 */
package org.obdarex.radiosky.data.model

import android.graphics.Color

/**
 * Observation mode configurations
 */
enum class ObservationMode(
    val id: String,
    val displayName: String,
    val description: String,
    val centerFrequency: Long,  // Hz
    val bandwidth: Int,  // Hz
    val color: Int
) {
    /**
     * 1_420_405_751 Hz is about 1420.4 MHz, matching the description text.
     */
    HYDROGEN(
        id = "hydrogen",
        displayName = "Hydrogen Line",
        description = "1420 MHz - Neutral hydrogen emission",
        centerFrequency = 1_420_405_751L,
        bandwidth = 2_400_000,
        color = Color.parseColor("#FF6B6B")
    ),

    /**
     * A 30 MHz center with 20 MHz of bandwidth spans the 20-40 MHz range named in the description
     * when split evenly around the center.
     */
    JUPITER(
        id = "jupiter",
        displayName = "Jupiter Radio",
        description = "20-40 MHz - Jupiter decametric bursts",
        centerFrequency = 30_000_000L,
        bandwidth = 20_000_000,
        color = Color.parseColor("#FFD93D")
    ),

    /**
     * Frequency and bandwidth are identical to HYDROGEN, so these values alone do not tell the two
     * modes apart; only id, text and color differ.
     */
    DARK_MATTER(
        id = "dark_matter",
        displayName = "Dark Matter Search",
        description = "Search for dark sector particle signatures",
        centerFrequency = 1_420_405_751L,  // Start at hydrogen line
        bandwidth = 2_400_000,
        color = Color.parseColor("#9D4EDD")
    ),

    SOLAR(
        id = "solar",
        displayName = "Solar Radio",
        description = "Monitor solar radio emissions",
        centerFrequency = 150_000_000L,
        bandwidth = 10_000_000,
        color = Color.parseColor("#FFBE0B")
    ),

    METEOR(
        id = "meteor",
        displayName = "Meteor Scatter",
        description = "Detect meteor reflections",
        centerFrequency = 143_050_000L,
        bandwidth = 100_000,
        color = Color.parseColor("#00D9B1")
    ),

    PULSAR(
        id = "pulsar",
        displayName = "Pulsar Observation",
        description = "Observe pulsar radio emissions",
        centerFrequency = 400_000_000L,
        bandwidth = 100_000_000,
        color = Color.parseColor("#00B4D8")
    ),

    SATELLITE(
        id = "satellite",
        displayName = "Satellite Tracking",
        description = "Track satellite transmissions",
        centerFrequency = 137_000_000L,
        bandwidth = 40_000_000,
        color = Color.parseColor("#90E0EF")
    ),

    /**
     * The largest bandwidth here, 200_000_000, is well under Int's 2_147_483_647 limit.
     */
    WIDEBAND_SURVEY(
        id = "wideband",
        displayName = "Wideband Survey",
        description = "Wide frequency survey",
        centerFrequency = 500_000_000L,
        bandwidth = 200_000_000,
        color = Color.parseColor("#CAF0F8")
    );

    companion object {
        /**
         * These hold the same instances, so HYDROGEN_LINE == HYDROGEN and either name works in
         * comparisons or when branches.
         */
        val HYDROGEN_LINE = HYDROGEN
        val METEOR_SCATTER = METEOR

        /**
         * Searches all constants in order and returns null for an unknown id instead of throwing
         * like valueOf. Matching is case-sensitive on the id field, so "wideband" gives
         * WIDEBAND_SURVEY but "WIDEBAND_SURVEY" or "Hydrogen" gives null.
         */
        fun fromId(id: String): ObservationMode? {
            return values().find { it.id == id }
        }
    }
}
