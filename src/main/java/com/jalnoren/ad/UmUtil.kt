/*
 * Reports ad lifecycle events (request, request failure, exposure and click) to analytics, keyed
 * by the fixed event ids declared below. Each method sends the same key and ad name to both
 * UmengAnalytics and AiolosAnalysisManager. Click and exposure also emit a campaign event through
 * UmengAnalytics and AiolosAnalytics. The object keeps no state, so calls may come in any order.
 */
package com.jalnoren.ad

import android.text.TextUtils
import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.umeng.UmengAnalytics
import com.jalnoren.utils.BBLogUtil
import com.sinyee.jalnoren.analysis.proxy.AiolosAnalysisManager

/**
 * Description：友盟事件上报
 */
object UmUtil {
    //广告请求
    val REQUEST = "c739207825eb4dc19463f5a2008a1fc5"
    // 广告请求失败
    val REQUEST_FAIL = "e8eb0cbddd834d24b56f55bcc3788273"
    //广告曝光
    val EXPLORE = "02e47f8cce6f48cfb19ab98f1c46d538"
    //广告点击
    val CLICK = "49186dd119ff44668fd9300988dd95db"
    /**
     * Campaign keys are sent only for ads shown inside a WebViewActivity, with the fixed labels
     * "Banner1" or "Banner2" in place of the ad name.
     */
    val CAMPAIGN_EXPLORE = "e3843365-62ca-44e5-a2f7-56c1efacabde"
    val CAMPAIGN_CLICK = "457820ae-0a37-4df5-ba2e-9449b5a60968"

    fun sendEvent4Click(name: String, activityName: String) {
        UmengAnalytics.get().sendEvent(CLICK, name)
        AiolosAnalysisManager.getInstance().calculateEvent(CLICK, name)
        if (activityName.contains("WebViewActivity")) {
            BBLogUtil.e("===UmUtil====", "===活动页面广告点击,传递参数为：$name")
            // For example, the name "xBannerB1" yields the campaign label "Banner1". A name that
            // ends with neither suffix sends only the general click event.
            if (name.endsWith("BannerB1")) {
                UmengAnalytics.get().sendEvent(CAMPAIGN_CLICK, "Banner1")
                AiolosAnalytics.get().recordEvent(CAMPAIGN_CLICK, "Banner1")
            } else if (name.endsWith("BannerB2")) {
                UmengAnalytics.get().sendEvent(CAMPAIGN_CLICK, "Banner2")
                AiolosAnalytics.get().recordEvent(CAMPAIGN_CLICK, "Banner2")
            }
        }
    }

    fun sendEvent4Explore(name: String, activityName: String) {
        UmengAnalytics.get().sendEvent(EXPLORE, name)
        AiolosAnalysisManager.getInstance().calculateEvent(EXPLORE, name)
        if (activityName.contains("WebViewActivity")) {
            BBLogUtil.e("===UmUtil====", "===活动页面广告曝光,传递参数为：$name")
            if (name.endsWith("BannerB1")) {
                UmengAnalytics.get().sendEvent(CAMPAIGN_EXPLORE, "Banner1")
                AiolosAnalytics.get().recordEvent(CAMPAIGN_EXPLORE, "Banner1")
            } else if (name.endsWith("BannerB2")) {
                UmengAnalytics.get().sendEvent(CAMPAIGN_EXPLORE, "Banner2")
                AiolosAnalytics.get().recordEvent(CAMPAIGN_EXPLORE, "Banner2")
            }
        }
    }

    fun sendEvent4Request(name: String) {
        UmengAnalytics.get().sendEvent(REQUEST, name)
        AiolosAnalysisManager.getInstance().calculateEvent(REQUEST, name)
    }

    fun sendEvent4RequestFail(name: String, errorMsg: String?) {
        // A null or empty message drops the whole failure report, so such failures reach neither
        // backend.
        if (TextUtils.isEmpty(errorMsg)) {
            return
        }
        UmengAnalytics.get().sendEventWithMap(REQUEST_FAIL, name, errorMsg)
        AiolosAnalysisManager.getInstance().calculateEvent(REQUEST_FAIL, name, errorMsg)
    }
}
