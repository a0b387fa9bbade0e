// Stands in for the interstitial (BIAP) plugin's access object: keeps and logs what it gets.
package com.jalnoren.plugins.pao;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.utils.BBLogUtil;

import java.util.List;

public class InterstitialPao {
    public static int num;
    public static List<AdConfigItemBean> list;
    public static boolean canAdd;

    public static void initInterstitialAd(int num, List<AdConfigItemBean> list, boolean canAdd) {
        InterstitialPao.num = num;
        InterstitialPao.list = list;
        InterstitialPao.canAdd = canAdd;
        BBLogUtil.ad("InterstitialPao initInterstitialAd num " + num + " size " + (list == null ? 0 : list.size()) + " canAdd " + canAdd);
    }
}
