// Stand-in for the Unity engine's UnityPlayer: prints each message sent to the game and keeps it, in order.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + " " + message);
        // Recorded; Unity delivers it.
        messages.add(message);
    }
}
