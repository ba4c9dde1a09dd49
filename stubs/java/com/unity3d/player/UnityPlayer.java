package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player: the engine is not part of this build. A message sent to the game
 * is logged under the tag "Unity" as "object method message".
 */
public final class UnityPlayer {

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
