/*
 * Runs one radio observation as a foreground service: a start intent configures the receiver,
 * reads samples for the requested integration time, averages their spectra into one, writes it
 * gzipped to the cache directory and uploads it with the observation's settings. The companion's
 * two helpers build the start and stop intents that onStartCommand dispatches on. Each observation
 * is a coroutine in serviceScope held in observationJob; a new start cancels and awaits the
 * previous one, and a job that is not cancelled closes the device and stops the service two
 * seconds after it ends. One notification id carries every progress message, and a partial wake
 * lock taken in onCreate keeps the CPU awake for at most ten minutes.
 */
package org.obdarex.radiosky.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationCompat

import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.util.zip.GZIPOutputStream

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.obdarex.radiosky.R
import org.obdarex.radiosky.RadioSkyApplication
import org.obdarex.radiosky.data.model.ObservationMode
import org.obdarex.radiosky.dsp.FftProcessor
import org.obdarex.radiosky.hardware.RtlSdrDevice
import org.obdarex.radiosky.network.ApiClient
import org.obdarex.radiosky.ui.MainActivity

class ObservationService : Service() {
    
    private val app: RadioSkyApplication
        get() = application as RadioSkyApplication
    /**
     * Built on first use, so the device object is not created until an observation or a stop
     * touches it.
     */
    private val rtlsdr: RtlSdrDevice by lazy { 
        RtlSdrDevice(this)
    }
    private val apiClient: ApiClient by lazy {
        app.apiClient
    }
    
    private var observationJob: Job? = null
    /**
     * With a SupervisorJob, a failed observation does not cancel the scope, so later starts can
     * still launch in it; onDestroy cancels the whole scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var wakeLock: PowerManager.WakeLock? = null
    
    companion object {
        private const val TAG = "ObservationService"
        private const val CHANNEL_ID = RadioSkyApplication.OBSERVATION_CHANNEL_ID
        /**
         * Shared by startForeground and notify, so each progress update replaces the foreground
         * notification instead of adding a new one.
         */
        private const val NOTIFICATION_ID = 1001
        private const val ACTION_START = "org.obdarex.radiosky.START_OBSERVATION"
        private const val ACTION_STOP = "org.obdarex.radiosky.STOP_OBSERVATION"
        
        /**
         * A null gain is sent as -1, which the service treats as automatic gain all the way to the
         * upload.
         */
        fun startObservation(context: Context, mode: ObservationMode, integrationTime: Float, gain: Int?) {
            val intent = Intent(context, ObservationService::class.java).apply {
                action = ACTION_START
                putExtra("mode_id", mode.id)
                putExtra("integration_time", integrationTime)
                putExtra("gain", gain ?: -1)
            }
            // Started as a foreground service, so onStartCommand must call startForeground
            // promptly, which it does before launching any work.
            context.startForegroundService(intent)
        }
        
        fun stopObservation(context: Context) {
            val intent = Intent(context, ObservationService::class.java).apply {
                action = ACTION_STOP
            }
            // A plain startService is enough here because the stop branch of onStartCommand
            // removes the foreground state rather than entering it.
            context.startService(intent)
        }
    }
    
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        acquireWakeLock()
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // A missing mode id falls back to "hydrogen", and an id that fromId does not
                // recognise falls back to HYDROGEN.
                val modeId = intent.getStringExtra("mode_id") ?: "hydrogen"
                val mode = ObservationMode.fromId(modeId) ?: ObservationMode.HYDROGEN
                val integrationTime = intent.getFloatExtra("integration_time", 60f)
                val gain = intent.getIntExtra("gain", -1)
                
                // Called before the coroutine launches, as a service started with
                // startForegroundService is required to do.
                startForeground(NOTIFICATION_ID, createNotification("Starting observation..."))
                
                // RtlSdrDevice will fall back to simulation mode if hardware not available
                startObservation(mode, integrationTime, gain)
            }
            ACTION_STOP -> {
                stopObservation()
            }
        }
        // The system does not recreate the service after killing it; a null intent matches neither
        // branch and does nothing.
        return START_NOT_STICKY
    }
    
    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onDestroy() {
        super.onDestroy()
        stopObservation()
        releaseWakeLock()
        serviceScope.cancel()
    }
    
    private fun acquireWakeLock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "RadioSky::ObservationWakeLock"
        ).apply {
            // The timeout ends the lock after ten minutes even if releaseWakeLock is never
            // reached, so longer observations run without it for the rest.
            acquire(10 * 60 * 1000L) // 10 minutes max
        }
    }
    
    private fun releaseWakeLock() {
        wakeLock?.let {
            // Checked because releasing a lock that its timeout has already ended would throw.
            if (it.isHeld) {
                it.release()
            }
        }
        wakeLock = null
    }
    
    private fun startObservation(mode: ObservationMode, integrationTime: Float, gain: Int) {
        val previous = observationJob
        // The old job is kept in previous before observationJob is overwritten, so the new
        // coroutine can still wait for it.
        observationJob = serviceScope.launch {
            // A start during an observation replaces it: the earlier one has closed the device
            // before this one opens it, and, cancelled, does not stop the service.
            previous?.cancelAndJoin()
            try {
                updateNotification("Configuring hardware...")
                
                // Setup failures are logged and swallowed here, so the observation goes on to
                // sample collection whatever the hardware state.
                withContext(Dispatchers.IO) {
                    try {
                        val device = rtlsdr.findDevice()
                        if (device == null || !rtlsdr.hasPermission(device)) {
                            Log.w(TAG, "RTL-SDR not available, using simulation mode")
                        }
                        
                        val opened = rtlsdr.open()
                        if (!opened) {
                            Log.w(TAG, "Using simulation mode")
                        }
                        
                        rtlsdr.setFrequency(mode.centerFrequency)
                        // The sample rate is set to the mode's bandwidth, which is also what the
                        // upload reports as sampleRateHz.
                        rtlsdr.setSampleRate(mode.bandwidth)
                        rtlsdr.setGain(gain)
                    } catch (e: Exception) {
                        Log.e(TAG, "Hardware setup error, continuing with simulation", e)
                    }
                }
                
                updateNotification("Collecting samples...")
                
                // Collect samples and process
                val spectrumFile = collectAndProcess(mode, integrationTime)
                
                updateNotification("Uploading...")
                
                // Upload observation
                uploadObservation(mode, integrationTime, gain, spectrumFile)
                
                updateNotification("Observation complete!", autoClose = true)
                
            } catch (e: CancellationException) {
                // A stop or a new start cancels the job, which is no error.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Observation error", e)
                updateNotification("Error: ${e.message}", autoClose = true)
            } finally {
                try {
                    rtlsdr.close()
                } catch (e: Exception) {
                    Log.e(TAG, "Error closing device", e)
                }
                // On a cancelled job delay throws at once, so stopSelf below is skipped and only
                // the close above runs.
                delay(2000)
                stopSelf()
            }
        }
    }
    
    private fun stopObservation() {
        observationJob?.cancel()
        observationJob = null
        // Closes the device straight away rather than waiting for the cancelled job's finally
        // block to do it.
        rtlsdr.close()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }
    
    private suspend fun collectAndProcess(mode: ObservationMode, integrationTime: Float): File {
        return withContext(Dispatchers.IO) {
            try {
                val fftProcessor = FftProcessor(1024, mode.bandwidth, mode.centerFrequency)
                
                // For example, a bandwidth of 2,000,000 with 60 s gives 120,000,000 samples. toInt
                // truncates the fraction and clamps results above Int.MAX_VALUE. They are read one
                // second (bandwidth samples) at a time, and the spectra of the chunks averaged.
                val numSamples = (mode.bandwidth * integrationTime).toInt()
                var spectrum: FftProcessor.SpectrumData? = null
                // Offsets step by one bandwidth; with 5,000,000 samples and a bandwidth of
                // 2,000,000 the reads are 2,000,000, 2,000,000 and the remaining 1,000,000.
                for ((i, offset) in (0 until numSamples step mode.bandwidth).withIndex()) {
                    val samples = rtlsdr.readSamples(minOf(mode.bandwidth, numSamples - offset))
                        ?: throw Exception("Failed to read samples")
                    val chunk = fftProcessor.processSpectrum(samples)
                    // Running mean: chunk i moves each bin by (new − mean)/(i+1). The first chunk
                    // is taken as is, and with 4 then 8 the bin becomes 4 + (8 − 4)/2 = 6, with
                    // every chunk weighted equally.
                    spectrum = spectrum?.apply {
                        for (j in powerSpectrum.indices) powerSpectrum[j] += (chunk.powerSpectrum[j] - powerSpectrum[j]) / (i + 1)
                    } ?: chunk
                }
                
                updateNotification("Processing FFT...")
                
                // A spectrum stays null only when numSamples is 0, for example with an integration
                // time of 0, and then no file is written.
                val serialized = fftProcessor.serializeSpectrum(spectrum ?: throw Exception("Failed to read samples"))
                
                // The millisecond timestamp gives each run its own file; the file is deleted only
                // after a successful upload and otherwise stays in the cache.
                val outputFile = File(cacheDir, "spectrum_${System.currentTimeMillis()}.dat.gz")
                GZIPOutputStream(FileOutputStream(outputFile)).use { gzip ->
                    gzip.write(serialized)
                }
                
                outputFile
            } catch (e: Exception) {
                Log.e(TAG, "Error in collectAndProcess", e)
                throw e
            }
        }
    }
    
    private suspend fun uploadObservation(
        mode: ObservationMode,
        integrationTime: Float,
        gain: Int,
        spectrumFile: File
    ): Boolean {
        return withContext(Dispatchers.IO) {
            // A failed listing fails the upload; only an empty one creates a new station.
            val stations = apiClient.listStations().getOrThrow()
            // Uses the first listed station's id; when the list is empty, a station named "My
            // Station" at latitude and longitude 0.0 is created and its id used.
            val stationId = if (stations.isNotEmpty()) {
                stations.firstOrNull()?.id ?: throw Exception("No stations available")
            } else {
                val createResult = apiClient.createStation(
                    name = "My Station",
                    latitude = 0.0,
                    longitude = 0.0,
                    altitude = null,
                    sdrType = "rtl-sdr",
                    antennaType = "dipole"
                )
                createResult.getOrThrow().id
            }
            
            val result = apiClient.uploadObservation(
                stationId = stationId,
                mode = mode.id,
                timestamp = Instant.now().toString(),
                centerFrequency = mode.centerFrequency,
                bandwidthHz = mode.bandwidth,
                sampleRateHz = mode.bandwidth,
                integrationTime = integrationTime,
                gain = if (gain < 0) "auto" else gain.toString(),
                latitude = 0.0,
                longitude = 0.0,
                altitude = null,
                notes = null,
                spectrumFile = spectrumFile
            )
            
            if (result.isSuccess) {
                // The Boolean from delete becomes the function's result; a failed upload throws
                // instead, so the caller's catch reports it in the notification.
                spectrumFile.delete()
            } else {
                throw result.exceptionOrNull() ?: Exception("Upload failed")
            }
        }
    }
    
    private fun updateNotification(message: String, autoClose: Boolean = false) {
        val notification = createNotification(message)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }
    
    private fun createNotification(message: String): Notification {
        val intent = Intent(this, MainActivity::class.java)
        // Request code 0 with the same intent identifies the same PendingIntent across updates;
        // FLAG_IMMUTABLE stops other apps from changing its intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_IMMUTABLE
        )
        
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("RadioSky Observation")
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_telescope)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }
    
    private fun createNotificationChannel() {
        // Notification channels exist only from Android O, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Observations",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Radio telescope observation notifications"
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
