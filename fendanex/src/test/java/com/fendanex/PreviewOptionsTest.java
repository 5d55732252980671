/*
 * Runs the preview entries of StImportDelimitedPreview through the command loop with one fixed
 * argument list, varying only the method, frame, file and first-row value. One test reads back the
 * frame that fillPreview fills; the other checks that errors reach the globals named by
 * setErrorMsg.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendanex.sfi.DataFrame;
import com.fendanex.sfi.Macro;

import org.junit.Test;

public class PreviewOptionsTest extends ScriptTest {
    private static String preview(String method, String frame, String file, String firstrow) {
        return "javacall com.fendanex.StImportDelimitedPreview " + method + ", args(" + frame + " " + file
                + " \"\" false false " + firstrow + " lower none auto -1 -1 -1 -1 3 4 latin1)";
    }

    @Test
    public void fillsAtMostFiftyRowsAndTagsEachColumnsType() throws Exception {
        // 60 data rows: n counts up, s holds t1 to t60, fs is always 1 and fn always x.
        StringBuilder text = new StringBuilder("n,s,fs,fn\n");
        for (int i = 1; i <= 60; i++) text.append(i).append(",t").append(i).append(",1,x\n");
        // The host allocates the frame, calls fillPreview and reads the frame.
        assertEquals(0, DataFrame.allocate("pv"));
        String out = run(preview("fillPreview", "pv", file(text.toString()), "auto"));
        assertTrue(out, !out.contains("r("));
        assertEquals(50, DataFrame.getObsCount("pv"));
        // __row__ comes first, so the file's columns are variables 2 to 5.
        assertEquals("__row__ %-1s %1s %2s %-2s", DataFrame.getVarName("pv", 1) + " " + DataFrame.getVarFormat("pv", 2)
                + " " + DataFrame.getVarFormat("pv", 3) + " " + DataFrame.getVarFormat("pv", 4) + " "
                + DataFrame.getVarFormat("pv", 5));
        assertEquals(51.0, DataFrame.getNum("pv", 1, 50), 0);
        assertEquals("t50", DataFrame.getStr("pv", 3, 50));
        DataFrame.free("pv");
    }

    @Test
    public void errorsGoToTheGlobalThatSetErrorMsgNames() throws Exception {
        String missing = tmp.getRoot() + "/none.csv";
        String out = run(preview("tester", "pv", missing, "auto"),
                "javacall com.fendanex.StImportDelimitedPreview setErrorMsg, args(msg1)",
                preview("tester", "pv", file("a\n1\n"), "sometimes"),
                "javacall com.fendanex.StImportDelimitedPreview setErrorMsg, args(msg2)",
                "javacall com.fendanex.StImportDelimitedPreview setErrorMsg",
                "javacall com.fendanex.StImportDelimitedPreview setErrorMsg, args(msg3 msg4)");
        // Each global gets the message of the preview run just before its setErrorMsg: first the
        // missing file, then the run whose first-row argument is sometimes.
        assertEquals(StImportDelimitedUI.getFileMsg(missing), Macro.getGlobal("msg1"));
        assertEquals(StImportDelimitedUI.getErrGeneralMsg(), Macro.getGlobal("msg2"));
        // Both failed previews end with code -1.
        assertEquals(2, out.split("r\\(-1\\);").length - 1);
        // setErrorMsg needs exactly one name; with none or two it fails with 198.
        assertTrue(out, out.endsWith("setErrorMsg\nr(198);\n"
                + ". javacall com.fendanex.StImportDelimitedPreview setErrorMsg, args(msg3 msg4)\nr(198);\n"));
    }
}
