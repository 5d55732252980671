package com.fendanex.sfi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MacroScalarTest extends ScriptTest {
    @Test
    public void macroAccessMatchesAGlobal() throws Exception {
        String out = run("global g hello",
                "javacall com.fendanex.sfi._SFI_Test macro_access, args(global g hello)",
                "javacall com.fendanex.sfi._SFI_Test macro_access, args(global g other)");
        assertEquals(". global g hello\n"
                + ". javacall com.fendanex.sfi._SFI_Test macro_access, args(global g hello)\n"
                + "macro matched\n"
                + ". javacall com.fendanex.sfi._SFI_Test macro_access, args(global g other)\n"
                + "unable to get global macro\n"
                + "r(198);\n", out);
    }
}
