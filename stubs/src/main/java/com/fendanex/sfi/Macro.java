/*
 * Stand-in for the host program: local and global macros, held in memory. The command loop gives
 * each script its own locals.
 */
package com.fendanex.sfi;

import java.util.Map;
import java.util.TreeMap;

public final class Macro {
    static final Map<String, String> locals = new TreeMap<String, String>();
    static final Map<String, String> globals = new TreeMap<String, String>();

    private Macro() {
    }

    public static int setLocal(String name, String value) {
        locals.put(name, value);
        return 0;
    }

    public static String getLocal(String name) {
        return locals.get(name);
    }

    public static String getLocalSafe(String name) {
        String s = locals.get(name);
        return s == null ? "" : s;
    }

    public static int setGlobal(String name, String value) {
        globals.put(name, value);
        return 0;
    }

    public static String getGlobal(String name) {
        return globals.get(name);
    }
}
