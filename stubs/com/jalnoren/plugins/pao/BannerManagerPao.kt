// Stands in for the banner (BIAP) plugin's access object: keeps and logs what it gets.
package com.jalnoren.plugins.pao

import com.jalnoren.bean.AdConfigItemBean
import com.jalnoren.utils.BBLogUtil

object BannerManagerPao {
    /** Last list given to initAd (tests read it). */
    var list: List<AdConfigItemBean>? = null

    fun initAd(list: List<AdConfigItemBean>?) {
        this.list = list
        BBLogUtil.ad("BannerManagerPao initAd size " + (list?.size ?: 0))
    }
}
