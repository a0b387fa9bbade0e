/*
 * Shows a hammer image centred on a screen point recorded by DinosaurCampaignManager, grows and
 * fades it in over one second, then finishes with RESULT_OK. The image is placed with layout
 * margins first, then corrected by a translation once the root view knows where it sits on screen.
 */
package com.jalnoren.plugin.magicview.campaign.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.magicview.campaign.manager.DinosaurCampaignManager;
import com.jalnoren.utils.UIUtil;

/**
 * <br>功能简述: 在记录的中心位置播放锤子动画，结束后返回 RESULT_OK
 */
public class ShowHammerActivity extends Activity {

    private static final long ANIM_DURATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout root = new FrameLayout(this);
        final ImageView hammer = new ImageView(this);
        hammer.setImageResource(R.drawable.campaign_hammer);
        int size = UIUtil.dip2Px(80);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        // The margins put the image's centre on the recorded point: with centre x 540 and an 80 dp
        // size of 240 px, the left margin is 540 - 120 = 420.
        lp.leftMargin = (int) DinosaurCampaignManager.getInstance().getScreenCenterX() - size / 2;
        lp.topMargin = (int) DinosaurCampaignManager.getInstance().getScreenCenterY() - size / 2;
        root.addView(hammer, lp);
        setContentView(root);
        // 中心位置是屏幕坐标：布局后把锤子移回内容区在屏幕上的偏移
        root.post(new Runnable() {
            @Override
            public void run() {
                // getLocationOnScreen gives the real position only after layout, hence the post. A
                // root that starts 72 px below the screen top moves the hammer up 72 px.
                int[] offset = new int[2];
                root.getLocationOnScreen(offset);
                hammer.setTranslationX(-offset[0]);
                hammer.setTranslationY(-offset[1]);
            }
        });

        hammer.setScaleX(0.3f);
        hammer.setScaleY(0.3f);
        hammer.setAlpha(0f);
        hammer.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(ANIM_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
    }
}
