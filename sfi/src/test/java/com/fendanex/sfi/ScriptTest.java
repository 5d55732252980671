package com.fendanex.sfi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs a script through the host's command loop and returns all that it printed, errors included.
 */
public abstract class ScriptTest {
    protected static final String SFI = "javacall com.fendanex.sfi._SFI_Test ";

    /**
     * What a script printed, less the echoed commands.
     */
    protected static String results(String... lines) throws IOException {
        return run(lines).replaceAll("(?m)^\\. .*\n", "");
    }

    protected static String run(String... lines) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out, err = System.err;
        PrintStream all = new PrintStream(buf, true, StandardCharsets.UTF_8);
        System.setOut(all);
        System.setErr(all);
        try {
            Host.run(new BufferedReader(new StringReader(String.join("\n", lines))));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }
}
