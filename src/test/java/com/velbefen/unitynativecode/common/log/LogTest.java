/*
 * Checks that Log sends each message to Unity as JSON under a method name per level, and shows
 * error messages as toasts. UnitySendMessage prints one line per message to System.out, so each
 * test captures that stream. sentToUnity then parses the latest line back into its JSON object and
 * clears the buffer, so the next call sees only newer output.
 */
package com.velbefen.unitynativecode.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /**
     * Kept so restoreOut can put the real stream back and later tests print normally.
     */
    private final PrintStream standardOut = System.out;
    private final ByteArrayOutputStream unityOut = new ByteArrayOutputStream();

    @Before
    public void captureUnity() {
        System.setOut(new PrintStream(unityOut, true));
    }

    @After
    public void restoreOut() {
        System.setOut(standardOut);
    }

    /** Parses the one message that reached Unity since the last call. */
    private JSONObject sentToUnity() throws Exception {
        // A printed line reads "UnitySendMessage <object> <method> <json>"; the limit of 4 keeps
        // any spaces inside the JSON in parts[3], and trim drops println's line end.
        String[] parts = unityOut.toString("UTF-8").trim().split(" ", 4);
        unityOut.reset();
        assertEquals("UnityNativeCode", parts[1]);
        assertEquals("OnNativeMessage", parts[2]);
        return new JSONObject(parts[3]);
    }

    @Test
    public void eachLevelReachesUnityUnderItsOwnMethod() throws Exception {
        // Quote, backslash and newline must survive JSON escaping and come back unchanged; the
        // escaped newline also keeps the message on one printed line.
        String text = "say \"hi\" \\ then\nnext line";
        Log.debug(text);
        JSONObject sent = sentToUnity();
        assertEquals("LogManager.Log", sent.getString("method"));
        assertEquals(text, sent.getString("param"));
        Log.info(text);
        assertEquals("LogManager.LogInfo", sentToUnity().getString("method"));
        Log.warn(text);
        assertEquals("LogManager.LogWarning", sentToUnity().getString("method"));
        Log.error(text);
        assertEquals("LogManager.LogError", sentToUnity().getString("method"));
    }

    @Test
    public void stackTraceGoesToUnityAsError() throws Exception {
        Exception ex = new IllegalStateException("broken");
        Log.printStackTraceToLog(ex);
        JSONObject sent = sentToUnity();
        assertEquals("LogManager.LogError", sent.getString("method"));
        String trace = sent.getString("param");
        // Matches printStackTrace's layout, and the test's own method name shows the frames come
        // from where the exception was made.
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: broken\n\tat "));
        assertTrue(trace, trace.contains("stackTraceGoesToUnityAsError"));
    }

    @Test
    public void errorMessageShowsToastUnlessEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty message must show no toast, so assertNull holds only if nothing was queued even
        // after the looper runs.
        Log.ShowErrorMessage(activity, "");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());
        Log.ShowErrorMessage(activity, "No network");
        ShadowLooper.idleMainLooper();
        assertEquals("No network", ShadowToast.getTextOfLatestToast());
    }
}
