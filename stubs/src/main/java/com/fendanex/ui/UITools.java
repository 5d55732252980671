/*
 * Stand-in for the host program: it would open one of its own dialogs; here it prints a line
 * naming the dialog.
 */
package com.fendanex.ui;

import com.fendanex.sfi.SFIToolkit;

public final class UITools {
    private UITools() {
    }

    public static void showDialog(String name, String altname, String message) {
        SFIToolkit.displayln("dialog " + name + (altname == null ? "" : " " + altname)
                + (message == null ? "" : " " + message));
    }
}
