/*
 * Stand-in for the host program: the dataset (the default frame), held in memory. Variables and
 * observations are numbered from 1. Return codes: 0 success, 110 name in use, 111 not found, 198
 * invalid name, index or argument.
 */
package com.fendanex.sfi;

public final class Data {
    static final Frame frame = new Frame();

    private static final double MISSING = Math.pow(2, 1023);

    // The varlist, in range and if condition of the javacall under way, set by Host.
    static int[] parsedVars = new int[0];
    static int parsedIn1 = 1;
    static int parsedIn2 = -1;
    static boolean[] parsedIf = null;

    private Data() {
    }

    public static int addVarByte(String name) {
        return frame.addVar(name, Frame.BYTE, 1);
    }

    public static int addVarInt(String name) {
        return frame.addVar(name, Frame.INT, 1);
    }

    public static int addVarLong(String name) {
        return frame.addVar(name, Frame.LONG, 1);
    }

    public static int addVarFloat(String name) {
        return frame.addVar(name, Frame.FLOAT, 1);
    }

    public static int addVarDouble(String name) {
        return frame.addVar(name, Frame.DOUBLE, 1);
    }

    public static int addVarStr(String name, int width) {
        return frame.addVar(name, Frame.STR, width);
    }

    public static int addVarStrL(String name) {
        return frame.addVar(name, Frame.STRL, 1);
    }

    public static int getVarCount() {
        return frame.vars.size();
    }

    public static int getObsCount() {
        return frame.nobs;
    }

    public static int setObsCount(int n) {
        return frame.setObsCount(n);
    }

    public static int getVarIndex(String name) {
        return frame.getVarIndex(name);
    }

    public static String getVarName(int var) {
        return frame.getVarName(var);
    }

    public static String getVarLabel(int var) {
        Frame.Var v = frame.var(var);
        return v == null ? null : v.label;
    }

    public static int setVarLabel(int var, String label) {
        Frame.Var v = frame.var(var);
        if (v == null || label == null) return 198;
        v.label = label;
        return 0;
    }

    public static String getVarFormat(int var) {
        return frame.getVarFormat(var);
    }

    public static int setVarFormat(int var, String format) {
        return frame.setVarFormat(var, format);
    }

    public static boolean isVarTypeString(int var) {
        return frame.isVarTypeString(var);
    }

    public static boolean isVarTypeStr(int var) {
        Frame.Var v = frame.var(var);
        return v != null && v.type == Frame.STR;
    }

    public static boolean isVarTypeStrL(int var) {
        Frame.Var v = frame.var(var);
        return v != null && v.type == Frame.STRL;
    }

    public static int getStrVarWidth(int var) {
        Frame.Var v = frame.var(var);
        return v != null && v.type == Frame.STR ? v.width : 0;
    }

    public static int dropVar(int var) {
        if (frame.var(var) == null) return 198;
        frame.vars.remove(var - 1);
        return 0;
    }

    public static int renameVar(int var, String name) {
        Frame.Var v = frame.var(var);
        if (v == null || !SFIToolkit.isValidVariableName(name)) return 198;
        if (frame.getVarIndex(name) != 0) return 110;
        v.name = name;
        return 0;
    }

    public static int storeNum(int var, int obs, double value) {
        return frame.storeNum(var, obs, value);
    }

    public static int storeStr(int var, int obs, String s) {
        return frame.storeStr(var, obs, s);
    }

    public static double getNum(int var, int obs) {
        return frame.getNum(var, obs);
    }

    public static String getStr(int var, int obs) {
        return frame.getStr(var, obs);
    }

    /**
     * The value through the variable's display format, or its value label's text when asked and
     * one applies.
     */
    public static String getFormattedValue(int var, int obs, boolean useValueLabel) {
        Frame.Var v = frame.var(var);
        if (v == null || obs < 1 || obs > frame.nobs) return null;
        if (v.isString()) {
            java.util.regex.Matcher m = Frame.STR_FORMAT.matcher(v.format);
            m.matches();
            String s = getStr(var, obs);
            return String.format("%" + m.group(1) + m.group(2) + "s", s);
        }
        double d = getNum(var, obs);
        if (useValueLabel && d == Math.rint(d) && !isValueMissing(d)) {
            String label = ValueLabel.getLabel(v.valueLabel, (int) d);
            if (label != null && !label.isEmpty()) return label;
        }
        return SFIToolkit.formatValue(d, v.format);
    }

    public static int getMaxVars() {
        // This stub always reports 5000, where the host reports the limit its current settings
        // allow.
        return 5000;
    }

    public static int getMaxStrLength() {
        return 2045;
    }

    public static double getMissingValue() {
        return MISSING;
    }

    /**
     * The extended missing value .a (k = 1) to .z (k = 26); k = 0 is the system missing value.
     */
    static double missing(int k) {
        return MISSING * (1 + k / 32.0);
    }

    public static boolean isValueMissing(double d) {
        return d >= MISSING;
    }

    public static int getBestType(double d) {
        if (d == Math.rint(d)) {
            if (d >= -127 && d <= 100) return 1;
            if (d >= -32767 && d <= 32740) return 2;
            if (d >= -2147483647 && d <= 2147483620) return 3;
        }
        if ((double) (float) d == d) return 4;
        return 5;
    }

    public static Double getRealOfString(String s) {
        String t = s.trim();
        if (t.equals(".")) return MISSING;
        if (t.matches("\\.[a-z]")) return missing(t.charAt(1) - 'a' + 1);
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String makeVarName(String s, boolean retainCase) {
        String name = s.replaceAll("[^A-Za-z0-9_]", "").replaceFirst("^[0-9]+", "");
        if (!retainCase) name = name.toLowerCase();
        return name.length() > 32 ? name.substring(0, 32) : name;
    }

    public static int getParsedVarCount() {
        return parsedVars.length;
    }

    public static int mapParsedVarIndex(int k) {
        return k >= 1 && k <= parsedVars.length ? parsedVars[k - 1] : 0;
    }

    public static int getParsedIn1() {
        return parsedIn1;
    }

    public static int getParsedIn2() {
        return parsedIn2 < 0 ? frame.nobs : parsedIn2;
    }

    public static boolean isParsedIfTrue(int obs) {
        return parsedIf == null || (obs >= 1 && obs <= parsedIf.length && parsedIf[obs - 1]);
    }
}
