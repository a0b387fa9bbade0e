/*
 * Builds a page's BannerItem from its config list. It inflates the banner layout, copies the
 * primary configs and the optional native configs, and applies the blacklist. It then registers
 * the item in the shared map and starts the first banner request.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轮询 banner 逻辑：为页面建 BannerItem 并开始轮询
 */
public class BannerLogic extends BaseBannerLogic {

    public BannerLogic(Map<String, BannerItem> bannerItems) {
        super(bannerItems);
    }

    @Override
    public void loadConfigs(List<AdConfigItemBean> configs, int type, String pageName) {
        if (CollectionUtil.isEmpty(configs)) {
            return;
        }
        // Falls back to the application context when no activity is current.
        Context context = App.get().getCurAct() != null ? App.get().getCurAct() : App.get();
        AdConfigItemBean first = configs.get(0);
        BannerItem item = new BannerItem();
        // Inflated without a parent; BannerHelper attaches rootLayout to the activity afterwards.
        item.rootLayout = (RelativeLayout) View.inflate(context, R.layout.admanager_banner, null);
        item.adContainer = item.rootLayout.findViewById(R.id.admanager_fl_native);
        // Copied, so later changes to the caller's list do not alter the rotation.
        item.primaryConfigs = new ArrayList<>(configs);
        // Only the first config's B3 list supplies the native ads.
        if (first.getBannerB3ConfigList() != null) {
            item.nativeConfigs = new ArrayList<>(first.getBannerB3ConfigList());
        }
        // "99"（默认 banner）不带原生广告
        item.sizeKind = first.getAdvertiserType();
        item.collectAllConfigs();
        item.markBlacklisted();
        // The item goes into the map before requesting, since the polling callback is given only
        // the map and the page name.
        bannerItems.put(pageName, item);
        new BannerPollingCallback(bannerItems, pageName).requestNextBanner(item);
    }
}
