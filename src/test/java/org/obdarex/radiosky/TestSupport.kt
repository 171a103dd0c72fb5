package org.obdarex.radiosky

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.InetAddress
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.obdarex.radiosky.stubs.RadioSkyHost.Companion.runMainLooperUntil
import org.obdarex.radiosky.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** A server of the test's own on the address that obdarex_url names, answering by route. */
fun startServer(vararg routes: Pair<String, MockResponse>): MockWebServer {
    val answers = routes.toMap()
    val url = RuntimeEnvironment.getApplication().getString(R.string.obdarex_url).toHttpUrl()
    return MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                answers["${request.method} ${request.requestUrl?.encodedPath}"] ?: MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName(url.host), url.port)
    }
}

/** The requests made so far, but the dashboard's load at start. */
fun MockWebServer.requests(): List<RecordedRequest> =
    List(requestCount) { takeRequest() }.filter { it.path != "/api/observations/dashboard" }

fun json(body: String): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

/**
 * Starts the app. Each test has an Application of its own, while lifecycle keeps the first one
 * in its shared AndroidViewModelFactory: that is dropped so view models get this test's.
 */
fun launch(): MainActivity {
    ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Starts the app and picks a bottom-navigation item, as a user would. */
fun launchOn(itemId: Int): MainActivity {
    val activity = launch()
    activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = itemId
    runMainLooperUntil { true }
    return activity
}

fun snackbarText(activity: Activity): String? =
    activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** Lays the list out so that its rows exist, then returns row [position]. */
fun RecyclerView.row(position: Int): View {
    itemAnimator = null
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
