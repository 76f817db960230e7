/*
 * Robolectric tests that drive UnityRewardAdBridge as the Unity game would. They check what
 * reaches the game and analytics: start-up parameters, the signature check, loading, showing and
 * rewarding ads, error retries, purchases, logging, banner offset, device id and toasts. Before
 * each test the static singleton is reset and the recorded UnityPlayer messages and GameAnalytics
 * design events are cleared, so message indexes start at zero. After each test the bridge's
 * executor is shut down, and its queue size counts pending delayed work.
 */
package com.ads.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.provider.Settings;
import android.widget.Toast;

import com.gameanalytics.sdk.GameAnalytics;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityRewardAdBridgeTest {

    /**
     * Two position ids. A placement that names OFFLINE picks the first; any other placement falls
     * back to DEFAULT.
     */
    private static final String OFFLINE = "YOUR_OFFLINE_POS_ID";
    private static final String DEFAULT = "YOUR_DEFAULT_POS_ID";

    private Activity activity;
    private UnityRewardAdBridge bridge;

    @Before
    public void start() throws Exception {
        // the bridge keeps one instance for the whole run: each test starts it anew
        Field instance = UnityRewardAdBridge.class.getDeclaredField("instance");
        // Clearing the static field makes getInstance build a fresh bridge, so no state leaks over
        // from an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.messages.clear();
        GameAnalytics.designEvents.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = UnityRewardAdBridge.getInstance(activity);
    }

    @After
    public void stop() {
        // Drops pending retries so they cannot run into the next test.
        bridge.service.shutdownNow();
    }

    private int queued() {
        // The cast assumes the service is a ScheduledThreadPoolExecutor, whose queue holds delayed
        // tasks that have not run yet.
        return ((ScheduledThreadPoolExecutor) bridge.service).getQueue().size();
    }

    private JSONObject message(int index) throws Exception {
        return new JSONObject(UnityPlayer.messages.get(index));
    }

    private void show(String placement) {
        // Builds the JSON the game sends: adType 2, adPlace 0 and the given placement.
        bridge.showAd("{\"adType\":2,\"adPlace\":0,\"placement\":\"" + placement + "\"}");
    }

    @Test
    public void startFinishesParamsAndBuild() throws Exception {
        JSONObject params = new JSONObject(bridge.params);
        assertEquals(0, params.getInt("buildType"));
        assertEquals(0, params.getInt("bannerHeight"));
        assertEquals(1, params.getInt("isCommonLog"));
        // The analytics build is expected to equal the app's version name seen here, 1.0.
        assertEquals("1.0", GameAnalytics.build);
    }

    @Test
    public void signatureCheckFailsForNoSignatureAndAForeignOne() throws Exception {
        JSONObject params = new JSONObject(bridge.params);
        // The test package has no signature, so the check fails and both analytics flags are
        // expected to be off.
        assertEquals(0, params.getInt("isUseUmeng"));
        assertEquals(0, params.getInt("isUseGameAnalytics"));
        assertEquals(1, queued()); // only the game key log: no ad load was scheduled

        // Gives the package a signature whose digest does not match. A bridge built directly,
        // outside the singleton, then repeats the check.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        UnityRewardAdBridge other = new UnityRewardAdBridge();
        assertFalse(other.verifySign(activity));
        assertEquals(0, new JSONObject(other.params).getInt("isUseGameAnalytics"));
    }

    @Test
    public void loadTellsTheGameAnAdIsCached() throws Exception {
        bridge.initReawrdVideo(OFFLINE);
        // loadAD fires onAdLoaded and onVideoCached at once, so loading is synchronous and exactly
        // one hasAd message arrives.
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals(0, message(0).getInt("msgType"));
        assertEquals(2, message(0).getInt("adType"));
        assertEquals(1, message(0).getInt("hasAd"));
    }

    @Test
    public void showPlaysRewardsAndReloads() throws Exception {
        bridge.initReawrdVideo(OFFLINE);
        // This reference is kept to show that closing the ad swaps in a new one.
        ExpressRewardVideoAD loaded = bridge.mRewardVideoADs.get(OFFLINE);
        show("Offline");
        // showAD calls onShow through onClose in order, so messages 1 to 4 are play start, play
        // end, reward and the reload's cached notice.
        assertEquals(1, message(1).getInt("adPlayStatus"));
        assertEquals(0, message(2).getInt("adPlayStatus"));
        assertEquals(1, message(3).getInt("msgType"));
        assertEquals(1, message(3).getInt("reward"));
        assertEquals(1, message(4).getInt("hasAd"));
        assertNotSame(loaded, bridge.mRewardVideoADs.get(OFFLINE));

        // Clicking the reloaded ad appends onADClick after the second onVideoCached, which
        // completes the expected event order.
        bridge.mRewardVideoADs.get(OFFLINE).listener.onClick();
        List<String> events = Arrays.asList("onVideoCached", "onADShow", "onVideoComplete", "onReward", "onADClose",
                "onVideoCached", "onADClick");
        assertEquals(events, GameAnalytics.designEvents);
    }

    @Test
    public void placementMatchesAPositionByNameElseTheDefault() {
        // No position is loaded yet, so showing sends nothing to the game.
        show("Offline");
        assertTrue(UnityPlayer.messages.isEmpty());

        bridge.initReawrdVideo(OFFLINE);
        bridge.initReawrdVideo(DEFAULT);
        ExpressRewardVideoAD offline = bridge.mRewardVideoADs.get(OFFLINE);
        ExpressRewardVideoAD fallback = bridge.mRewardVideoADs.get(DEFAULT);
        // Shop names no position, so the DEFAULT ad is shown and replaced while the OFFLINE ad is
        // left alone.
        show("Shop");
        assertSame(offline, bridge.mRewardVideoADs.get(OFFLINE));
        assertNotSame(fallback, bridge.mRewardVideoADs.get(DEFAULT));

        // Offline and reward_OFFLINE_2 both reach the OFFLINE position, so the match is expected
        // to ignore case and surrounding text.
        show("reward_OFFLINE_2");
        assertNotSame(offline, bridge.mRewardVideoADs.get(OFFLINE));
    }

    @Test
    public void closeRewardsOnlyAfterOnReward() throws Exception {
        bridge.initReawrdVideo(OFFLINE);
        // Drops the load message so that indexes start at the close.
        UnityPlayer.messages.clear();
        // A close with no prior onReward sends play end and the reload notice but no reward
        // message.
        bridge.mRewardVideoADs.get(OFFLINE).listener.onClose();
        assertEquals(2, UnityPlayer.messages.size());
        assertEquals(0, message(0).getInt("adPlayStatus"));
        assertEquals(1, message(1).getInt("hasAd"));
    }

    @Test
    public void errorsRetryLaterOrReloadAtOnceNotBoth() {
        bridge.initReawrdVideo(OFFLINE);
        ExpressRewardVideoAD loaded = bridge.mRewardVideoADs.get(OFFLINE);
        int before = queued();
        // Code 102006 neither schedules a retry nor replaces the ad.
        loaded.listener.onError(new AdError(102006, "no fill"));
        assertEquals(before, queued());
        // Code 5004 schedules one delayed retry and keeps the same ad object.
        loaded.listener.onError(new AdError(5004, "timeout"));
        assertEquals(before + 1, queued());
        assertSame(loaded, bridge.mRewardVideoADs.get(OFFLINE));
        assertEquals(Arrays.asList("onVideoCached", "onError:no fill", "onError:timeout"), GameAnalytics.designEvents);

        // Codes 4015 and 5012 each replace the ad at once without queuing work. The queue stays at
        // before + 1, from the 5004 retry.
        for (int code : new int[]{4015, 5012}) {
            ExpressRewardVideoAD current = bridge.mRewardVideoADs.get(OFFLINE);
            current.listener.onError(new AdError(code, "expired"));
            assertNotSame(current, bridge.mRewardVideoADs.get(OFFLINE));
            assertEquals(before + 1, queued());
        }
    }

    @Test
    public void purchaseWithStatusOneMarksHasPay() {
        // Status 0 stores nothing, so the default -1 is read back. Status 1 stores hasPay 1 in
        // game_info.
        bridge.logEvent("{\"type\":\"purchase\",\"price\":0.99,\"status\":0}");
        assertEquals(-1, activity.getSharedPreferences("game_info", Context.MODE_PRIVATE).getInt("hasPay", -1));
        bridge.logEvent("{\"type\":\"purchase\",\"price\":0.99,\"status\":1}");
        assertEquals(1, activity.getSharedPreferences("game_info", Context.MODE_PRIVATE).getInt("hasPay", -1));
    }

    @Test
    public void closeAdAndLoadedStateAreLogged() {
        bridge.closeAd("{\"adType\":2}");
        bridge.logLoadedState(1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityRewardAdBridge.class.getName());
        // Both calls log under the bridge's class name, so their messages are the last two entries
        // for that tag.
        assertEquals("closeAds {\"adType\":2}", logs.get(logs.size() - 2).msg);
        assertEquals("isLoaded 1", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void notchHeightIsZeroWithoutACutout() {
        // The Robolectric window reports no display cutout, so the notch height is 0.
        assertEquals(0, bridge.notchHeight());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void bannerOffsetIsNotchPlusFiftyDp() {
        // At xxhdpi the density is 3.0, so 50 dp becomes 150 px, and the notch adds 0.
        assertEquals(150, bridge.getBannerOffset());
    }

    @Test
    public void deviceIdIsTheAndroidId() {
        // Robolectric lets secure settings be written, so the id read back is the one put here.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", bridge.getDeviceId2());
    }

    @Test
    public void toastShowsTheMessageLong() {
        bridge.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
