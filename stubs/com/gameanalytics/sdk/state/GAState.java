// Stand-in for the GameAnalytics SDK's state: the game key comes from an initialisation that nothing here makes.
package com.gameanalytics.sdk.state;

public class GAState {

    public static String getGameKey() {
        // Always null; GameAnalytics returns the configured key.
        return null;
    }
}
