/*
 * Imports a file with a header row and checks the whole describe and list output: names are
 * lowered and lose their spaces, the original text becomes the label where it differs, and each
 * column gets the smallest type that holds it.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImportTest extends ScriptTest {
    @Test
    public void importsAFileWithAHeaderRow() throws Exception {
        String out = importText("id,First Name,score,city\n1,Ann Lee,3.5,Paris\n2,Bob,4,Rome\n12,Cy,0.1,Oslo\n");
        assertEquals("id\tbyte\t%8.0g\n"
                + "firstname\tstr7\t%7s\tFirst Name\n"
                + "score\tdouble\t%10.0g\n"
                + "city\tstr5\t%5s\n"
                + "id\tfirstname\tscore\tcity\n"
                + "1\tAnn Lee\t3.5\tParis\n"
                + "2\tBob\t4\tRome\n"
                + "12\tCy\t0.1\tOslo\n", out);
    }
}
