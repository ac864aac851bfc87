/*
 * Stand-in for the game engine's Java-to-Lua bridge: with no Lua here, each call that would reach
 * Lua is printed on System.out and logged with tag "Lua" as one line "lua <- ID VALUE".
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {

    private static final Map<Integer, Integer> retained = new HashMap<Integer, Integer>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        String line = "lua <- " + luaFunctionId + " " + value;
        System.out.println(line);
        Log.i("Lua", line);
        return 0;
    }

    /** Returns the function's retain count after this call. */
    public static int retainLuaFunction(int luaFunctionId) {
        Integer n = retained.get(luaFunctionId);
        int count = n == null ? 1 : n + 1;
        retained.put(luaFunctionId, count);
        return count;
    }

    /** Returns the function's retain count after this call; it never goes below 0. */
    public static int releaseLuaFunction(int luaFunctionId) {
        Integer n = retained.get(luaFunctionId);
        int count = n == null ? 0 : n - 1;
        if (count <= 0) {
            retained.remove(luaFunctionId);
            return 0;
        }
        retained.put(luaFunctionId, count);
        return count;
    }
}
