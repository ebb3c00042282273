package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's Lua bridge (the Lua VM is not rebuilt here): it records and prints
 * each call, as the Lua function registered under that id would receive it.
 */
public class Cocos2dxLuaJavaBridge {
    private static final List<String[]> CALLS = new ArrayList<>();

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        synchronized (CALLS) {
            CALLS.add(new String[]{String.valueOf(luaFunctionId), value});
        }
        System.out.println("[lua] function " + luaFunctionId + " <- \"" + value + "\"");
        return 0;
    }

    /** The texts the Lua function with this id has received so far, in order. */
    public static List<String> received(int luaFunctionId) {
        List<String> texts = new ArrayList<>();
        synchronized (CALLS) {
            for (String[] call : CALLS) {
                if (call[0].equals(String.valueOf(luaFunctionId))) {
                    texts.add(call[1]);
                }
            }
        }
        return texts;
    }
}
