/*
 * Stand-in for the Cocos2d-x Lua bridge (the engine and its Lua scripts are not rebuilt here): a
 * call of a Lua global function is logged.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
        return 0;
    }
}
