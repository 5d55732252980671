/*
 * Stand-in for the host program: value-label sets, held in memory, and their attachment to the
 * dataset's variables.
 */
package com.fendanex.sfi;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ValueLabel {
    private static final TreeMap<String, TreeMap<Integer, String>> sets = new TreeMap<String, TreeMap<Integer, String>>();

    private ValueLabel() {
    }

    public static int createLabel(String name) {
        if (sets.containsKey(name)) return 110;
        if (!SFIToolkit.isValidVariableName(name)) return 198;
        sets.put(name, new TreeMap<Integer, String>());
        return 0;
    }

    public static int removeLabel(String name) {
        return sets.remove(name) == null ? 111 : 0;
    }

    public static int setLabelValue(String name, int value, String label) {
        if (!sets.containsKey(name) && createLabel(name) != 0) return 198;
        sets.get(name).put(value, label);
        return 0;
    }

    public static int removeLabelValue(String name, int value) {
        TreeMap<Integer, String> set = sets.get(name);
        return set == null || set.remove(value) == null ? 111 : 0;
    }

    public static String[] getNames() {
        return sets.keySet().toArray(new String[0]);
    }

    public static int[] getValues(String name) {
        TreeMap<Integer, String> set = sets.get(name);
        return set == null ? null : set.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public static String[] getLabels(String name) {
        TreeMap<Integer, String> set = sets.get(name);
        return set == null ? null : set.values().toArray(new String[0]);
    }

    public static String getLabel(String name, int value) {
        TreeMap<Integer, String> set = sets.get(name);
        String label = set == null ? null : set.get(value);
        return label == null ? "" : label;
    }

    public static Map<Integer, String> getValueLabels(String name) {
        TreeMap<Integer, String> set = sets.get(name);
        return set == null ? new HashMap<Integer, String>() : new HashMap<Integer, String>(set);
    }

    public static int setVarValueLabel(int var, String name) {
        Frame.Var v = Data.frame.var(var);
        if (v == null) return 198;
        v.valueLabel = name;
        return 0;
    }

    public static String getVarValueLabel(int var) {
        Frame.Var v = Data.frame.var(var);
        return v == null ? null : v.valueLabel;
    }
}
