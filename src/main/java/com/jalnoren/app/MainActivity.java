/*
 * Shows the game's main screen as a plain FrameLayout and layers ads and the card campaign image
 * over it. After the first frame it may cover everything with an open-screen ad, then shows the
 * banner and tries the card campaign. The same card attempt runs again whenever the bus reports
 * campaign images ready, and cardShown limits it to one display. The bus subscription lives until
 * onDestroy.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.bean.CampaignBean;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.managers.AnalyticsManager;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.manager.AdManager;
import com.jalnoren.plugin.magicview.campaign.manager.CampaignManger;
import com.jalnoren.plugin.magicview.campaign.manager.DinosaurCampaignManager;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.RxBus;
import com.jalnoren.utils.UIUtil;

import io.reactivex.disposables.Disposable;

/**
 * 游戏主界面。游戏引擎不在此处，内容只是一个普通 view
 */
public class MainActivity extends Activity {

    /**
     * Root of the game content; the card image is added here, below any open-screen container.
     */
    private FrameLayout content;
    /** 活动列表和图片可能在第一帧之后才到 */
    private Disposable campaignImages;
    /** 卡牌活动已展示（只展示一次） */
    private boolean cardShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new FrameLayout(this);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        content.addView(title);
        setContentView(content);
        // The card display is handed to UIUtil.postTaskSafely rather than run in the subscriber;
        // events other than IMAGE_READY are ignored.
        campaignImages = RxBus.get().toObservable().subscribe(event -> {
            if (CampaignManger.IMAGE_READY.equals(event.first)) {
                UIUtil.postTaskSafely(this::showCardCampaign);
            }
        });
        // 第一帧之后
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Posting to the decor view defers this until the view is attached and the pending
                // layout work has run.
                onFirstFrame();
            }
        });
    }

    private void onFirstFrame() {
        AnalyticsManager.intoWelcomeScenes();
        // The open-screen container is added to the window after content, so it overlays the card
        // image that is later added inside content.
        if (AdManager.getInstance().isOpenScreenAvailable()) {
            showOpenScreen();
        }
        AdManager.getInstance().showBanner(getResources().getConfiguration().orientation, "MainActivity");
        // Covers the case where the card image was already available before any IMAGE_READY event.
        showCardCampaign();
    }

    @Override
    protected void onDestroy() {
        // Stops bus events from calling showCardCampaign on a destroyed activity.
        campaignImages.dispose();
        super.onDestroy();
    }

    /**
     * 开屏广告：盖在游戏内容之上的全屏容器，结束后移除
     */
    private void showOpenScreen() {
        // Added with addContentView, so it is a window-filling sibling stacked above content.
        final FrameLayout container = new FrameLayout(this);
        addContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdManager.getInstance().showOpenScreen(container, new IShowOpenScreenCallback() {
            // The parent check makes repeated dismiss, pass or error calls remove the container at
            // most once.
            private void close() {
                if (container.getParent() != null) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
            }

            // onCreate, onClick, onAdLoaded, onRequest and onLeaveApp only log; the container
            // stays until the ad is dismissed, passed or fails.
            @Override
            public void onCreate(String adId) {
                BBLogUtil.ad("openScreen onCreate:" + adId);
            }

            @Override
            public void onClick(String adId) {
                BBLogUtil.ad("openScreen onClick:" + adId);
            }

            @Override
            public void onDismissed(String adId) {
                BBLogUtil.ad("openScreen onDismissed:" + adId);
                close();
            }

            @Override
            public void onAdLoaded(String adId) {
                BBLogUtil.ad("openScreen onAdLoaded:" + adId);
            }

            @Override
            public void onRequest(String adId) {
                BBLogUtil.ad("openScreen onRequest:" + adId);
            }

            @Override
            public void onPass(String adId) {
                BBLogUtil.ad("openScreen onPass:" + adId);
                close();
            }

            @Override
            public void onLeaveApp(String adId) {
                BBLogUtil.ad("openScreen onLeaveApp:" + adId);
            }

            @Override
            public void onError(String adId, String errorMsg) {
                BBLogUtil.ad("openScreen onError:" + adId + "_" + errorMsg);
                close();
            }
        });
    }

    /**
     * 卡牌活动图片（图片已在本地时，只一次），布局完成后记录锤子位置，再开始恐龙活动
     */
    private void showCardCampaign() {
        // Two callers reach this, the first frame and the image-ready event; whichever comes
        // second returns here.
        if (cardShown) {
            return;
        }
        CampaignBean bean = CampaignManger.getInstance().getCampaignByType(CampaignManger.cardType);
        // No card campaign yet: cardShown stays false, so a later IMAGE_READY event can retry.
        if (bean == null) {
            return;
        }
        cardShown = true;
        ImageView imageView = new ImageView(this);
        // decodeFile returns null when the file cannot be decoded, leaving the view empty but
        // still added.
        imageView.setImageBitmap(BitmapFactory.decodeFile(bean.getImgPath()));
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first, so the hammer position is recorded on the first layout only, not
                // on later relayouts.
                v.removeOnLayoutChangeListener(this);
                DinosaurCampaignManager.getInstance().recordHammerPosition(v);
            }
        });
        // 右侧居中，不被底部 banner 盖住；留出的边距让以它为中心的锤子（80dp）整个在屏幕内
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        lp.rightMargin = UIUtil.dip2Px(20);
        // Added inside content, so it draws beneath an open-screen container if one is showing.
        content.addView(imageView, lp);
        // 卡牌活动先确定，恐龙活动的 AB 判断依赖它
        DinosaurCampaignManager.getInstance().initCampaign();
    }
}
