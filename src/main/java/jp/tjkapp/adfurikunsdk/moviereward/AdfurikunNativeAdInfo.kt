/*
 * Holds the data for one native ad (network key, ad id, title, description, image and video URLs,
 * and an untyped parts object) and passes its events on to the NativeAdWorker that built it. Each
 * constructor fills a different subset of fields, and text it does not receive stays empty.
 * adNetwork turns the numeric string key into a network enum. registerClickableView hands views to
 * some worker types, and showDebugInformation overlays a layer that shows the key, an impression
 * marker and the elapsed load time.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

open class AdfurikunNativeAdInfo {
    internal var movieAdUrl: String? = null
    internal var imageUrl: String? = null
    /**
     * Never null: every constructor stores a null key as "", which matches no case in adNetwork
     * and starts with neither "8" nor "1", so adNetwork is then null.
     */
    var adNetworkKey: String = ""
        private set
    internal var adId: String? = null

    var title: String = ""
        private set
    var description: String = ""
        private set

    var parts: Any? = null
        private set

    internal var worker: NativeAdWorker? = null

    /**
     * Keeps whatever list registerClickableView last received, even when the worker type is not
     * given it; unregisterClickableView clears only this field and does not notify the worker.
     */
    var clickableView: ArrayList<View?>? = null
        private set

    internal var mediaTypeStatus: String? = null

    val mediaType: String?
        get() = mediaTypeStatus ?: AdNetworkWorkerCommon.MediaType.Unknown.name

    constructor(worker: NativeAdWorker?, adnetworkKey: String?, adId: String?, parts: Any? = null) {
        this.worker = worker
        this.adNetworkKey = adnetworkKey ?: ""
        this.adId = adId
        this.parts = parts
    }

    /**
     * Parameter order differs between constructors: description comes before title here, but title
     * comes first in the three-argument text constructor below.
     */
    constructor(worker: NativeAdWorker?, adnetworkKey: String?, adId: String?, description:String, title:String, imageUrl: String?, movieUrl: String?, parts: Any? = null) {
        this.worker = worker
        this.description = description
        this.title = title
        this.imageUrl = imageUrl
        this.movieAdUrl = movieUrl
        this.adNetworkKey = adnetworkKey ?: ""
        this.adId = adId
        this.parts = parts
    }
    constructor(worker: NativeAdWorker?, adnetworkKey: String?, adId: String?, title:String, description:String) {
        this.worker = worker
        this.adNetworkKey = adnetworkKey ?: ""
        this.adId = adId
        this.title = title
        this.description = description
    }

    internal val isImageAd: Boolean
        get() = !imageUrl.isNullOrBlank()

    /**
     * Unlike isImageAd, which uses isNullOrBlank, this check uses isNullOrEmpty, so a
     * whitespace-only movie URL such as " " still counts as a video ad.
     */
    internal val isVideoAd: Boolean
        get() = !movieAdUrl.isNullOrEmpty()

    val adNetwork: AdfurikunAdNetwork.AdNetwork?
        get() {
            var retNW: AdfurikunAdNetwork.AdNetwork? = null

            // Several keys share a network: "6009", "6080", "6081" and "6082" all give NEND, and
            // "6017", "6090", "6091" and "6092" all give PANGLE.
            when (adNetworkKey) {
                "6001" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.UNITY_ADS
                }
                "6060" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.GAM
                }
                "6002" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.ADCOLONY
                }
                "6000" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.APPLOVIN
                }
                "6008" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.FIVE
                }
                "6009" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.NEND
                }
                "6010" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.AMOAD
                }
                "6016" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.FAN
                }
                "6017" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.PANGLE
                }
                "6018" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.FIVE_CUSTOM
                }
                "6019" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.ADMOB
                }
                "6020" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.MOPUB
                }
                "6080" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.NEND
                }
                "6081" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.NEND
                }
                "6082" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.NEND
                }
                "6090" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.PANGLE
                }
                "6091" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.PANGLE
                }
                "6092" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.PANGLE
                }
                "6998" -> {
                    retNW = AdfurikunAdNetwork.AdNetwork.ADCORSA
                }
            }
            // The prefix fallback runs only when no exact key matched, so "8123" or "1500" gives
            // JS_TAG, while an unknown key such as "7000" leaves the result null.
            if (retNW == null) {
                if (adNetworkKey.startsWith("8") || adNetworkKey.startsWith("1")) {
                    retNW = AdfurikunAdNetwork.AdNetwork.JS_TAG
                }
            }

            return retNW
        }

    fun registerClickableView(clickableViews: ArrayList<View?>?) {
        clickableView = clickableViews
        // A null list clears the stored field but reaches no worker.
        clickableViews?.let { views ->
            this.worker?.let {
                // Only Nend, Fan and Sugar workers receive the views; for any other worker the
                // list is only stored.
                if (it is NativeAdWorker_Nend) {
                    it.registerClickableViews(views)
                }
                if (it is NativeAdWorker_Fan) {
                    it.registerClickableViews(views)
                }
                if (it is NativeAdWorker_Sugar) {
                    it.registerClickableViews(views)
                }
            }

        }
    }

    fun unregisterClickableView(){
        clickableView = null
    }

    fun showDebugInformation(view: ViewGroup?) {
        // Returns without drawing anything if there is no worker, the view is null or the group
        // has no children.
        val worker = this.worker ?: return
        val viewGroupImpl = view ?: return
        if (viewGroupImpl.childCount == 0) {
            return
        }

        // The previous debug layer is expected at child index 1. findViewWithTag also matches the
        // child itself, so a second call removes the old layer before adding a new one and layers
        // do not pile up.
        if ((view.getChildAt(1) != null) && (view.getChildAt(1)?.findViewWithTag<View>("debugArea") != null)) {
            // 既に追加済みのデバッグ表示を取り除く
            viewGroupImpl.removeViewAt(1)
        }
        val debugLayout = RelativeLayout(viewGroupImpl.context)
        debugLayout.tag = "debugArea"

        // Matches the worker's nativeAdView width and adds 100 px to its height. For example,
        // 300×250 gives 300×350, leaving room below the ad for the bottom label. Without a
        // nativeAdView, both sizes fall back to MATCH_PARENT.
        val param = RelativeLayout.LayoutParams(
            worker.nativeAdView?.run { this.width } ?: ViewGroup.LayoutParams.MATCH_PARENT,
            worker.nativeAdView?.run { this.height + 100 } ?: ViewGroup.LayoutParams.MATCH_PARENT
        )
        debugLayout.setBackgroundColor(Color.TRANSPARENT)
        debugLayout.layoutParams = param

        val adnetworkTextView = TextView(viewGroupImpl.context)
        val paramLeft = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        paramLeft.addRule(RelativeLayout.ALIGN_PARENT_START)
        paramLeft.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        adnetworkTextView.setBackgroundColor(Color.YELLOW)
        adnetworkTextView.layoutParams = paramLeft

        val impTextView = TextView(viewGroupImpl.context)
        val paramRight = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        paramRight.addRule(RelativeLayout.ALIGN_PARENT_END)
        paramRight.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        impTextView.setBackgroundColor(Color.YELLOW)
        impTextView.layoutParams = paramRight

        val loadtimeTextView = TextView(viewGroupImpl.context)
        val paramLoadTime = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        paramLoadTime.addRule(RelativeLayout.ALIGN_PARENT_END)
        paramLoadTime.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        loadtimeTextView.setBackgroundColor(Color.YELLOW)
        loadtimeTextView.layoutParams = paramLoadTime
        loadtimeTextView.text = ""

        // Places three labels: the network key at top-start, "IMP" at top-end and the load time at
        // bottom-end.
        debugLayout.addView(adnetworkTextView, 0)
        debugLayout.addView(impTextView, 1)
        debugLayout.addView(loadtimeTextView, 2)

        // Appended as the last child, so the layer sits at index 1, where the removal check above
        // looks, only if the container held exactly one child beforehand.
        viewGroupImpl.addView(debugLayout)
        adnetworkTextView.text = adNetworkKey
        if (worker.isImpressionsed) {
            impTextView.text = "IMP"
        } else {
            impTextView.text = ""
        }
        impTextView.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the label's space while the ad has no impression yet.
        if (impTextView.text.isNullOrEmpty()) {
            impTextView.visibility = View.INVISIBLE
        }
        LogUtil.debug(
            "adfurikun",
            "showDebugInformation isImpressionsed :" + worker.isImpressionsed + " "
        )
        // Milliseconds since the worker's mLoadStartTime, converted to seconds. For example, 1234
        // ms becomes "1.234s". If formatting throws, the label shows "0s".
        var loadtime = (System.currentTimeMillis() - worker.mLoadStartTime).toDouble()
        try {
            loadtime = loadtime / 1000.0
            loadtimeTextView.text = String.format("%1.3f", loadtime) + "s"
        } catch (e: Exception) {
            e.printStackTrace()
            loadtimeTextView.text = "0s"
        }
    }

    /**
     * Each track method forwards to the worker and does nothing when no worker is set.
     */
    internal fun trackClick() {
        this.worker?.notifyClick()
    }

    internal fun trackMovieFinish(completionRequired: Boolean) {
        this.worker?.notifyMovieFinish(completionRequired)
    }

    internal fun trackMovieStart() {
        this.worker?.notifyMovieStart()
    }

    internal fun trackMovieFailed(error: AdfurikunMovieError?) {
        this.worker?.notifyMovieFailed(error)
    }
}
