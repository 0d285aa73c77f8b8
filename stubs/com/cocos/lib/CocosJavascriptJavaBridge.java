// Stand-in for the Cocos Creator engine's JSB bridge (com.cocos.lib.CocosJavascriptJavaBridge):
// no script engine runs here, so evalString only keeps the last script it is handed.
package com.cocos.lib;

public final class CocosJavascriptJavaBridge {
    public static String lastScript;

    public static void evalString(String script) {
        lastScript = script;
    }
}
