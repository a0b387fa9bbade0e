/*
 * Tracks one banner B ad slot through a load cycle and wraps the loaded ad's material for
 * analytics. Calls go startLoad, then loadFail or loadSuccess, then draw, and each moves the two
 * flags. The response and material persist until the next success.
 */
package com.jalnoren.ad

import com.jalnoren.bean.AdConfigItemBean
import com.jalnoren.plugin.admanager.helper.AdHelper
import com.sinyee.jalnoren.analysis.proxy.AiolosAnalysisManager

/**
 * 横幅B的一次广告请求及其结果
 */
class NativeBannerBData(val adConfigItemBean: AdConfigItemBean, positionStr: String) {

    /** 如 GDT_Native_BannerB3 */
    val tag: String = AdHelper.getAdvertiserName(adConfigItemBean.advertiserType) + "_" +
            AdHelper.getAdFormatName(adConfigItemBean.adFormat) + "_" + positionStr

    /**
     * Kept after loadFail and draw; only loadSuccess replaces it.
     */
    var nativeAdResponse: NativeAdResponse? = null

    /** 广告的素材，无素材时为 null */
    var materialInfoBean: MaterialInfoBean? = null

    var isLoading = false

    var isLoaded = false

    fun startLoad() {
        isLoading = true
        isLoaded = false
    }

    /**
     * isLoaded is already false from startLoad, so a failure leaves the slot neither loading nor
     * loaded.
     */
    fun loadFail() {
        isLoading = false
    }

    fun loadSuccess(response: NativeAdResponse) {
        isLoading = false
        isLoaded = true
        nativeAdResponse = response
        // Built only when the response has a material id, and tagged with this slot's tag.
        materialInfoBean = response.materialId?.let { MaterialInfoBean(it, tag) }
    }

    /** 结果已画到界面上，不再是待展示状态 */
    fun draw() {
        // Only the flag is cleared; the response and material stay for later clicks and reports.
        isLoaded = false
    }
}

/**
 * 广告素材：曝光、点击上报埋点
 */
class MaterialInfoBean(val materialId: String, private val adTag: String) {

    /**
     * Both reports send this slot's tag and the material id along with the event id.
     */
    companion object {
        const val EXPOSURE_EVENT_ID = "BannerMaterialExposure"
        const val CLICK_EVENT_ID = "BannerMaterialClick"
    }

    fun sendExposure() {
        AiolosAnalysisManager.getInstance().calculateEvent(EXPOSURE_EVENT_ID, adTag, materialId)
    }

    fun sendClick() {
        AiolosAnalysisManager.getInstance().calculateEvent(CLICK_EVENT_ID, adTag, materialId)
    }
}
