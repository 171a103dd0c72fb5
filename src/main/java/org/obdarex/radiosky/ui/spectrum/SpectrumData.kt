/*
 * Holds one spectrum frame as two parallel arrays, one frequency per power value.
 */
package org.obdarex.radiosky.ui.spectrum

data class SpectrumData(
    val frequencies: FloatArray,
    val powers: FloatArray
)
