package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.game.sdk.SdkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app under Robolectric, its host here: the manifest's application and launcher
 * activity, then one Lua call a line from standard input, e.g.
 * {"component":"login","method":"autoLogin","args":{"listener":"1"}}.
 * What reaches Lua is printed by the engine's stand-in.
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            // Background tasks run to their end as they are started; their results reach the
            // main looper, which is idled after each call.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Robolectric.buildActivity(AppActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("app started: " + UniLottery.class.getSimpleName() + " with " + AppActivity.class.getSimpleName());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    JSONObject call = new JSONObject(line);
                    JSONObject callArgs = call.optJSONObject("args");
                    String returned = SdkManager.callComponent(call.getString("component"), call.getString("method"),
                            callArgs == null ? "{}" : callArgs.toString());
                    shadowOf(Looper.getMainLooper()).idle();
                    if (returned != null) {
                        System.out.println("returned " + returned);
                    }
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }
    }
}
