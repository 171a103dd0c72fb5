package org.obdarex.radiosky.hardware

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Controller for RTL-SDR USB devices on Android
 *
 * This class provides Android USB access and integrates with the native
 * library for device control and sample reading, falling back to a
 * simulation mode when the native library is not available.
 */
class RtlSdrDevice(private val context: Context) {

    companion object {
        private const val TAG = "RtlSdrDevice"
        private const val ACTION_USB_PERMISSION = "org.obdarex.radiosky.USB_PERMISSION"

        // RTL-SDR USB vendor and product IDs
        private const val RTL_SDR_VENDOR_ID = 0x0bda
        private const val RTL_SDR_PRODUCT_ID = 0x2838

        // Try to load native library
        private var nativeLibraryLoaded = false

        /**
         * Runs once, on first use of the class, so the mode is fixed for the process.
         */
        init {
            try {
                System.loadLibrary("rtlsdr-native")
                nativeLibraryLoaded = true
                Log.i(TAG, "RTL-SDR native library loaded successfully")
            } catch (e: UnsatisfiedLinkError) {
                Log.w(TAG, "Native library not available, using simulation mode")
                nativeLibraryLoaded = false
            }
        }
    }

    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    private var currentDevice: UsbDevice? = null
    private var connection: UsbDeviceConnection? = null
    /**
     * 0 means closed, 1 is the simulation dummy, and any other value comes from nativeOpen. Every
     * setter and readSamples checks for a non-zero handle first, and the dummy never reaches the
     * native calls.
     */
    private var deviceHandle: Long = 0

    // Native JNI methods
    private external fun nativeOpen(fd: Int): Long
    private external fun nativeClose(handle: Long)
    private external fun nativeSetFrequency(handle: Long, frequency: Long): Int
    private external fun nativeSetSampleRate(handle: Long, sampleRate: Int): Int
    private external fun nativeSetGain(handle: Long, gain: Int): Int
    private external fun nativeReadSync(handle: Long, buffer: ByteArray, length: Int): Int
    private external fun nativeGetDeviceInfo(handle: Long): String

    /**
     * Find connected RTL-SDR device
     */
    fun findDevice(): UsbDevice? {
        val deviceList = usbManager.deviceList
        for ((_, device) in deviceList) {
            // Only the first matching device in the map's iteration order is used, and it is
            // cached for open.
            if (device.vendorId == RTL_SDR_VENDOR_ID && device.productId == RTL_SDR_PRODUCT_ID) {
                currentDevice = device
                return device
            }
        }
        return null
    }

    /**
     * Check if we have permission to access the device
     */
    fun hasPermission(device: UsbDevice): Boolean {
        return usbManager.hasPermission(device)
    }

    /**
     * Request USB permission for the device
     */
    fun requestPermission(device: UsbDevice) {
        // The grant result arrives as a broadcast with ACTION_USB_PERMISSION. FLAG_IMMUTABLE keeps
        // the intent from being altered.
        val permissionIntent = PendingIntent.getBroadcast(
            context, 0, Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE
        )
        usbManager.requestPermission(device, permissionIntent)
    }

    /**
     * Open the RTL-SDR device
     */
    suspend fun open(): Boolean = withContext(Dispatchers.IO) {
        val device = currentDevice ?: findDevice()
        if (device == null) {
            // Fall back to simulation mode
            Log.i(TAG, "Opening RTL-SDR in simulation mode")
            deviceHandle = 1 // Dummy handle
            return@withContext true
        }

        // The device check comes first, so with no device attached the simulation is used whether
        // or not the library loaded.
        if (!nativeLibraryLoaded) {
            Log.i(TAG, "Opening RTL-SDR in simulation mode")
            deviceHandle = 1 // Dummy handle
            return@withContext true
        }

        // A missing permission fails instead of simulating. Call requestPermission and retry open
        // after the grant.
        if (!hasPermission(device)) {
            Log.w(TAG, "No USB permission for device")
            return@withContext false
        }

        try {
            val connection = usbManager.openDevice(device)
            if (connection != null) {
                // Kept so close releases it, whatever nativeOpen does.
                this@RtlSdrDevice.connection = connection
                val fd = connection.fileDescriptor
                deviceHandle = nativeOpen(fd)
                // nativeOpen returns 0 on failure, which also leaves the handle in its closed
                // state.
                if (deviceHandle == 0L) {
                    Log.e(TAG, "Failed to open RTL-SDR device")
                    close()
                    return@withContext false
                }
                Log.i(TAG, "RTL-SDR device opened successfully")
                return@withContext true
            }
            return@withContext false
        } catch (e: Exception) {
            Log.e(TAG, "Error opening device, falling back to simulation", e)
            deviceHandle = 1 // Fall back to simulation
            return@withContext true // Return true for simulation mode
        }
    }

    /**
     * Close the RTL-SDR device
     */
    fun close() {
        if (deviceHandle != 0L) {
            // Without the native library, or with no device, the handle is only a simulation dummy
            if (nativeLibraryLoaded && deviceHandle != 1L) {
                nativeClose(deviceHandle)
            }
            // Resetting to 0 makes later setters return false until open is called again.
            deviceHandle = 0
        }
        connection?.close()
        connection = null
        currentDevice = null
    }

    /**
     * Set center frequency in Hz
     */
    fun setFrequency(frequency: Long): Boolean {
        if (deviceHandle == 0L) return false

        if (!nativeLibraryLoaded || deviceHandle == 1L) {
            Log.d(TAG, "Simulating frequency set to $frequency Hz")
            return true
        }

        // If the library loaded but this symbol is missing, the call reports success, matching
        // simulation mode.
        return try {
            nativeSetFrequency(deviceHandle, frequency) == 0
        } catch (e: UnsatisfiedLinkError) {
            Log.w(TAG, "Native method not available, simulating")
            true
        }
    }

    /**
     * Set sample rate in Hz
     */
    fun setSampleRate(sampleRate: Int): Boolean {
        if (deviceHandle == 0L) return false

        if (!nativeLibraryLoaded || deviceHandle == 1L) {
            Log.d(TAG, "Simulating sample rate set to $sampleRate Hz")
            return true
        }

        return try {
            nativeSetSampleRate(deviceHandle, sampleRate) == 0
        } catch (e: UnsatisfiedLinkError) {
            Log.w(TAG, "Native method not available, simulating")
            true
        }
    }

    /**
     * Set gain in dB
     */
    fun setGain(gainDb: Int): Boolean {
        if (deviceHandle == 0L) return false

        if (!nativeLibraryLoaded || deviceHandle == 1L) {
            Log.d(TAG, "Simulating gain set to $gainDb dB")
            return true
        }

        // Converts whole dB to tenths, so 30 dB becomes 300; any negative gain is clamped to 0
        // rather than passed through.
        val gainTenthDb = if (gainDb < 0) 0 else gainDb * 10
        return try {
            nativeSetGain(deviceHandle, gainTenthDb) == 0
        } catch (e: UnsatisfiedLinkError) {
            Log.w(TAG, "Native method not available, simulating")
            true
        }
    }

    /**
     * Read samples from the device
     * Returns interleaved I/Q bytes
     */
    suspend fun readSamples(numSamples: Int): ByteArray? = withContext(Dispatchers.IO) {
        if (deviceHandle == 0L) {
            Log.e(TAG, "Device not opened")
            return@withContext null
        }

        // Unlike the setters, reading does not simulate, so callers must catch
        // UnsatisfiedLinkError when running without the native library.
        if (!nativeLibraryLoaded) {
            Log.e(TAG, "Native RTL-SDR library not loaded - rebuild with NDK")
            throw UnsatisfiedLinkError("Native RTL-SDR library not available")
        }

        // Two bytes per sample, so 1024 samples need 2048 bytes; numSamples must be non-negative
        // and at most Int.MAX_VALUE / 2.
        val buffer = ByteArray(numSamples * 2) // I and Q, 1 byte each
        // The simulation dummy has no device to read, so it reads nothing.
        val bytesRead = if (deviceHandle == 1L) 0 else nativeReadSync(deviceHandle, buffer, buffer.size)
        if (bytesRead <= 0) {
            Log.e(TAG, "Failed to read samples from RTL-SDR")
            return@withContext null
        }
        // A short read returns only the bytes filled.
        return@withContext if (bytesRead < buffer.size) buffer.copyOf(bytesRead) else buffer
    }

    /**
     * Get device information
     */
    fun getDeviceInfo(): DeviceInfo? {
        // Returns null if no device was found, including after close.
        val device = currentDevice ?: return null
        return DeviceInfo(
            vendorId = device.vendorId,
            productId = device.productId,
            deviceName = device.deviceName,
            manufacturer = device.manufacturerName ?: "Unknown",
            product = device.productName ?: "RTL-SDR"
        )
    }

    data class DeviceInfo(
        val vendorId: Int,
        val productId: Int,
        val deviceName: String,
        val manufacturer: String,
        val product: String
    )
}
