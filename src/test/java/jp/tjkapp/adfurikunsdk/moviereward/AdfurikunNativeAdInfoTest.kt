/*
 * Robolectric tests for AdfurikunNativeAdInfo, run against stub worker classes that log every
 * notify call under the adfurikun tag instead of reaching an ad network. Most tests build an info
 * from a worker or null, a key string and a null third argument. They then read back its computed
 * properties, the views it adds to a container, or the worker events recovered from ShadowLog.
 * workerEvents reads the whole log of the running test, so its counts include every notify logged
 * earlier in the same test.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunAdNetwork.AdNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdfurikunNativeAdInfoTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Rebuilds the worker's events in call order, since each stub notify method writes one debug
     * line under adfurikun that starts with its own name.
     */
    private fun workerEvents() = ShadowLog.getLogsForTag("adfurikun").map { it.msg }.filter { it.startsWith("notify") }

    /**
     * The container starts with the worker's ad view as its only child, so the overlay tests count
     * children from one.
     */
    private fun adContainer(worker: NativeAdWorker): FrameLayout {
        val adView = View(context)
        worker.nativeAdView = adView
        return FrameLayout(context).apply { addView(adView) }
    }

    @Test
    fun adNetworkMapsKeys() {
        // Covers 6001 giving UNITY_ADS, both 6009 and 6082 giving NEND, and both 8123 and 1001
        // giving JS_TAG; an unmapped key such as 7000, or a null key, must give null rather than a
        // default.
        assertEquals(AdNetwork.UNITY_ADS, AdfurikunNativeAdInfo(null, "6001", null).adNetwork)
        assertEquals(AdNetwork.NEND, AdfurikunNativeAdInfo(null, "6009", null).adNetwork)
        assertEquals(AdNetwork.NEND, AdfurikunNativeAdInfo(null, "6082", null).adNetwork)
        assertEquals(AdNetwork.JS_TAG, AdfurikunNativeAdInfo(null, "8123", null).adNetwork)
        assertEquals(AdNetwork.JS_TAG, AdfurikunNativeAdInfo(null, "1001", null).adNetwork)
        assertNull(AdfurikunNativeAdInfo(null, "7000", null).adNetwork)
        assertNull(AdfurikunNativeAdInfo(null, null, null).adNetwork)
    }

    @Test
    fun mediaTypeAndAdKind() {
        // Media strings that are only whitespace must count as absent, giving media type Unknown
        // and a video ad; a URL in the sixth position makes an image ad instead.
        val blank = AdfurikunNativeAdInfo(null, "6001", null, "d", "t", " ", " ")
        assertEquals("Unknown", blank.mediaType)
        assertFalse(blank.isImageAd)
        assertTrue(blank.isVideoAd)
        assertTrue(AdfurikunNativeAdInfo(null, "6001", null, "d", "t", "https://example.test/a.png", null).isImageAd)
    }

    @Test
    fun onlyNendFanAndSugarWorkersReceiveClickableViews() {
        // Each of these three subclasses must pass the views to registerClickableViews, whose stub
        // sets a listener logging notifyClick, so performClick returns true and exactly three
        // notifyClick events appear.
        for (worker in listOf(NativeAdWorker_Nend(), NativeAdWorker_Fan(), NativeAdWorker_Sugar())) {
            val view = View(context)
            AdfurikunNativeAdInfo(worker, "6009", null).registerClickableView(arrayListOf(view))
            assertTrue(view.performClick())
        }
        assertEquals(List(3) { "notifyClick" }, workerEvents())

        val view = View(context)
        // A plain NativeAdWorker gets no listener, so performClick returns false, yet the info
        // still keeps the list until unregisterClickableView sets it to null.
        val info = AdfurikunNativeAdInfo(NativeAdWorker(), "6001", null)
        info.registerClickableView(arrayListOf(view))
        assertFalse(view.performClick())
        assertEquals(listOf(view), info.clickableView)
        info.unregisterClickableView()
        assertNull(info.clickableView)
    }

    @Test
    fun debugOverlayShowsKeyImpressionAndLoadTime() {
        // Backdating mLoadStartTime by 1234 ms makes the shown load time at least 1.234s; the
        // impression flag should make the IMP label visible.
        val worker = NativeAdWorker().apply { isImpressionsed = true; mLoadStartTime = System.currentTimeMillis() - 1234 }
        val container = adContainer(worker)
        val info = AdfurikunNativeAdInfo(worker, "6009", null)
        // Calling twice checks that overlays do not stack: the container must end with the ad view
        // plus one overlay tagged debugArea.
        info.showDebugInformation(container)
        info.showDebugInformation(container)

        assertEquals(2, container.childCount)
        val overlay = container.getChildAt(1) as ViewGroup
        assertEquals("debugArea", overlay.tag)
        // The overlay's first three children must be the key, impression and load-time labels, in
        // that order.
        val (key, imp, loadTime) = List(3) { overlay.getChildAt(it) as TextView }
        assertEquals("6009", key.text.toString())
        assertEquals("IMP", imp.text.toString())
        assertEquals(View.VISIBLE, imp.visibility)
        val seconds = loadTime.text.toString()
        // The load time is seconds with exactly three decimals and a trailing s, such as 1.234s or
        // a little more.
        assertTrue(seconds, Regex("\\d+\\.\\d{3}s").matches(seconds) && seconds.dropLast(1).toDouble() >= 1.234)

        // Clearing the flag and redrawing must hide the IMP label with INVISIBLE, not GONE, while
        // the overlay stays the container's second child.
        worker.isImpressionsed = false
        info.showDebugInformation(container)
        assertEquals(View.INVISIBLE, ((container.getChildAt(1) as ViewGroup).getChildAt(1)).visibility)
    }

    @Test
    fun debugOverlayNeedsWorkerAndAdView() {
        val worker = NativeAdWorker()
        val container = adContainer(worker)
        // No overlay may be added, and nothing may throw, when the info has no worker, when the
        // container has no children, or when the container is null.
        AdfurikunNativeAdInfo(null, "6009", null).showDebugInformation(container)
        val empty = FrameLayout(context)
        AdfurikunNativeAdInfo(worker, "6009", null).showDebugInformation(empty)
        AdfurikunNativeAdInfo(worker, "6009", null).showDebugInformation(null)
        assertEquals(1, container.childCount)
        assertEquals(0, empty.childCount)
    }

    @Test
    fun trackingReachesTheWorker() {
        // Each track call must reach the matching notify method in call order; the failure line
        // ends with the error's toString, so only its prefix is compared.
        val info = AdfurikunNativeAdInfo(NativeAdWorker(), "6001", null)
        info.trackClick()
        info.trackMovieStart()
        info.trackMovieFinish(true)
        info.trackMovieFailed(AdfurikunMovieError())
        val events = workerEvents()
        assertEquals(listOf("notifyClick", "notifyMovieStart", "notifyMovieFinish completionRequired:true"), events.take(3))
        assertTrue(events[3].startsWith("notifyMovieFailed"))

        // Without a worker these calls must do nothing, so the count stays at the four events
        // logged above.
        val detached = AdfurikunNativeAdInfo(null, "6001", null)
        detached.trackClick()
        detached.trackMovieStart()
        assertEquals(4, workerEvents().size)
    }
}
