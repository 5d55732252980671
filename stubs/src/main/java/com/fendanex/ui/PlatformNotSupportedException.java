/*
 * Stand-in for the host program: thrown when a Java window can't be shown here.
 */
package com.fendanex.ui;

public class PlatformNotSupportedException extends Exception {
    public PlatformNotSupportedException(String msg) {
        super(msg);
    }
}
