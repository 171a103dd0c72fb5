/*
 * Checks RtlSdrDevice's lifecycle under Robolectric in three cases: a dongle attached through
 * attachDongle, no device at all, and a device whose USB permission the shadow UsbManager revokes.
 * Each test builds its own RtlSdrDevice on the shared application and runs the suspend calls
 * inside runBlocking. The order of calls matters: find, open, tune, read, then close, after which
 * the same setters and readers report failure with false or null.
 */
package org.obdarex.radiosky.hardware

import android.content.Context
import android.hardware.usb.UsbManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.attachDongle
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RtlSdrDeviceTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anAttachedDongleOpensTunesReadsAndCloses() = runBlocking {
        val attached = attachDongle(app)
        val rtlsdr = RtlSdrDevice(app)
        val device = rtlsdr.findDevice()!!
        assertTrue(rtlsdr.hasPermission(device))
        assertTrue(rtlsdr.open())
        assertTrue(rtlsdr.setFrequency(1_420_405_751L))
        assertTrue(rtlsdr.setSampleRate(2_400_000))
        assertTrue(rtlsdr.setGain(30))
        // readSamples(1024) must return 2048 values, two for each requested sample, so the
        // assertion pins that ratio.
        assertEquals(2048, rtlsdr.readSamples(1024)!!.size)

        val info = rtlsdr.getDeviceInfo()!!
        assertEquals(0x0bda to 0x2838, info.vendorId to info.productId)
        assertEquals(attached.deviceName, info.deviceName)
        assertEquals("Unknown" to "RTL-SDR", info.manufacturer to info.product)

        rtlsdr.close()
        // Once closed, tuning returns false and reading and device info return null rather than
        // throwing.
        assertFalse(rtlsdr.setFrequency(100_000_000L))
        assertNull(rtlsdr.readSamples(1024))
        assertNull(rtlsdr.getDeviceInfo())
    }

    @Test
    fun withoutADeviceOpenSimulatesButReadsNothing() = runBlocking {
        val rtlsdr = RtlSdrDevice(app)
        assertNull(rtlsdr.findDevice())
        // With findDevice returning null, open still reports true; only readSamples shows that
        // nothing is attached.
        assertTrue(rtlsdr.open())
        // The simulation's handle is no device, so tuning is simulated, not handed to the library.
        assertTrue(rtlsdr.setFrequency(1_420_405_751L))
        assertNull(rtlsdr.readSamples(1024))
    }

    @Test
    fun withoutPermissionOpenFails() = runBlocking {
        val device = attachDongle(app)
        val usbManager = app.getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usbManager).revokePermission(device, app.packageName)
        val rtlsdr = RtlSdrDevice(app)
        assertNotNull(rtlsdr.findDevice())
        assertFalse(rtlsdr.hasPermission(device))
        // Without permission open returns false and the device stays unopened, so setGain returns
        // false as well.
        assertFalse(rtlsdr.open())
        assertFalse(rtlsdr.setGain(10))
    }
}
