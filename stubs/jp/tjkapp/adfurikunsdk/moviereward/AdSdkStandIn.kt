/*
 * Stand-in for the rest of the ad SDK (outside code, an ad service: not rebuilt here). It holds
 * only the members that AdfurikunNativeAdInfo calls: a worker that loads and shows no ad, whose
 * state its caller sets, and whose events are only logged.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.util.Log
import android.view.View

object LogUtil {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}

class AdfurikunMovieError

class AdNetworkWorkerCommon {
    enum class MediaType { Unknown }
}

class AdfurikunAdNetwork {
    enum class AdNetwork {
        UNITY_ADS, GAM, ADCOLONY, APPLOVIN, FIVE, NEND, AMOAD, FAN, PANGLE, FIVE_CUSTOM, ADMOB, MOPUB, ADCORSA, JS_TAG
    }
}

open class NativeAdWorker {
    var nativeAdView: View? = null
    var isImpressionsed: Boolean = false
    var mLoadStartTime: Long = System.currentTimeMillis()

    fun notifyClick() {
        LogUtil.debug("adfurikun", "notifyClick")
    }

    fun notifyMovieStart() {
        LogUtil.debug("adfurikun", "notifyMovieStart")
    }

    fun notifyMovieFinish(completionRequired: Boolean) {
        LogUtil.debug("adfurikun", "notifyMovieFinish completionRequired:$completionRequired")
    }

    fun notifyMovieFailed(error: AdfurikunMovieError?) {
        LogUtil.debug("adfurikun", "notifyMovieFailed error:$error")
    }

    fun registerClickableViews(views: ArrayList<View?>) {
        views.forEach { it?.setOnClickListener { notifyClick() } }
    }
}

class NativeAdWorker_Nend : NativeAdWorker()

class NativeAdWorker_Fan : NativeAdWorker()

class NativeAdWorker_Sugar : NativeAdWorker()
