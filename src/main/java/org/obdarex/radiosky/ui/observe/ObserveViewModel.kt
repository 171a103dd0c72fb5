/*
 * Runs one radio-sky observation for a screen. At creation it tries to open the radio device and
 * sets the location. startObservation then tunes the device from the selected mode and gain,
 * averages spectra over the integration time into a gzip file in the cache directory, and uploads
 * that file for a station. Progress and results reach the screen through the StateFlows. The mode,
 * integration time and gain are plain fields that each run reads as it reaches them, so they must
 * be set before startObservation to take effect.
 */
package org.obdarex.radiosky.ui.observe

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.obdarex.radiosky.RadioSkyApplication
import org.obdarex.radiosky.data.model.ObservationMode
import org.obdarex.radiosky.dsp.FftProcessor
import org.obdarex.radiosky.hardware.RtlSdrDevice
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.util.zip.GZIPOutputStream

class ObserveViewModel(application: Application) : AndroidViewModel(application) {

    private val app = getApplication<RadioSkyApplication>()
    private val rtlsdr = RtlSdrDevice(app)
    private val apiClient = app.apiClient

    private val _rtlsdrConnected = MutableStateFlow(false)
    val rtlsdrConnected: StateFlow<Boolean> = _rtlsdrConnected

    private val _gpsLocation = MutableStateFlow<Location?>(null)
    val gpsLocation: StateFlow<Location?> = _gpsLocation

    private val _isObserving = MutableStateFlow(false)
    val isObserving: StateFlow<Boolean> = _isObserving

    private val _statusMessage = MutableStateFlow("")
    val statusMessage: StateFlow<String> = _statusMessage

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage

    private var selectedMode: ObservationMode = ObservationMode.HYDROGEN
    private var integrationTime: Float = 60f
    /**
     * Null means no gain was chosen: the device is given -1 and the upload records "auto".
     */
    private var gain: Int? = null
    /**
     * Holds the latest run so that stopObservation can cancel it.
     */
    private var observationJob: Job? = null

    init {
        checkHardware()
        acquireGps()
    }

    private fun checkHardware() {
        viewModelScope.launch(Dispatchers.IO) {
            val device = rtlsdr.findDevice()
            // Connected is true only when a device is found, permission is already granted and
            // open succeeds; no permission request is made here.
            if (device != null && rtlsdr.hasPermission(device)) {
                val opened = rtlsdr.open()
                _rtlsdrConnected.value = opened
            } else {
                _rtlsdrConnected.value = false
            }
        }
    }

    private fun acquireGps() {
        viewModelScope.launch {
            // No location source is queried here; the location stays unset
            _gpsLocation.value = null
        }
    }

    fun selectMode(mode: ObservationMode) {
        selectedMode = mode
        _statusMessage.value = "Mode: ${mode.displayName}"
    }

    fun setIntegrationTime(seconds: Float) {
        integrationTime = seconds
    }

    fun setGain(gainDb: Int?) {
        gain = gainDb
    }

    fun startObservation() {
        // Steps run in order, switching to IO for device and network work; any exception other
        // than cancellation ends the run and shows in errorMessage, and isObserving drops in every
        // outcome.
        observationJob = viewModelScope.launch {
            try {
                _isObserving.value = true
                _statusMessage.value = "Starting observation..."

                // Configure RTL-SDR
                withContext(Dispatchers.IO) {
                    rtlsdr.setFrequency(selectedMode.centerFrequency)
                    rtlsdr.setSampleRate(selectedMode.bandwidth)
                    rtlsdr.setGain(gain ?: -1)
                }

                _statusMessage.value = "Collecting samples..."
                val samples = collectAndProcess()

                _statusMessage.value = "Uploading..."
                uploadObservation(samples)

                _statusMessage.value = "Observation complete!"
            } catch (e: CancellationException) {
                // A stop cancels the job, which is no error.
                throw e
            } catch (e: Exception) {
                _errorMessage.value = "Error: ${e.message}"
            } finally {
                _isObserving.value = false
            }
        }
    }

    fun stopObservation() {
        // Cancelling also reaches the finally block in startObservation; the flags are set here as
        // well so the screen changes at once.
        observationJob?.cancel()
        _isObserving.value = false
        _statusMessage.value = "Stopped"
    }

    private suspend fun collectAndProcess(): File = withContext(Dispatchers.IO) {
        val fft = FftProcessor(1024, selectedMode.bandwidth, selectedMode.centerFrequency)

        val chunkSize = selectedMode.bandwidth
        // One chunk is read per whole second, so 60f gives 60 chunks; 0.5f truncates to 0 and is
        // raised to 1, so at least one chunk is always read.
        val chunks = integrationTime.toInt().coerceAtLeast(1)

        _statusMessage.value = "Collecting data (0/$chunks)..."

        var averagedSpectrum: FftProcessor.SpectrumData? = null

        for (i in 0 until chunks) {
            // A null read aborts the whole run, so nothing is written or uploaded.
            val buffer = rtlsdr.readSamples(chunkSize)
                ?: throw Exception("Failed to read samples")

            _statusMessage.value = "Processing chunk ${i + 1}/$chunks..."

            val spectrum = fft.processSpectrum(buffer)

            // Running mean with the previous chunks, each weighted alike
            averagedSpectrum = averagedSpectrum?.let { prev ->
                for (j in prev.powerSpectrum.indices) {
                    prev.powerSpectrum[j] += (spectrum.powerSpectrum[j] - prev.powerSpectrum[j]) / (i + 1)
                }
                prev
            } ?: spectrum
        }

        // Serialize and compress
        val serialized = fft.serializeSpectrum(averagedSpectrum ?: throw Exception("No data collected"))
        val file = File(app.cacheDir, "spectrum_${System.currentTimeMillis()}.dat.gz")

        // use closes the gzip stream, writing its trailer, before the file is returned.
        GZIPOutputStream(FileOutputStream(file)).use { gzip ->
            gzip.write(serialized)
        }

        file
    }

    private suspend fun uploadObservation(spectrumFile: File): Boolean {
        return withContext(Dispatchers.IO) {
            // Check for existing stations or create one
            val stations = apiClient.listStations().getOrThrow()
            // A failed station listing fails the upload; only an empty one creates a new station.
            // Without a location it is placed at 0.0, 0.0.
            val stationId = if (stations.isEmpty()) {
                val gps = _gpsLocation.value
                val result = apiClient.createStation(
                    name = "My Station",
                    latitude = gps?.latitude ?: 0.0,
                    longitude = gps?.longitude ?: 0.0,
                    altitude = gps?.altitude,
                    sdrType = "rtl-sdr",
                    antennaType = "dipole"
                )
                result.getOrThrow().id
            } else {
                // When stations exist, the first one listed is used.
                stations.firstOrNull()?.id ?: throw Exception("No stations available")
            }

            // Both bandwidth and sample rate are sent as the mode's bandwidth, which matches how
            // the device was tuned; the location falls back to 0.0 here just as in station
            // creation.
            val result = apiClient.uploadObservation(
                stationId = stationId,
                mode = selectedMode.id,
                timestamp = Instant.now().toString(),
                centerFrequency = selectedMode.centerFrequency,
                bandwidthHz = selectedMode.bandwidth,
                sampleRateHz = selectedMode.bandwidth,
                integrationTime = integrationTime,
                gain = gain?.toString() ?: "auto",
                latitude = _gpsLocation.value?.latitude ?: 0.0,
                longitude = _gpsLocation.value?.longitude ?: 0.0,
                altitude = _gpsLocation.value?.altitude,
                notes = null,
                spectrumFile = spectrumFile
            )

            if (result.isFailure) {
                throw result.exceptionOrNull() ?: Exception("Upload failed")
            }
            // The file is removed only after a successful upload, while a failed upload leaves it
            // in the cache directory; the Boolean from delete is what this method returns.
            spectrumFile.delete()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Closes the device once the ViewModel is discarded; at that point viewModelScope cancels
        // any running observation.
        rtlsdr.close()
    }
}
