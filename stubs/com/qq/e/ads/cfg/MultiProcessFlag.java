// Stand-in for the reward-video ad SDK's process setting: the stand-in ads run in this process alone.
package com.qq.e.ads.cfg;

public class MultiProcessFlag {

    /**
     * Ignored here; the ad SDK stores the setting.
     */
    public static void setMultiProcess(boolean multiProcess) {
    }
}
