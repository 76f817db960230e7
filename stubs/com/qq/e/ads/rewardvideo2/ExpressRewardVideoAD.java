// Stand-in for the reward-video ad SDK's ad: it loads at once and plays the whole ad when shown, calling its listener.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class ExpressRewardVideoAD {

    public final ExpressRewardVideoAdListener listener;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        // Calls back at once; the ad SDK loads asynchronously.
        listener.onAdLoaded();
        listener.onVideoCached();
    }

    public void setVolumeOn(boolean volumeOn) {
    }

    public void showAD(Activity activity) {
        listener.onShow();
        listener.onExpose();
        listener.onVideoComplete();
        listener.onReward(Collections.emptyMap());
        listener.onClose();
    }
}
