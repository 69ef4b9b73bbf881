package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Cocos2d-x engine's Lua bridge: the engine that runs the game's Lua is not part
 * of this project. What would reach a Lua function is logged under the tag "LuaBridge".
 */
public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "LuaBridge";

    private static final Set<Integer> released = new HashSet<Integer>();

    /**
     * The real method is native and calls into Lua; here the value is only written to the log.
     */
    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        if (released.contains(luaFunctionId)) {
            Log.w(TAG, "function " + luaFunctionId + " is released: " + value + " reaches no Lua function");
            return 0;
        }
        Log.i(TAG, "function " + luaFunctionId + " <- " + value);
        return 1;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        released.add(luaFunctionId);
        Log.i(TAG, "function " + luaFunctionId + " released");
        return 1;
    }
}
