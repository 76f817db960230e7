/*
 * Bridges a Unity game to a reward video ad SDK and to GameAnalytics. getInstance builds one
 * shared instance, and initAds maps placement names to position ids, checks the app signature and
 * loads an ad for each id on a staggered schedule. Each loaded ad object is stored in
 * mRewardVideoADs. When Unity calls showAd, the placement is matched to a cached ad or to the
 * fallback. Listener callbacks send JSON messages back to Unity through SendMessage2u3d,
 * distinguished by msgType, and reload the ad after it closes or fails. The rewardFlag, placement
 * and params fields are shared between those calls and callbacks.
 */
package com.ads.reward;

import android.app.Activity;
import android.widget.Toast;

import com.freegame.idleparkylh.DevicesUtil;
import com.freegame.idleparkylh.Logger;
import com.freegame.idleparkylh.SharedPreferencesUtils;
import com.freegame.idleparkylh.Utils;
import com.gameanalytics.sdk.GameAnalytics;
import com.gameanalytics.sdk.state.GAState;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.comm.util.AdError;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import notchtools.geek.com.notchtools.NotchTools;

import org.json.JSONObject;

public class UnityRewardAdBridge {

    private static UnityRewardAdBridge instance = null;

    Activity activity;

    /**
     * Reads activity throughout, so it must run after activity is assigned, as getInstance does.
     */
    public void initAds() {
        // Keys are placement names that showAd matches case-insensitively as substrings. Values
        // are the position ids used to load and look up ads.
        posIds.put("Offline", "YOUR_OFFLINE_POS_ID");
        posIds.put("TaskAd2Income", "YOUR_TASK_AD2INCOME_POS_ID");
        posIds.put("Ad2Income", "YOUR_AD2INCOME_POS_ID");
        posIds.put("Luckywheel", "YOUR_LUCKYWHEEL_POS_ID");
        posIds.put("AdVIP", "YOUR_ADVIP_POS_ID");
        posIds.put("AdVister", "YOUR_ADVISTER_POS_ID");
        posIds.put("AdRSpeedup", "YOUR_ADRSPEEDUP_POS_ID");
        posIds.put("AdMAP_Boost", "YOUR_ADMAP_BOOST_POS_ID");
        posIds.put("AdMAP_Collect", "YOUR_ADMAP_COLLECT_POS_ID");
        posIds.put("ADColdTime", "YOUR_ADCOLDTIME_POS_ID");
        // The empty key holds the fallback id, used by showAd when the matched placement has no ad
        // object.
        posIds.put("", "YOUR_DEFAULT_POS_ID");

        //全局开启多进程
        MultiProcessFlag.setMultiProcess(true);

        // tmpPosId is a TreeSet, so the ids load in sorted order rather than the order listed
        // here.
        tmpPosId.add("YOUR_OFFLINE_POS_ID");
        tmpPosId.add("YOUR_ADCOLDTIME_POS_ID");
        tmpPosId.add("YOUR_DEFAULT_POS_ID");
        tmpPosId.add("YOUR_TASK_AD2INCOME_POS_ID");
        tmpPosId.add("YOUR_AD2INCOME_POS_ID");
        tmpPosId.add("YOUR_LUCKYWHEEL_POS_ID");
        tmpPosId.add("YOUR_ADVIP_POS_ID");
        tmpPosId.add("YOUR_ADVISTER_POS_ID");
        tmpPosId.add("YOUR_ADRSPEEDUP_POS_ID");
        tmpPosId.add("YOUR_ADMAP_BOOST_POS_ID");
        tmpPosId.add("YOUR_ADMAP_COLLECT_POS_ID");

        // On a signature mismatch, verifySign turns off analytics flags in params and returns
        // false, and no ads are loaded.
        if (verifySign(activity)) {
            //初始化广告
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The delays are 500 ms for the first id and 500 ms more for each id after it,
                    // so the eleventh id loads at 5500 ms. The loads run on service threads, not
                    // on the UI thread.
                    int delay = 0;
                    for (final String pos : tmpPosId) {
                        service.schedule(new Runnable() {
                            @Override
                            public void run() {
                                initReawrdVideo(pos);
                            }
                        }, (++delay) * 500, TimeUnit.MILLISECONDS);
                    }
                }
            });
        }

        // Runs whether or not the signature check passed.
        GameAnalytics.configureBuild(Utils.getVersionName(activity));

        if (Logger.DEBUG) {
            GameAnalytics.setEnabledInfoLog(true);
            GameAnalytics.setEnabledVerboseLog(true);
            service.schedule(new Runnable() {
                @Override
                public void run() {
                    Logger.d(this, "GameAnalyticsGameKey " + GAState.getGameKey());
                }
            }, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Every message goes to the same Unity receiver and method, so the Unity side must tell
     * messages apart by the msgType in the JSON.
     */
    public static void SendMessage2u3d(String func, String data) {
        Logger.d("adbridge|", "SendMessage2u3d " + data);
        UnityPlayer.UnitySendMessage("SDKSupervisorDemo", "ReceiveMessage", data);
    }

    /**
     * Synchronized so only one instance is built. The activity from the first call is kept, and
     * activities passed later are ignored.
     */
    public static synchronized UnityRewardAdBridge getInstance(Activity activity) {
        if (instance == null) {
            instance = new UnityRewardAdBridge();
            instance.activity = activity;
            instance.initAds();

            try {
                // Parses params after initAds, so any flags that verifySign switched off are kept.
                // If parsing fails, params is left as it was.
                JSONObject obj = new JSONObject(instance.params);
                obj.put("buildType", 0);
                obj.put("bannerHeight", 0);
                obj.put("isCommonLog", Logger.DEBUG ? 1 : 0);
                instance.params = obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return instance;
    }

    public int notchHeight() {
        int notchheight = NotchTools.getFullScreenTools().getNotchHeight(activity.getWindow());
        Logger.d(this, "notch height " + notchheight);
        return notchheight;
    }

    public String getDeviceId2() {
        Logger.d(this, "de" + DevicesUtil.getInstance(activity).getDeviceId());
        return DevicesUtil.getInstance(activity).getDeviceId();
    }

    /**
     * Adds the notch height to 50 dp passed through Utils.dip2px. For example, a notch of 80 plus
     * a banner value of 150 gives 230. If notchHeight throws, the method returns 0.
     */
    public int getBannerOffset() {
        int offset = 0;
        try {
            int notchheight = notchHeight();
            int bannerHeight = Utils.dip2px(activity, 50.0F);
            offset = notchheight + bannerHeight;
            Logger.d(this, "notch height " + notchheight + " banner height " + bannerHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offset;
    }

    int viewAdTime2 = 0;
    int viewAdTime1 = 0;


    /**
     * JSON configuration string. verifySign may set isUseUmeng and isUseGameAnalytics to 0, and
     * getInstance adds buildType, bannerHeight and isCommonLog.
     */
    public String params = "{\"isShowReview\":0,\"reviewUrl\":\"\",\"isUseUmeng\":0,\"umengAppkey\":\"\",\"umengChannel\":\"\"" +
            ",\"isUseGameAnalytics\":1,\"gameAnalyticsGamekey\":\"YOUR_GAMEANALYTICS_GAME_KEY\",\"gameAnalyticsSecretkey\":\"YOUR_GAMEANALYTICS_SECRET_KEY\",\"isVerifySign\":1" +
            ",\"isCommonLog\":0" + "}";

    public UnityRewardAdBridge() {
    }

    /**
     * The three threads are shared by the staggered loads, the 50-second error retries and the
     * debug log task.
     */
    public ScheduledExecutorService service = Executors.newScheduledThreadPool(3);
    Set<String> tmpPosId = new TreeSet<>();
    /**
     * Insertion order matters because showAd takes the first matching key. For example, the
     * placement "TaskAd2Income" contains both "taskad2income" and "ad2income", but TaskAd2Income
     * is inserted first, so it wins.
     */
    Map<String, String> posIds = new LinkedHashMap<>(100);
    int adPlace = 0;
    int reward = 0;

    /**
     * Only adType 2 does anything. A missing key makes the JSON getters throw, and the exception
     * is caught and logged.
     */
    public void showAd(String params) {
        try {
            Logger.d(this, "showAds " + params);
            reward = 0;
            JSONObject adParams = new JSONObject(params);
            int adType = adParams.getInt("adType");
            adPlace = adParams.getInt("adPlace");

            switch (adType) {
                case 0:

                    break;
                case 1:

                    break;
                case 2: //reward 广告
                    placement = adParams.getString("placement");
                    // Cleared before showing, so a reward earned on an earlier ad cannot be paid
                    // when this ad closes.
                    rewardFlag = false;

                    for (String pos : posIds.keySet()) {
                        // the empty key is the fallback and would match any placement
                        if (!pos.isEmpty() && Utils.nullToEmpty(placement).toLowerCase().contains(pos.toLowerCase())) {
                            // For example, a placement of "Luckywheel_daily" becomes "Luckywheel".
                            // If no key matches, placement keeps the raw value, posIds.get returns
                            // null for it, and the fallback below is used.
                            placement = pos;
                            Logger.d(this, "find out placement " + placement);
                            break;
                        }
                    }

                    String posId = posIds.get(placement);
                    ExpressRewardVideoAD mRewardVideoAD = mRewardVideoADs.get(posId);

                    if (mRewardVideoAD == null) {
                        posId = posIds.get("");
                        mRewardVideoAD = mRewardVideoADs.get(posId);
                    }

                    // Checks only that an ad object exists for the id. If even the fallback has
                    // none, the request is logged and Unity gets no message.
                    if (mRewardVideoAD != null) {
                        mRewardVideoAD.showAD(activity);
                        Logger.d(this, "show pos " + posId + " " + placement);
                    } else {
                        Logger.d(this, "no cache ads pos " + posId + " " + placement);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String placement = "";
    DecimalFormat df = new DecimalFormat("0.00");
    boolean signFlag = true;

    boolean rewardFlag = false;

    /**
     * Only parses the JSON and reads adType. A missing adType throws and is logged.
     */
    public void closeAd(String params) {
        try {
            Logger.d(this, "closeAds " + params);
            JSONObject adParams = new JSONObject(params);
            adParams.getInt("adType");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void logLoadedState(int isLoaded) {
        Logger.d(this, "isLoaded " + isLoaded);
    }

    /**
     * Posts the toast to the UI thread. If activity is null, nothing is shown.
     */
    public void showToast(String msg) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    public void logEvent(String params) {
        try {
            Logger.d(this, "logEvent " + params);
            JSONObject logParams = new JSONObject(params);
            String type = logParams.getString("type");

            if ("purchase".equals(type)) {
                double price = logParams.getDouble("price");
                int status = logParams.getInt("status");

                // The hasPay flag is stored before the tenjin block is read. If that object lacks
                // any of its four keys, getString throws after the flag is already set.
                if (status == 1) {
                    SharedPreferencesUtils.setInt(activity, "game_info", "hasPay", 1);
                    JSONObject tenjin = null;
                    if (logParams.has("tenjin")) {
                        tenjin = logParams.getJSONObject("tenjin");
                    }
                    if (tenjin != null) {
                        String productId = tenjin.getString("productId");
                        String currencyCode = tenjin.getString("currencyCode");
                        String receipt = tenjin.getString("receipt");
                        String signature = tenjin.getString("signature");
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the package name and the signing certificate MD5, with colons stripped and case
     * ignored, against fixed values. On a mismatch it disables two analytics flags in params and
     * sets signFlag false, which stays false. If an exception occurs, the method returns the
     * current signFlag, which is true until a mismatch has been seen.
     */
    public boolean verifySign(Activity activity) {
        try {
            String pkgName = Utils.getPackageName(activity);

            String md5 = Utils.getSignMd5Str(activity);

            if (!"com.freegame.idleparkylh".equals(pkgName) || !"6D:53:9C:CF:96:3C:91:52:C2:0C:70:A3:4D:A1:68:B1".replaceAll(":", "").equalsIgnoreCase(md5)) {
                JSONObject logParams = new JSONObject(params);
                logParams.put("isUseUmeng", 0);

                logParams.put("isUseGameAnalytics", 0);

                this.params = logParams.toString();
                signFlag = false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signFlag;
    }

    public void vibrator() {

    }

    /**
     * Returns false for every call.
     */
    public boolean isTestMode() {
        return false;
    }

    public void setUserId(String user_id) {

    }

    public void onDestroy() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Sets the value-2 bit of rewardAdStatus. It sends a msgType 1 message with the fixed values
     * adType 2 and reward 1.
     */
    public void adReward(int adType, int rewardType) {
        try {
            rewardAdStatus |= 2;
            JSONObject obj = new JSONObject();
            obj.put("msgType", 1);
            obj.put("adType", 2);
            obj.put("reward", 1);
            obj.put("function", "receivedAdMsg");
            SendMessage2u3d("receivedAdMsg", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //hasAd : int (1: ad is loaded)
    public void adLoadedStatus(int adType, int hasAd, String pos) {
        // Uses msgType 0 to report load state. The pos argument is not part of the message.
        try {
            JSONObject obj = new JSONObject();
            obj.put("msgType", 0);
            obj.put("adType", adType);
            obj.put("hasAd", hasAd);
            obj.put("function", "receivedAdMsg");
            SendMessage2u3d("ReceiveMessage", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int viewAdTime = 0;

    //adPlayStatus : int (0: close ad; 1: show ad)
    public void adStatus(int adType, int adPlayStatus) {
        // Uses msgType 2 with adPlatform 0 to report whether an ad opened (1) or closed (0).
        try {
            JSONObject obj = new JSONObject();
            obj.put("msgType", 2);
            obj.put("adType", adType);
            obj.put("adPlatform", 0);
            obj.put("adPlayStatus", adPlayStatus);
            obj.put("function", "receivedAdMsg");
            SendMessage2u3d("ReceiveMessage", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the empty string for any reqCode.
     */
    public String platformName(int reqCode) {

        return "";
    }

    int rewardAdStatus = 0;

    /**
     * Synchronized because executor threads write entries while showAd reads them from the calling
     * thread.
     */
    Map<String, ExpressRewardVideoAD> mRewardVideoADs = Collections.synchronizedMap(new HashMap<>());

    /**
     * Builds a fresh ad object for posId with its own listener. After a close or an error the
     * listener calls this method again, which replaces the map entry for that id.
     */
    public void initReawrdVideo(final String posId) {
        ExpressRewardVideoAD mRewardVideoAD = new ExpressRewardVideoAD(activity, posId, new ExpressRewardVideoAdListener() {
            @Override
            public void onClick() {
                Logger.d(this, "execute");
                GameAnalytics.addDesignEventWithEventId("onADClick");
            }

            @Override
            public void onClose() {
                Logger.d(this, "execute");
                // The close status is sent before the reward message. rewardFlag is shared by all
                // ids and is set only by onReward.
                adStatus(2, 0);
                if (rewardFlag) {
                    adReward(2, 1);
                }
                GameAnalytics.addDesignEventWithEventId("onADClose");
                initReawrdVideo(posId);
            }

            @Override
            public void onExpose() {
                Logger.d(this, "execute");
            }

            @Override
            public void onShow() {
                GameAnalytics.addDesignEventWithEventId("onADShow");
                adStatus(2, 1);
            }

            @Override
            public void onError(AdError error) {
                Logger.d(this, "execute");
                GameAnalytics.addDesignEventWithEventId("onError:" + error.getErrorMsg());
                Logger.d(this, "onError " + error.getErrorCode() + " " + error.getErrorMsg());

                // Error 102006 gets no reload. Codes 4015 and 5012 reload at once in the next
                // block, and every other code retries after 50 seconds.
                if (error.getErrorCode() != 102006 && error.getErrorCode() != 4015 && error.getErrorCode() != 5012) {
                    service.schedule(new Runnable() {
                        @Override
                        public void run() {
                            initReawrdVideo(posId);
                        }
                    }, 50, TimeUnit.SECONDS);
                }

                if (error.getErrorCode() == 4015 || error.getErrorCode() == 5012) {
                    initReawrdVideo(posId);
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                GameAnalytics.addDesignEventWithEventId("onReward");
                rewardFlag = true;
            }

            @Override
            public void onVideoCached() {
                String tmp = "all";
                // Finds the placement name for this id. The loop does not break, so the last
                // matching key wins, and "all" is used when none matches.
                for (String pos : posIds.keySet()) {
                    if (posId.equals(posIds.get(pos))) {
                        tmp = pos;
                    }
                }
                adLoadedStatus(2, 1, tmp);
                GameAnalytics.addDesignEventWithEventId("onVideoCached");
                Logger.d(this, "pos " + posId);
            }

            @Override
            public void onVideoComplete() {
                GameAnalytics.addDesignEventWithEventId("onVideoComplete");
            }

            @Override
            public void onAdLoaded() {

            }
        });

        // The map entry is stored after loadAD, so until then showAd still sees the previous
        // object for this id, or none.
        mRewardVideoAD.loadAD();

        mRewardVideoAD.setVolumeOn(false);

        mRewardVideoADs.put(posId, mRewardVideoAD);
    }

    public void showSplash() {

    }

    public void showConsent() {

    }
}
