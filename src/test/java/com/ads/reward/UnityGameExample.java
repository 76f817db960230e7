package com.ads.reward;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Plays the Unity game's part: starts the bridge, loads the "Offline" position, shows its reward ad.
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    /**
     * Asserts nothing; the printed params and game messages show the flow.
     */
    @Test
    public void play() {
        // setup() runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityRewardAdBridge bridge = UnityRewardAdBridge.getInstance(activity);
        System.out.println("params " + bridge.params);
        // the signature check fails here, so the game loads the position itself
        bridge.initReawrdVideo("YOUR_OFFLINE_POS_ID");
        // UnityPlayer prints each message that the game receives
        bridge.showAd("{\"adType\":2,\"adPlace\":0,\"placement\":\"Offline\"}");
    }
}
