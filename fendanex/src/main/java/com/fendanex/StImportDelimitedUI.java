/*
 * Builds the texts that the import preview reports for a missing file, an unreadable file, too
 * many columns and a general error. The too-many-columns text comes from TooManyColumnsException,
 * so both give the same words.
 */
package com.fendanex;

import com.fendanex.csvparser.TooManyColumnsException;

/**
 * The error messages of the import preview.
 */
public class StImportDelimitedUI {

    public static String getFileMsg(String fname) {
        return "file " + fname + " not found";
    }

    public static String getIOMsg(String fname) {
        return "file " + fname + " could not be read";
    }

    public static String getTooManyColsMsg() {
        return new TooManyColumnsException().getMessage();
    }

    public static String getErrGeneralMsg() {
        return "an error occurred while previewing the file";
    }
}
