/*
 * Writes each message to the Android log under one tag and also forwards it to the Unity side as a
 * JSON message naming a LogManager method. Debug and info write at info level, and warn and error
 * write at error level, but each uses its own Unity target. Stack traces are turned into text and
 * sent as errors. Error toasts are posted to the UI thread.
 */
package com.velbefen.unitynativecode.common.log;

import android.app.Activity;
import android.widget.Toast;

import com.velbefen.unitynativecode.common.util.Global;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
    public static final String TAG = "velbefen";
    public static void debug(String text) {
        android.util.Log.i(TAG, text);
        Global.sendMessageToUnity3D(Global.getSendMessageToUnity3DJsonString("LogManager.Log", text));
    }

    public static void info(String text) {
        android.util.Log.i(TAG, text);
        Global.sendMessageToUnity3D(Global.getSendMessageToUnity3DJsonString("LogManager.LogInfo", text));

    }

    public static void warn(String text) {
        android.util.Log.e(TAG, text);
        Global.sendMessageToUnity3D(Global.getSendMessageToUnity3DJsonString("LogManager.LogWarning", text));
    }


    public static void error(String text) {
        android.util.Log.e(TAG, text);
        Global.sendMessageToUnity3D(Global.getSendMessageToUnity3DJsonString("LogManager.LogError", text));
    }

    /**
     * The whole trace, including causes, is printed into an in-memory buffer and sent as a single
     * error entry.
     */
    public static void printStackTraceToLog(Exception ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        error(writer.toString());
    }

    public static void ShowErrorMessage(final Activity activity, final String message) {
        // Toasts must be shown from the UI thread, so the work is posted there and the caller may
        // be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty messages show nothing.
                if (message != null && message.length() > 0) {
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });
    }
}
