/*
 * Stand-in for the host program: matrices, held in memory row-major, with the row names r1, r2 ...
 * and the column names c1, c2 ...
 */
package com.fendanex.sfi;

import java.util.HashMap;
import java.util.Map;

public final class Matrix {
    private static final Map<String, Mata.Entry> matrices = new HashMap<String, Mata.Entry>();

    private Matrix() {
    }

    static void define(String name, Mata.Entry m) {
        matrices.put(name, m);
    }

    public static double[] getMatrix(String name) {
        Mata.Entry m = matrices.get(name);
        return m == null ? null : m.num.clone();
    }

    public static int getMatrixRow(String name) {
        Mata.Entry m = matrices.get(name);
        return m == null ? 0 : m.rows;
    }

    public static int getMatrixCol(String name) {
        Mata.Entry m = matrices.get(name);
        return m == null ? 0 : m.cols;
    }

    public static String[] getMatrixRowNames(String name) {
        return names("r", getMatrixRow(name), matrices.containsKey(name));
    }

    public static String[] getMatrixColNames(String name) {
        return names("c", getMatrixCol(name), matrices.containsKey(name));
    }

    private static String[] names(String prefix, int n, boolean defined) {
        if (!defined) return null;
        String[] names = new String[n];
        for (int i = 0; i < n; i++) names[i] = prefix + (i + 1);
        return names;
    }
}
