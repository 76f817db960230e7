// Stand-in for the GameAnalytics SDK: keeps the build and the design events, in order, instead of sending them.
package com.gameanalytics.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameAnalytics {

    public static String build;
    public static final List<String> designEvents = Collections.synchronizedList(new ArrayList<>());

    public static void configureBuild(String build) {
        GameAnalytics.build = build;
    }

    public static void setEnabledInfoLog(boolean enabled) {
    }

    public static void setEnabledVerboseLog(boolean enabled) {
    }

    public static void addDesignEventWithEventId(String eventId) {
        // Recorded here; GameAnalytics sends it.
        designEvents.add(eventId);
    }
}
