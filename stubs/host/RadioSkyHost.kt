/*
 * The start of the app under Robolectric, its host here: runs the server stand-in on the
 * address that obdarex_url names, attaches an RTL-SDR (0x0bda:0x2838, permitted) to the shadow
 * UsbManager, launches MainActivity and prints what the first screen, the dashboard, shows.
 * Run it with the README's start command; `mvn test` leaves it out.
 */
package org.obdarex.radiosky.stubs

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import android.widget.TextView
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Test
import org.junit.runner.RunWith
import org.obdarex.radiosky.R
import org.obdarex.radiosky.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RadioSkyHost {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val server = RadioSkyServerStub().start(app.getString(R.string.obdarex_url).toHttpUrl())
        try {
            attachDongle(app)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val stationCount = activity.findViewById<TextView>(R.id.stationCountText)
            runMainLooperUntil { stationCount.text.contains("stations worldwide") }
            println("RadioSky dashboard (server stand-in at ${server.url("/")})")
            listOf(
                "Stations" to R.id.stationCountText,
                "Total observations" to R.id.totalObservationsValue,
                "Active/total stations" to R.id.activeStationsValue,
                "Observation hours" to R.id.observationHoursValue,
                "Last 24 h" to R.id.recentObservationsValue,
                "Collecting area" to R.id.collectingAreaValue,
                "SKA comparison" to R.id.skaComparisonValue,
                "Geographic coverage" to R.id.geographicCoverageValue
            ).forEach { (label, id) -> println("  $label: ${activity.findViewById<TextView>(id).text}") }
        } finally {
            server.shutdown()
        }
    }

    companion object {
        /** The host's side of a plugged-in dongle: an attached, permitted RTL-SDR. */
        fun attachDongle(context: Context): UsbDevice {
            val device = Shadow.newInstanceOf(UsbDevice::class.java)
            ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002")
            ReflectionHelpers.setField(device, "mVendorId", 0x0bda)
            ReflectionHelpers.setField(device, "mProductId", 0x2838)
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
            return device
        }

        /** Runs the main looper while background work finishes, until [done] or 20 s. */
        fun runMainLooperUntil(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 20_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                check(System.currentTimeMillis() < deadline) { "timed out waiting on the main looper" }
                Thread.sleep(10)
            }
        }
    }
}
