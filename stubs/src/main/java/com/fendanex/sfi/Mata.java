/*
 * Stand-in for the host program: matrices of its matrix language, held in memory row-major. A
 * complex matrix keeps each element's real and imaginary parts side by side.
 */
package com.fendanex.sfi;

import java.util.HashMap;
import java.util.Map;

public final class Mata {
    static final class Entry {
        final String eltype;
        final int rows;
        final int cols;
        final double[] num;
        final String[] str;

        Entry(String eltype, int rows, int cols, double[] num, String[] str) {
            this.eltype = eltype;
            this.rows = rows;
            this.cols = cols;
            this.num = num;
            this.str = str;
        }
    }

    private static final Map<String, Entry> matrices = new HashMap<String, Entry>();

    private Mata() {
    }

    static void define(String name, Entry m) {
        matrices.put(name, m);
    }

    private static Entry get(String name, String eltype) {
        Entry m = matrices.get(name);
        return m != null && m.eltype.equals(eltype) ? m : null;
    }

    public static String getMataEltype(String name) {
        Entry m = matrices.get(name);
        return m == null ? "" : m.eltype;
    }

    public static int getMataRow(String name) {
        Entry m = matrices.get(name);
        return m == null ? 0 : m.rows;
    }

    public static int getMataCol(String name) {
        Entry m = matrices.get(name);
        return m == null ? 0 : m.cols;
    }

    public static double[] getMataReal(String name) {
        Entry m = get(name, "real");
        return m == null ? null : m.num.clone();
    }

    public static String[] getMataString(String name) {
        Entry m = get(name, "string");
        return m == null ? null : m.str.clone();
    }

    public static double[] getMataComp(String name) {
        Entry m = get(name, "complex");
        return m == null ? null : m.num.clone();
    }

    public static double getMataRealAt(String name, int i, int j) {
        Entry m = get(name, "real");
        return m == null ? Data.getMissingValue() : m.num[i * m.cols + j];
    }

    public static String getMataStringAt(String name, int i, int j) {
        Entry m = get(name, "string");
        return m == null ? null : m.str[i * m.cols + j];
    }

    public static double[] getMataCompAt(String name, int i, int j) {
        Entry m = get(name, "complex");
        int k = m == null ? 0 : 2 * (i * m.cols + j);
        return m == null ? null : new double[] {m.num[k], m.num[k + 1]};
    }
}
