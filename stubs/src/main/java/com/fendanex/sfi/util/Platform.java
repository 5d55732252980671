/*
 * Stand-in for the host program: the operating system it runs on, from os.name.
 */
package com.fendanex.sfi.util;

import java.util.Locale;

public final class Platform {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }
}
