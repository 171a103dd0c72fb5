/*
 * Runs a live spectrum monitor for a USB SDR device and publishes the results as StateFlows.
 * startMonitoring launches a coroutine that opens and tunes the device on the IO dispatcher, then
 * loops: it captures one frame, averages it with recent frames, publishes it, and waits. The
 * _isMonitoring flag serves as both the loop condition and the visible state. stopMonitoring
 * clears the flag and cancels the job. The averaging buffer is shared between sessions and is
 * emptied on each stop and each change of averaging count. Failures other than cancellation end
 * the session and fill errorMessage.
 */
package org.obdarex.radiosky.ui.spectrum

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.obdarex.radiosky.RadioSkyApplication
import org.obdarex.radiosky.data.model.ObservationMode
import org.obdarex.radiosky.dsp.FftProcessor
import org.obdarex.radiosky.hardware.RtlSdrDevice

/**
 * ViewModel for spectrum monitoring.
 */
class SpectrumViewModel(application: Application) : AndroidViewModel(application) {

    private val app = getApplication<RadioSkyApplication>()
    internal val rtlsdr = RtlSdrDevice(app)

    private val _isMonitoring = MutableStateFlow(false)
    val isMonitoring: StateFlow<Boolean> = _isMonitoring

    private val _spectrumData = MutableStateFlow<SpectrumData?>(null)
    val spectrumData: StateFlow<SpectrumData?> = _spectrumData

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage

    private var updateRate = 1.0f // seconds
    /**
     * The maximum number of recent frames that applyAveraging keeps and averages.
     */
    private var averaging = 10 // samples
    private var mode = ObservationMode.HYDROGEN

    // Monitoring job
    private var monitoringJob: Job? = null

    // Spectrum averaging
    private val powerBuffer = mutableListOf<FloatArray>()

    /**
     * Set update rate.
     */
    fun setUpdateRate(seconds: Float) {
        updateRate = seconds
    }

    /**
     * Set averaging samples.
     */
    fun setAveraging(count: Int) {
        averaging = count
        // Frames collected under the old count are discarded, so the next average starts from the
        // next frame alone.
        powerBuffer.clear()
    }

    /**
     * Set observation mode.
     */
    fun setMode(mode: ObservationMode) {
        this.mode = mode
        // The device is tuned only when a session starts, so a running session must be restarted
        // to use the new mode. Because stopMonitoring clears the flag first, startMonitoring's
        // guard lets the restart through.
        if (_isMonitoring.value) {
            stopMonitoring()
            startMonitoring()
        }
    }

    /**
     * Start real-time monitoring.
     */
    fun startMonitoring() {
        // Prevents a second loop from driving the same device at the same time.
        if (_isMonitoring.value) return

        monitoringJob = viewModelScope.launch {
            try {
                _isMonitoring.value = true

                withContext(Dispatchers.IO) {
                    // Initialize SDR
                    val device = rtlsdr.findDevice()
                    // Both a missing device and a missing permission end the session through the
                    // generic catch below.
                    if (device == null || !rtlsdr.hasPermission(device)) {
                        throw Exception("RTL-SDR not found or no permission")
                    }

                    if (!rtlsdr.open()) {
                        throw Exception("Failed to open RTL-SDR")
                    }

                    // The mode's bandwidth serves as the sample rate, and captureSpectrum relies
                    // on that when it sizes each read.
                    rtlsdr.setFrequency(mode.centerFrequency)
                    rtlsdr.setSampleRate(mode.bandwidth)
                    rtlsdr.setGain(-1)
                }

                // Monitoring loop
                while (_isMonitoring.value) {
                    // Also reads mode on every frame, so captureSpectrum always builds its
                    // frequency axis from the current mode.
                    val spectrum = captureSpectrum()

                    if (spectrum != null) {
                        // Apply averaging
                        val averaged = applyAveraging(spectrum)
                        // Replaces the previous frame; the wait that follows is updateRate in
                        // milliseconds, so 1.0 gives 1000 ms plus the capture time.
                        _spectrumData.value = averaged
                    }

                    // Wait for next update
                    delay((updateRate * 1000).toLong())
                }

            } catch (e: CancellationException) {
                // A stop or a restart cancels the job, which is no error, and a restart's new
                // session owns the flag.
                throw e
            } catch (e: Exception) {
                // This is reached by open, permission and read failures. Clearing the flag lets a
                // later startMonitoring begin a new session.
                _errorMessage.value = "Monitoring error: ${e.message}"
                _isMonitoring.value = false
            }
        }
    }

    /**
     * Stop monitoring.
     */
    fun stopMonitoring() {
        // The flag is cleared before cancelling, so the loop condition fails even if the job is
        // between suspension points.
        _isMonitoring.value = false
        monitoringJob?.cancel()
        monitoringJob = null
        // The next session starts averaging from scratch. The device stays open here; only
        // onCleared closes it.
        powerBuffer.clear()
    }

    /**
     * Capture single spectrum frame.
     */
    private suspend fun captureSpectrum(): SpectrumData? = withContext(Dispatchers.IO) {
        // The processor is rebuilt for each frame with the current mode's rate and centre
        // frequency.
        val fftProcessor = FftProcessor(
            fftSize = 1024,
            sampleRate = mode.bandwidth,
            centerFrequency = mode.centerFrequency
        )

        // The sample rate is the bandwidth, so a tenth of it is 100 ms; 2,400,000 gives
        // 240,000 samples. A failed read ends the session and shows the error.
        val numSamples = mode.bandwidth / 10  // 100ms integration
        val iqData = rtlsdr.readSamples(numSamples) ?: throw Exception("Failed to read samples")

        val result = fftProcessor.processSpectrum(iqData)
        SpectrumData(result.frequencies, result.powerSpectrum)
    }

    /**
     * Apply averaging to spectrum.
     */
    private fun applyAveraging(spectrum: SpectrumData): SpectrumData {
        // The buffer stores its own copy of the frame's power array.
        powerBuffer.add(spectrum.powers.copyOf())

        // Keep only recent samples
        while (powerBuffer.size > averaging) {
            // This drops the oldest frames first; with averaging at 10, the eleventh frame pushes
            // out the first.
            powerBuffer.removeAt(0)
        }

        // Calculate average
        val averaged = FloatArray(spectrum.powers.size)
        // This sums each bin across the buffered frames, which assumes every frame has the current
        // frame's length.
        for (buffer in powerBuffer) {
            for (i in buffer.indices) {
                averaged[i] += buffer[i]
            }
        }
        for (i in averaged.indices) {
            // This is a plain mean per bin: powers of 2, 4 and 6 in one bin give 4.
            averaged[i] /= powerBuffer.size.toFloat()
        }

        // The frequency axis is taken from the newest frame only.
        return SpectrumData(spectrum.frequencies, averaged)
    }

    override fun onCleared() {
        super.onCleared()
        // The loop is stopped before the device is released.
        stopMonitoring()
        rtlsdr.close()
    }
}
