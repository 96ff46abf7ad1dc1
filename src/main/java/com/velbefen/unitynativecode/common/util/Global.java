package com.velbefen.unitynativecode.common.util;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Global {
    /**
     * Every message to Unity goes to this game object's method, which reads the JSON's "method"
     * and "param".
     */
    public static final String UNITY_GAME_OBJECT = "UnityNativeCode";
    public static final String UNITY_METHOD = "OnNativeMessage";

    /**
     * Builds the JSON that OnNativeMessage reads; JSONObject escapes quotes, backslashes and
     * newlines, so any text arrives unchanged.
     */
    public static String getSendMessageToUnity3DJsonString(String method, String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            // A null text removes the key, so "param" is then absent.
            json.put("param", text);
        } catch (JSONException e) {
            // Thrown only for a null name or a non-finite number, and neither is put here.
        }
        return json.toString();
    }

    public static void sendMessageToUnity3D(String json) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, json);
    }
}
