package org.obdarex.radiosky.dsp

import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * FFT processor for converting I/Q samples to power spectrum
 * Uses native implementation for performance
 */
class FftProcessor(
    private val fftSize: Int = 1024,
    private val sampleRate: Int = 2_400_000,
    private val centerFrequency: Long = 1_420_405_751L // Hydrogen 21 cm line
) {

    companion object {
        private const val TAG = "FftProcessor"
        
        // Load native library for FFT operations
        init {
            try {
                // If loading fails, the error is only logged, and the first native call then
                // throws UnsatisfiedLinkError.
                System.loadLibrary("fft-native")
            } catch (e: UnsatisfiedLinkError) {
                Log.e(TAG, "Failed to load FFT native library, using fallback", e)
            }
        }
    }
    
    data class SpectrumData(
        val frequencies: FloatArray,    // Frequency bins in Hz
        val powerSpectrum: FloatArray   // Power values in dB
    ) {
        fun getPeakPower(): Float = powerSpectrum.maxOrNull() ?: 0f
        /**
         * Ties resolve to the first maximum, and an empty spectrum throws here.
         */
        fun getPeakFrequency(): Float = frequencies[powerSpectrum.indices.maxByOrNull { powerSpectrum[it] } ?: 0]
        fun getMeanPower(): Float = powerSpectrum.average().toFloat()
    }

    /**
     * Process I/Q samples to generate power spectrum
     */
    suspend fun processSpectrum(iqData: ByteArray): SpectrumData = withContext(Dispatchers.Default) {
        // Convert bytes to complex samples
        val complexData = bytesToComplex(iqData)
        
        // Apply window function (Hanning)
        applyHanningWindow(complexData)
        
        // Perform FFT using native implementation
        val fftResult = performFft(complexData)
        
        // Calculate frequency bins
        val frequencies = calculateFrequencies()
        
        // Calculate power spectrum in dB
        val powerSpectrum = calculatePowerSpectrum(fftResult)
        
        SpectrumData(frequencies, powerSpectrum)
    }
    
    /**
     * Convert byte array to complex float array
     */
    private fun bytesToComplex(iqData: ByteArray): FloatArray {
        // At most fftSize I/Q pairs are read. Short input leaves the remaining bins at zero, and
        // extra bytes, including an odd trailing byte, are ignored.
        val numSamples = minOf(iqData.size / 2, fftSize)
        val complex = FloatArray(fftSize * 2)
        
        for (i in 0 until numSamples) {
            // Unsigned 8-bit IQ samples
            val iSample = (iqData[i * 2].toInt() and 0xFF).toFloat() - 127.5f
            val qSample = (iqData[i * 2 + 1].toInt() and 0xFF).toFloat() - 127.5f
            
            // Normalize to [-1, 1] range
            complex[i * 2] = iSample / 127.5f     // Real
            complex[i * 2 + 1] = qSample / 127.5f // Imaginary
        }
        
        return complex
    }
    
    /**
     * Apply Hanning window function
     */
    private fun applyHanningWindow(complex: FloatArray) {
        val n = complex.size / 2
        for (i in 0 until n) {
            // The window is zero at both ends and near 1 in the middle. fftSize must be at least
            // 2, or the divisor n − 1 is zero.
            val window = 0.5 * (1.0 - cos(2.0 * PI * i / (n - 1)))
            complex[i * 2] *= window.toFloat()
            complex[i * 2 + 1] *= window.toFloat()
        }
    }
    
    /**
     * Perform FFT using native implementation
     */
    private fun performFft(complex: FloatArray): FloatArray {
        val inputSize = fftSize * 2 // Complex input (I + Q)
        val output = FloatArray(inputSize) // Complex output
        
        val result = nativePerformFft(complex, output, fftSize)
        // A non-zero native code aborts processSpectrum with an exception.
        if (result != 0) {
            throw RuntimeException("Native FFT failed with code $result")
        }
        
        return output
    }
    
    /**
     * Calculate frequency bins for the FFT
     */
    private fun calculateFrequencies(): FloatArray {
        val frequencies = FloatArray(fftSize)
        val freqStep = sampleRate.toFloat() / fftSize
        
        for (i in 0 until fftSize) {
            // Handle negative frequencies (second half of FFT)
            val freq = if (i < fftSize / 2) {
                centerFrequency + i * freqStep
            } else {
                centerFrequency + (i - fftSize) * freqStep
            }
            frequencies[i] = freq
        }
        
        return frequencies
    }
    
    /**
     * Calculate power spectrum in dB
     */
    private fun calculatePowerSpectrum(fftResult: FloatArray): FloatArray {
        val powerSpectrum = FloatArray(fftSize)
        
        for (i in 0 until fftSize) {
            val realIndex = i * 2
            val imagIndex = i * 2 + 1
            
            if (realIndex < fftResult.size && imagIndex < fftResult.size) {
                val real = fftResult[realIndex]
                val imag = fftResult[imagIndex]
                
                // Calculate magnitude
                val magnitude = sqrt(real * real + imag * imag)
                
                // Convert to dB (20 * log10(magnitude))
                // Add small epsilon to avoid log(0)
                val power = 20f * log10(magnitude + 1e-10f)
                powerSpectrum[i] = power
            } else {
                Log.w(TAG, "FFT result array too small: ${fftResult.size}, expected ${fftSize * 2}")
                powerSpectrum[i] = -100f // Low power for missing data
            }
        }
        
        return powerSpectrum
    }
    
    /**
     * Serialize spectrum data to little-endian bytes
     */
    fun serializeSpectrum(spectrumData: SpectrumData): ByteArray {
        // The header is a 4-byte point count, followed by fftSize doubles for each array. At 1024
        // points that is 4 + 1024 × 8 × 2 = 16388 bytes. Both arrays must hold exactly fftSize
        // values: longer ones overflow the buffer, shorter ones leave trailing zero bytes.
        val buffer = ByteBuffer.allocate(fftSize * 8 * 2 + 4) // 2 arrays * fftSize * Double + header
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        
        // Write header (number of points)
        buffer.putInt(fftSize)
        
        // Write frequency array
        for (freq in spectrumData.frequencies) {
            buffer.putDouble(freq.toDouble())
        }
        
        // Write power array
        for (power in spectrumData.powerSpectrum) {
            buffer.putDouble(power.toDouble())
        }
        
        return buffer.array()
    }
    
    // Native method declarations
    private external fun nativePerformFft(input: FloatArray, output: FloatArray, size: Int): Int
    private external fun nativeApplyWindow(data: FloatArray, size: Int)
    private external fun nativeFftShift(data: FloatArray, size: Int)
    private external fun nativeCalculatePower(fftData: FloatArray, powerData: FloatArray, size: Int)
}
