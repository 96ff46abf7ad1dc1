// Stand-in for Unity's player class, which Unity itself ships and no registry serves: it holds
// only the members that this project calls, and prints what would reach the engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** Unity's player activity sets this before any script calls into the native code. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
    }
}
