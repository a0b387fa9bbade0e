// Stands in for the rewarded video (BIAP) plugin's access object: keeps and logs what it gets.
package com.jalnoren.plugins.pao;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.utils.BBLogUtil;

import java.util.List;

public class RewardedVideoPao {
    public static List<AdConfigItemBean> list;

    public static void initRewardedVideoAd(List<AdConfigItemBean> list) {
        RewardedVideoPao.list = list;
        BBLogUtil.ad("RewardedVideoPao initRewardedVideoAd size " + (list == null ? 0 : list.size()));
    }
}
