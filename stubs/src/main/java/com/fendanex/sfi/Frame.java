/*
 * Stand-in for the host program: one frame of variables and observations, held in memory. Data
 * serves the default frame and DataFrame the named ones. Storing a text longer than a str#
 * variable's width widens it, and storing a non-missing number that a byte, int or long variable
 * can't hold raises its type to the one Data.getBestType gives; the format stays as it was.
 */
package com.fendanex.sfi;

import java.util.ArrayList;
import java.util.regex.Pattern;

final class Frame {
    static final int BYTE = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STR = 6, STRL = 7;
    static final String[] TYPE_NAMES = {"", "byte", "int", "long", "float", "double", "str", "strL"};
    private static final String[] FORMATS = {"", "%8.0g", "%8.0g", "%12.0g", "%9.0g", "%10.0g", "", "%9s"};
    static final Pattern NUM_FORMAT = Pattern.compile("%(-?)(\\d+)\\.(\\d+)([feg])(c?)");
    static final Pattern STR_FORMAT = Pattern.compile("%(-?)(\\d+)s");

    static final class Var {
        String name;
        int type;
        int width;
        String format;
        String label = "";
        String valueLabel = "";
        final ArrayList<Object> values = new ArrayList<Object>();

        Var(String name, int type, int width) {
            this.name = name;
            this.type = type;
            this.width = width;
            this.format = type == STR ? "%" + width + "s" : FORMATS[type];
        }

        boolean isString() {
            return type >= STR;
        }

        /**
         * Keeps the first n values, or adds missing values ("" for a string) up to n.
         */
        void resize(int n) {
            while (values.size() > n) values.remove(values.size() - 1);
            while (values.size() < n) values.add(isString() ? "" : (Object) Data.getMissingValue());
        }
    }

    final ArrayList<Var> vars = new ArrayList<Var>();
    int nobs = 0;

    void clear() {
        vars.clear();
        nobs = 0;
    }

    Var var(int index) {
        return index >= 1 && index <= vars.size() ? vars.get(index - 1) : null;
    }

    int addVar(String name, int type, int width) {
        if (getVarIndex(name) != 0) return 110;
        if (!SFIToolkit.isValidVariableName(name) || vars.size() >= Data.getMaxVars() || width < 1) return 198;
        Var v = new Var(name, type, width);
        v.resize(nobs);
        vars.add(v);
        return 0;
    }

    int setObsCount(int n) {
        if (n < 0) return 198;
        for (Var v : vars) v.resize(n);
        nobs = n;
        return 0;
    }

    int getVarIndex(String name) {
        for (int i = 0; i < vars.size(); i++) {
            if (vars.get(i).name.equals(name)) return i + 1;
        }
        return 0;
    }

    String getVarName(int index) {
        Var v = var(index);
        return v == null ? null : v.name;
    }

    String getVarFormat(int index) {
        Var v = var(index);
        return v == null ? null : v.format;
    }

    int setVarFormat(int index, String format) {
        Var v = var(index);
        if (v == null || format == null) return 198;
        Pattern p = v.isString() ? STR_FORMAT : NUM_FORMAT;
        if (!p.matcher(format).matches()) return 198;
        v.format = format;
        return 0;
    }

    boolean isVarTypeString(int index) {
        Var v = var(index);
        return v != null && v.isString();
    }

    private Var cell(int index, int obs) {
        return obs >= 1 && obs <= nobs ? var(index) : null;
    }

    int storeNum(int index, int obs, double value) {
        Var v = cell(index, obs);
        if (v == null || v.isString()) return 198;
        if (v.type < FLOAT && !Data.isValueMissing(value)) v.type = Math.max(v.type, Data.getBestType(value));
        v.values.set(obs - 1, value);
        return 0;
    }

    int storeStr(int index, int obs, String s) {
        Var v = cell(index, obs);
        if (v == null || !v.isString() || s == null) return 198;
        if (v.type == STR && s.length() > v.width) v.width = s.length();
        v.values.set(obs - 1, s);
        return 0;
    }

    double getNum(int index, int obs) {
        Var v = cell(index, obs);
        return v == null || v.isString() ? Data.getMissingValue() : (Double) v.values.get(obs - 1);
    }

    String getStr(int index, int obs) {
        Var v = cell(index, obs);
        return v == null || !v.isString() ? null : (String) v.values.get(obs - 1);
    }
}
