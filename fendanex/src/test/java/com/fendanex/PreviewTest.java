/*
 * Runs the tester entry of StImportDelimitedPreview on a small file and checks the echoed command
 * and the printed table: a __row__ column holding the file line number as a double, then each
 * column, with the quotes around Bob removed.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PreviewTest extends ScriptTest {
    @Test
    public void previewPrintsTheRowNumberAndTheColumns() throws Exception {
        String f = file("id,name\n1,Ann\n2,\"Bob\"\n");
        String out = run("javacall com.fendanex.StImportDelimitedPreview tester, args(pv " + f
                + " \"\" false false auto lower none auto -1 -1 -1 -1 \"\" \"\" latin1)");
        assertEquals(". javacall com.fendanex.StImportDelimitedPreview tester, args(pv " + f
                + " \"\" false false auto lower none auto -1 -1 -1 -1 \"\" \"\" latin1)\n"
                + "__row__\tid\tname\t\n"
                + "2.0\t1\tAnn\t\n"
                + "3.0\t2\tBob\t\n", out);
    }
}
