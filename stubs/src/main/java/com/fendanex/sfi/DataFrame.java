/*
 * Stand-in for the host program: named frames, held in memory like the dataset. A name that no
 * allocated frame has gives 111 (not found) to the calls that return a code.
 */
package com.fendanex.sfi;

import java.util.HashMap;
import java.util.Map;

public final class DataFrame {
    private static final int MAX_FRAMES = 100;
    private static final Map<String, Frame> frames = new HashMap<String, Frame>();

    private DataFrame() {
    }

    public static int allocate(String name) {
        if (!SFIToolkit.isValidVariableName(name)) return 198;
        if (name.equals("default") || frames.containsKey(name)) return 110;
        // The default frame counts towards the limit.
        if (frames.size() + 1 >= MAX_FRAMES) return 198;
        frames.put(name, new Frame());
        return 0;
    }

    public static int free(String name) {
        return frames.remove(name) == null ? 111 : 0;
    }

    public static int setObsCount(String name, int n) {
        Frame f = frames.get(name);
        return f == null ? 111 : f.setObsCount(n);
    }

    public static int getObsCount(String name) {
        Frame f = frames.get(name);
        return f == null ? 0 : f.nobs;
    }

    public static int addVarStr(String name, String var, int width) {
        Frame f = frames.get(name);
        return f == null ? 111 : f.addVar(var, Frame.STR, width);
    }

    public static int addVarStrL(String name, String var) {
        Frame f = frames.get(name);
        return f == null ? 111 : f.addVar(var, Frame.STRL, 1);
    }

    public static int addVarDouble(String name, String var) {
        Frame f = frames.get(name);
        return f == null ? 111 : f.addVar(var, Frame.DOUBLE, 1);
    }

    public static int addVarLong(String name, String var) {
        Frame f = frames.get(name);
        return f == null ? 111 : f.addVar(var, Frame.LONG, 1);
    }

    public static int getVarCount(String name) {
        Frame f = frames.get(name);
        return f == null ? 0 : f.vars.size();
    }

    public static String getVarName(String name, int var) {
        Frame f = frames.get(name);
        return f == null ? null : f.getVarName(var);
    }

    public static int getVarIndex(String name, String var) {
        Frame f = frames.get(name);
        return f == null ? 0 : f.getVarIndex(var);
    }

    public static String getVarFormat(String name, int var) {
        Frame f = frames.get(name);
        return f == null ? null : f.getVarFormat(var);
    }

    public static int setVarFormat(String name, int var, String format) {
        Frame f = frames.get(name);
        return f == null ? 111 : f.setVarFormat(var, format);
    }

    public static boolean isVarTypeString(String name, int var) {
        Frame f = frames.get(name);
        return f != null && f.isVarTypeString(var);
    }

    public static int storeNum(String name, int var, int obs, double value) {
        Frame f = frames.get(name);
        return f == null ? 111 : f.storeNum(var, obs, value);
    }

    public static int storeStr(String name, int var, int obs, String s) {
        Frame f = frames.get(name);
        return f == null ? 111 : f.storeStr(var, obs, s);
    }

    public static double getNum(String name, int var, int obs) {
        Frame f = frames.get(name);
        return f == null ? Data.getMissingValue() : f.getNum(var, obs);
    }

    public static String getStr(String name, int var, int obs) {
        Frame f = frames.get(name);
        return f == null ? null : f.getStr(var, obs);
    }
}
