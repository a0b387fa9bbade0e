/*
 * Loads a banner ad by walking a waterfall of ad configs one at a time until one fills. loadAd
 * queues the configs and starts requestNext. Each request runs a 10-second timer, and a failure,
 * an empty response or a timeout reports the error and moves on to the next config. A success
 * leaves the data in the temp slot, and draw() then renders it through the subclass's drawView and
 * promotes it to the current slot. loadAd must run first, because it sets the lateinit listener
 * and callback.
 */
package com.jalnoren.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.jalnoren.ad.BannerPresenter
import com.jalnoren.ad.NativeAdListener
import com.jalnoren.ad.NativeAdResponse
import com.jalnoren.ad.NativeBannerBData
import com.jalnoren.ad.UmUtil
import com.jalnoren.bean.AdConfigItemBean
import com.jalnoren.interfaces.IBannerCallback
import com.jalnoren.managers.AnalyticsManager
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.UIUtil
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * @desc : 横幅B BaseView
 */
abstract class BaseBannerBView @JvmOverloads constructor(
    private val mContext: Context,
    private val mAttrs: AttributeSet? = null,
    private val mDefStyleAttr: Int = 0
) : RelativeLayout(mContext, mAttrs, mDefStyleAttr) {

    companion object {
        private const val TAG = "BaseBannerBView"

        /**
         * 10秒超时
         */
        private const val TIME_OUT_SECONDS = 10L
    }

    /**
     * Assigned only by loadAd and read by every request path, so using this view before loadAd
     * hits an uninitialized lateinit.
     */
    lateinit var mNativeAdListener: NativeAdListener

    // 当前使用中的横幅广告
    private var mCurNativeBannerBData: NativeBannerBData? = null

    //　请求中的横幅广告
    private var mTempNativeBannerBData: NativeBannerBData? = null

    //　超时定时器
    private var mTimeOutTimer: Subscription? = null

    lateinit var mBannerCallback: IBannerCallback

    /**
     * Passed to UmUtil, where it decides whether campaign click and exposure events are also sent.
     */
    var activityName = ""


    /**
     * Holds the configs still to try, taken from the front by requestNext. loadAd appends to this
     * list, so a second call extends the remaining queue.
     */
    private var mAdConfigList: ArrayList<AdConfigItemBean> = ArrayList()

    abstract val positionStr: String

    /**
     * Returns an empty string until draw() has promoted a loaded ad.
     */
    fun getAdTag(): String {
        return mCurNativeBannerBData?.tag ?: ""
    }

    /**
     * The returned group is added to fill this layout, after all previous children are removed.
     */
    abstract fun drawView(response: NativeAdResponse, config: AdConfigItemBean): ViewGroup

    /**
     * @desc : 资源加载失败
     */
    private fun loadFail(errMsg: String) {
        // With no pending request, nothing is reported, but the waterfall still advances.
        mTempNativeBannerBData?.run {
            loadFail()
            BBLogUtil.ad("子广告onAdLoadFail: $tag" + "_" + errMsg)
            UmUtil.sendEvent4RequestFail(tag, errMsg)
            mBannerCallback.onError(tag, adConfigItemBean)
        }
        requestNext()
    }

    private fun requestNext() {
        // Once every config is used up, the outer listener gets a single "out of range" failure
        // and the waterfall ends.
        if (mAdConfigList.isEmpty()) {
            mNativeAdListener.onAdLoadFail("out of range")
            return
        }
        val config = mAdConfigList.removeAt(0)
        // 准备request
        val bannerData = NativeBannerBData(config, positionStr)
        // A blacklisted config is skipped without request events. Consecutive blacklisted entries
        // recurse once each.
        if (config.localIsInBlack) {
            BBLogUtil.ad("子广告在黑名单中：: " + bannerData.tag)
            requestNext()
            return
        }
        bannerData.startLoad()
        mBannerCallback.onRequest(bannerData.tag, config)
        BBLogUtil.ad("子广告request: " + bannerData.tag)
        UmUtil.sendEvent4Request(bannerData.tag)
        // Shared only between this request's timer and its callbacks. For example, if the ad
        // answers at 12 s, the timer has already set it, so the late answer is ignored.
        var hasResult = false
        // The previous request's timer is cancelled so it cannot fail this new request. The timeout
        // is handled on the main thread, like the ad callbacks.
        mTimeOutTimer?.unsubscribe()
        // The delay runs on the io scheduler. The emission is delivered through an executor that
        // posts to the UI thread.
        mTimeOutTimer = Observable.timer(TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.from { UIUtil.runOnUiThread(it) }).subscribe(Action1 {
                AnalyticsManager.sendBannerBFillingStateEvent("waterfall超时",bannerData.tag)
                hasResult = true
                loadFail("TimeOut")
            }, Action1 {
                hasResult = true
                it.printStackTrace()
                loadFail("TimeOut")
            })
        // The callbacks stop only this request's timer, so a late answer leaves the next one running.
        val timeOutTimer = mTimeOutTimer
        // The pending data is set before the SDK call, so a synchronous callback can already find
        // it.
        mTempNativeBannerBData = bannerData
        BannerPresenter.makeNativeAdRequest(config, object : NativeAdListener {
            override fun getAdView(): View {
                return mNativeAdListener.getAdView()
            }

            override fun onAdLoad(responseList: MutableList<out NativeAdResponse>) {
                timeOutTimer?.unsubscribe()
                if (hasResult) {
                    return
                }
                // 无填充
                if (responseList.isEmpty()) {
                    loadFail("NoAd")
                } else {
                    // 加载成功
                    mTempNativeBannerBData?.run {
                        AnalyticsManager.sendBannerBFillingStateEvent("成功",bannerData.tag)
                        BBLogUtil.ad("子广告onAdLoad: " + bannerData.tag)
                        // Only the first response is handed to the data object, and draw() later
                        // renders from the temp slot.
                        loadSuccess(responseList[0])
                    }
                    // The outer listener gets the full list. requestNext is not called here, so
                    // the waterfall stops at the first fill.
                    mNativeAdListener.onAdLoad(responseList)
                }
            }

            override fun onAdClick() {
                mNativeAdListener.onAdClick()
                UmUtil.sendEvent4Click(bannerData.tag, activityName)
                // The material click goes to the ad currently shown, not necessarily to this
                // request's data.
                mCurNativeBannerBData?.run {
                    materialInfoBean?.sendClick()
                }
            }

            override fun onAdLoadFail(errorMsg: String) {
                timeOutTimer?.unsubscribe()
                if (hasResult) {
                    return
                }
                AnalyticsManager.sendBannerBFillingStateEvent("失败",bannerData.tag)
                loadFail(errorMsg)
            }
        })
    }

    /**
     * @desc : 绘制最新的资源
     */
    fun draw() {
        // Does nothing unless the pending data holds a response. The old response is destroyed
        // before its views are replaced.
        mTempNativeBannerBData?.nativeAdResponse?.run {
            mCurNativeBannerBData?.nativeAdResponse?.destroy()
            removeAllViews()
            addView(drawView(this, mTempNativeBannerBData!!.adConfigItemBean), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // A click listener is attached only when the ad SDK neither renders the ad nor handles
            // its clicks.
            if (!isRenderByAd && !isHandleClickByAd) {
                setOnClickListener(DrawClickListener(this, this@BaseBannerBView))
            }
            onExplore(this@BaseBannerBView, arrayListOf(this@BaseBannerBView))
            mTempNativeBannerBData?.run {
                BBLogUtil.ad("子广告exposure: " + tag)
                draw()
                materialInfoBean?.sendExposure()
                UmUtil.sendEvent4Explore(tag, activityName)
            }
            // After the swap the temp slot is empty, so a repeat draw() is a no-op and both isTemp
            // checks return false.
            mCurNativeBannerBData = mTempNativeBannerBData
            mTempNativeBannerBData = null
        }
    }

    fun getTempAdConfig(): AdConfigItemBean? {
        return mTempNativeBannerBData?.adConfigItemBean
    }

    fun getCurAdConfig(): AdConfigItemBean? {
        return mCurNativeBannerBData?.adConfigItemBean
    }

    fun isTempLoading(): Boolean {
        return mTempNativeBannerBData?.isLoading ?: false
    }

    fun isTempLoaded(): Boolean {
        return mTempNativeBannerBData?.isLoaded ?: false
    }

    fun loadAd(
        adConfigList: List<AdConfigItemBean>,
        bannerCallback: IBannerCallback,
        nativeAdListener: NativeAdListener
    ) {
        // Appends without clearing, so configs left over from an earlier call are still tried
        // first.
        mAdConfigList.addAll(adConfigList)
        mNativeAdListener = nativeAdListener
        mBannerCallback = bannerCallback
        requestNext()
    }
}
