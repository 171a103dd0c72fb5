/*
 * Drives FftProcessor with a synthetic complex tone written as unsigned 8-bit interleaved I/Q. The
 * tone checks show the peak landing in the expected bin for positive and negative offsets. They
 * also check the peak's power relative to full scale and its frequency on an axis centred on the
 * tuned frequency. A second test fixes the serialized byte layout, and a third checks the message
 * of a failing native call.
 */
package org.obdarex.radiosky.dsp

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FftProcessorTest {

    /** Unsigned 8-bit I/Q of a complex tone in FFT bin [bin] of 1024. */
    private fun tone(bin: Int) = ByteArray(2048).also { bytes ->
        for (n in 0 until 1024) {
            // Advances bin cycles over 1024 samples, so the tone falls exactly on one bin's
            // centre.
            val phase = 2 * Math.PI * bin * n / 1024
            // Centred at 127.5 with amplitude 100, each sample stays within 27.5 to 227.5 before
            // rounding, inside 0 to 255. toByte wraps values above 127 into negative bytes, which
            // is how the unsigned values are stored.
            bytes[2 * n] = (127.5 + 100 * cos(phase)).roundToInt().toByte()
            bytes[2 * n + 1] = (127.5 + 100 * sin(phase)).roundToInt().toByte()
        }
    }

    @Test
    fun aToneAboveAndBelowTheCentrePeaksInItsBin() = runBlocking {
        // 1,024,000 samples per second over 1024 bins gives 1000 Hz per bin, centred on
        // 100,000,000 Hz.
        val fft = FftProcessor(1024, 1_024_000, 100_000_000L)
        val above = fft.processSpectrum(tone(64))
        assertEquals(64, above.powerSpectrum.indices.maxByOrNull { above.powerSpectrum[it] })
        // Relative to full scale: amplitude 100/127.5 times the Hann window's coherent gain of 1/2.
        assertEquals(-8.1f, above.getPeakPower(), 0.2f)
        // 100,000,000 + 64 × 1000 = 100,064,000 Hz.
        assertEquals(100_064_000f, above.getPeakFrequency(), 1f)
        assertEquals(1024, above.frequencies.size)

        // A negative offset lands in the upper half of the bins, at a frequency below the centre.
        val below = fft.processSpectrum(tone(-64))
        // The power array keeps unshifted FFT order, so bin -64 appears at index 960, while its
        // frequency maps below the centre: 100,000,000 − 64,000 = 99,936,000.
        assertEquals(1024 - 64, below.powerSpectrum.indices.maxByOrNull { below.powerSpectrum[it] })
        assertEquals(99_936_000f, below.getPeakFrequency(), 1f)
        // The peak must stand more than 30 dB above the mean of the spectrum.
        assert(below.getPeakPower() - below.getMeanPower() > 30f)
    }

    @Test
    fun serializeLaysOutTheCountThenFrequenciesThenPowers() {
        val fft = FftProcessor(4)
        val data = FftProcessor.SpectrumData(floatArrayOf(1f, 2f, 3f, 4f), floatArrayOf(-1f, -2f, -3f, -4f))
        val buffer = ByteBuffer.wrap(fft.serializeSpectrum(data)).order(ByteOrder.LITTLE_ENDIAN)
        // A 4-byte count, then four frequency doubles and four power doubles: 4 + 64 = 68 bytes,
        // little-endian.
        assertEquals(4 + 4 * 8 * 2, buffer.capacity())
        assertEquals(4, buffer.getInt())
        // Floats are widened to doubles, frequencies first and then powers.
        assertEquals(listOf(1.0, 2.0, 3.0, 4.0, -1.0, -2.0, -3.0, -4.0), List(8) { buffer.getDouble() })
    }

    @Test
    fun aSizeTheNativeFftCannotHandleFails() {
        val error = assertThrows(RuntimeException::class.java) {
            // A size of 1000 with 2000 bytes, which is 1000 I/Q pairs, makes the native call
            // return code 1, reported as a RuntimeException carrying that code.
            runBlocking { FftProcessor(fftSize = 1000).processSpectrum(ByteArray(2000)) }
        }
        assertEquals("Native FFT failed with code 1", error.message)
    }
}
