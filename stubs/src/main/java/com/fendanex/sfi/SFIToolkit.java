/*
 * Stand-in for the host program: its results and error output (standard output and standard
 * error), its debug switch, name rules and display formats.
 */
package com.fendanex.sfi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

public final class SFIToolkit {
    static boolean debug = false;
    static double callerVersion = 18.0;
    private static int tempCount = 0;

    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
            "_all", "_b", "byte", "_coef", "_cons", "double", "float", "if", "in", "int", "long", "_n",
            "_N", "_pi", "_pred", "_rc", "_skip", "strL", "using", "with"));

    private SFIToolkit() {
    }

    public static void display(String s) {
        System.out.print(s);
        System.out.flush();
    }

    public static void displayln(String s) {
        display(s + "\n");
    }

    public static void error(String s) {
        System.err.print(s);
        System.err.flush();
    }

    public static void errorln(String s) {
        error(s + "\n");
    }

    /**
     * Shows s only while the debug switch is on, and returns whether it did.
     */
    public static boolean errorDebug(String s) {
        if (debug) error(s);
        return debug;
    }

    public static String stackTraceToString(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    public static int pollstd() {
        return 0;
    }

    public static int pollnow() {
        return 0;
    }

    public static boolean isValidVariableName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]{0,31}") && !RESERVED.contains(name);
    }

    public static String getTempName() {
        String name;
        do {
            name = String.format("__%06d", ++tempCount);
        } while (Data.getVarIndex(name) != 0);
        return name;
    }

    public static double getCallerVersion() {
        return callerVersion;
    }

    public static String getWorkingDir() {
        return System.getProperty("user.dir");
    }

    /**
     * d in a display format %[-]w.d then f, e or g, with an optional c for thousands separators,
     * right-aligned in w characters ('-' left-aligns). Missing values show as "." or ".a" ...
     */
    public static String formatValue(double d, String fmt) {
        Matcher m = Frame.NUM_FORMAT.matcher(fmt);
        if (!m.matches()) return null;
        int w = Integer.parseInt(m.group(2));
        int p = Integer.parseInt(m.group(3));
        boolean comma = !m.group(5).isEmpty();
        String s;
        if (Data.isValueMissing(d)) {
            int k = (int) Math.round((d / Data.getMissingValue() - 1) * 32);
            s = k == 0 ? "." : "." + (char) ('a' + k - 1);
        } else if (m.group(4).equals("f")) {
            s = String.format(Locale.ROOT, comma ? "%,." + p + "f" : "%." + p + "f", d);
        } else if (m.group(4).equals("e")) {
            s = String.format(Locale.ROOT, "%." + p + "e", d);
        } else if (p > 0) {
            s = general(d, p, comma);
        } else {
            // As many significant digits as fit in the width.
            p = 16;
            do {
                s = general(d, p--, comma);
            } while (s.length() > w && p > 0);
        }
        return String.format(m.group(1).isEmpty() ? "%" + w + "s" : "%-" + w + "s", s);
    }

    /**
     * d with at most p significant digits and no trailing zeros, in exponent form when it is very
     * small or has more integer digits than p.
     */
    private static String general(double d, int p, boolean comma) {
        BigDecimal b = new BigDecimal(d).round(new MathContext(p)).stripTrailingZeros();
        int exp = b.precision() - b.scale() - 1;
        if (b.signum() != 0 && (exp < -5 || exp >= p)) {
            String s = String.format(Locale.ROOT, "%." + (p - 1) + "e", d);
            return s.replaceFirst("\\.?0*e", "e");
        }
        String s = b.toPlainString();
        return comma ? String.format(Locale.ROOT, "%,." + Math.max(0, b.scale()) + "f", b) : s;
    }
}
