/*
 * Turns a Lua function handle given as text into an int, then calls, retains or releases that
 * function through the engine bridge. A handle that is not a positive integer is ignored without
 * error.
 */
package org.cocos2dx.utils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * Answers Lua: a Lua listener is the engine's function handle, passed as text.
 */
public class PSJNIHelper {
    public static void callLuaFunction(JSONObject data) {
        int function = handle(data.optString("listener"));
        if (function > 0) {
            // The whole data object, including the listener field, reaches Lua as one JSON string.
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(function, data.toString());
        }
    }

    public static void retainFunction(String listener) {
        int function = handle(listener);
        if (function > 0) {
            Cocos2dxLuaJavaBridge.retainLuaFunction(function);
        }
    }

    public static void releaseFunction(String listener) {
        int function = handle(listener);
        if (function > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(function);
        }
    }

    private static int handle(String listener) {
        try {
            return Integer.parseInt(listener);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
