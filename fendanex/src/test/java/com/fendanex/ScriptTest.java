package com.fendanex;

import com.fendanex.sfi.Host;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a script through the host's command loop and returns all that it printed, errors included.
 */
public abstract class ScriptTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes text as a Latin-1 file for a script to read and returns its path.
     */
    protected String file(String text) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f.getPath();
    }

    /**
     * Imports text with the given option lines (such as "local j_delimiter ;"), then describes and
     * lists the dataset, and returns what was printed less the echoed commands.
     */
    protected String importText(String text, String... options) throws IOException {
        String script = "clear\nlocal j_filename " + file(text) + "\n" + String.join("\n", options)
                + "\njavacall com.fendanex.StImportDelimited main\ndescribe\nlist";
        return run(script).replaceAll("(?m)^\\. .*\n", "");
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
