// Stands in for an ad SDK plugin (open screen + interstitial): answers from the config, shows a plain "AD" view.
package com.jalnoren.plugins.ad;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IInterstitialCallback;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugins.interfaces.IDomesticInterstitial;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.utils.UIUtil;

public class StubAdPlugin implements IOpenScreen, IDomesticInterstitial {
    private final String name;
    /** adId of the loaded ad, null when none is ready. */
    private String openScreenAdId;
    private String interstitialAdId;

    public StubAdPlugin(String name) {
        this.name = name;
    }

    private String adId(AdConfigItemBean config) {
        return name + "_" + config.getAdUnitId();
    }

    @Override
    public void preloadOpenScreen(AdConfigItemBean config, IPreloadOpenScreenCallback cb) {
        String adId = adId(config);
        UIUtil.postTaskSafely(() -> {
            // "99" is the app's own default open screen, which has no ad unit id
            if (TextUtils.isEmpty(config.getAdUnitId()) && !"99".equals(config.getAdvertiserType())) {
                openScreenAdId = null;
                cb.onError(adId, "empty adUnitId");
                return;
            }
            cb.onRequest(adId);
            openScreenAdId = adId;
            cb.onAdLoaded(adId);
        });
    }

    @Override
    public boolean checkOpenScreen(AdConfigItemBean config) {
        return config != null;
    }

    @Override
    public boolean isOpenScreenReady() {
        return openScreenAdId != null;
    }

    @Override
    public void showOpenScreen(ViewGroup container, IShowOpenScreenCallback cb) {
        String adId = openScreenAdId;
        openScreenAdId = null;
        UIUtil.postTaskSafely(() -> {
            TextView ad = new TextView(container.getContext());
            ad.setText("AD");
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(Color.rgb(0x42, 0x85, 0xF4));
            // Ends on a click, or by itself 5 s after it shows; once.
            Runnable dismiss = () -> {
                if (ad.getParent() != null) {
                    cb.onDismissed(adId);
                    container.removeView(ad);
                }
            };
            ad.setOnClickListener(v -> {
                cb.onClick(adId);
                dismiss.run();
            });
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cb.onRequest(adId);
            cb.onCreate(adId);
            cb.onAdLoaded(adId);
            UIUtil.postTaskDelay(dismiss, 5000);
        });
    }

    @Override
    public boolean isDomesticInterstitialReady() {
        return interstitialAdId != null;
    }

    @Override
    public void preloadDomesticInterstitial(AdConfigItemBean config, IInterstitialCallback cb) {
        String adId = adId(config);
        UIUtil.postTaskSafely(() -> {
            if (TextUtils.isEmpty(config.getAdUnitId())) {
                interstitialAdId = null;
                cb.loadFailure(name, "empty adUnitId");
                return;
            }
            interstitialAdId = adId;
            cb.loadSuccess(name, adId);
            cb.sendUmAdKey(name, adId);
        });
    }

    @Override
    public boolean checkDomesticInterstitial(AdConfigItemBean config) {
        return config != null;
    }

    /** Shows, then closes by itself 3 s later. activity may be null. */
    @Override
    public void showDomesticInterstitial(AdConfigItemBean config, Activity activity, IInterstitialCallback cb) {
        String adId = adId(config);
        interstitialAdId = null;
        UIUtil.postTaskSafely(() -> {
            cb.sendShowCb(name, adId);
            UIUtil.postTaskDelay(() -> cb.sendCloseCb(name, adId), 3000);
        });
    }
}
