/*
 * Checks the import options by passing option lines to importText, which imports the text, then
 * describes and lists the dataset. Each expected string has one line per variable, giving its
 * name, type, format and any label, then a header line and one tab-separated line per observation.
 * The tests cover delimiters, variable names and the header row, row and column ranges, quote
 * handling, column types, binary zeros and error codes.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImportOptionsTest extends ScriptTest {
    @Test
    public void delimiters() throws Exception {
        // A tab outside quotes wins over commas when the delimiter is guessed.
        assertEquals("a\tbyte\t%8.0g\nbc\tstr3\t%3s\tb,c\na\tbc\n1\t2,3\n", importText("a\tb,c\n1\t2,3\n"));
        // A delimiter given outright; b holds x, so it becomes a one-character string.
        assertEquals("a\tbyte\t%8.0g\nb\tstr1\t%1s\na\tb\n1\tx\n",
                importText("a;b\n1;x\n", "local j_delimiter ;"));
        // With j_multichardelim the two characters :: form one delimiter, where single-character
        // matching would end a field at each colon and leave empty fields between them.
        assertEquals("a\tbyte\t%8.0g\nb\tbyte\t%8.0g\na\tb\n1\t2\n",
                importText("a::b\n1::2\n", "local j_delimiter ::", "local j_multichardelim 1"));
        // With j_sequential a run of commas counts as one, as Tokenizer.readField skips the run,
        // so 1,,2 and 3,,,4 each give two fields.
        assertEquals("a\tbyte\t%8.0g\nb\tbyte\t%8.0g\na\tb\n1\t2\n3\t4\n",
                importText("a,b\n1,,2\n3,,,4\n", "local j_delimiter ,", "local j_sequential 1"));
    }

    @Test
    public void names() throws Exception {
        // With a numeric first row and no j_firstrow, that row is data and the variables are named
        // v1 and v2.
        assertEquals("v1\tbyte\t%8.0g\nv2\tbyte\t%8.0g\nv1\tv2\n1\t2\n3\t4\n", importText("1,2\n3,4\n"));
        // j_firstrow yes takes the first row as names even though 1 and 2 are numbers; they can't
        // be names, so the variables are v1 and v2 and keep 1 and 2 as labels.
        assertEquals("v1\tbyte\t%8.0g\t1\nv2\tbyte\t%8.0g\t2\nv1\tv2\n3\t4\n",
                importText("1,2\n3,4\n", "local j_firstrow yes"));
        // j_firstrow no keeps the text row as data, so both columns become one-character strings.
        assertEquals("v1\tstr1\t%1s\nv2\tstr1\t%1s\nv1\tv2\na\tb\n1\t2\n",
                importText("a,b\n1,2\n", "local j_firstrow no"));
        assertEquals("x\tbyte\t%8.0g\ny\tbyte\t%8.0g\nx\ty\n1\t2\n3\t4\n",
                importText("title line\nx,y\n1,2\n3,4\n", "local j_varnamerow 2"));
        // preserve keeps the case but drops the space, so ACol is labelled with the original A
        // Col; bB is unchanged and gets no label.
        assertEquals("ACol\tbyte\t%8.0g\tA Col\nbB\tbyte\t%8.0g\nACol\tbB\n1\t2\n",
                importText("A Col,bB\n1,2\n", "local j_caseType preserve"));
        // upper raises both names, so bB now differs from its name and is labelled too.
        assertEquals("ACOL\tbyte\t%8.0g\tA Col\nBB\tbyte\t%8.0g\tbB\nACOL\tBB\n1\t2\n",
                importText("A Col,bB\n1,2\n", "local j_caseType upper"));
    }

    @Test
    public void ranges() throws Exception {
        String text = "h1,h2,h3\n1,a,10\n2,b,20\n3,c,30\n4,d,40\n";
        // Rows are counted in the file with the header as row 1, so rows 3 to 4 hold ids 2 and 3;
        // the names still come from the header.
        assertEquals("h1\tbyte\t%8.0g\nh2\tstr1\t%1s\nh3\tbyte\t%8.0g\nh1\th2\th3\n2\tb\t20\n3\tc\t30\n",
                importText(text, "local j_vRange1 3", "local j_vRange2 4"));
        // Columns 2 to 3 leave out h1, which Tokenizer.setString reads past before any field is
        // returned.
        assertEquals("h2\tstr1\t%1s\nh3\tbyte\t%8.0g\nh2\th3\na\t10\nb\t20\nc\t30\nd\t40\n",
                importText(text, "local j_hRange1 2", "local j_hRange2 3"));
    }

    @Test
    public void quotes() throws Exception {
        // Row 1 has a comma inside quotes; row 2 has doubled quotes inside a quoted field.
        String text = "id,txt\n1,\"a,b\"\n2,\"say \"\"hi\"\"\"\n";
        // Loose binding keeps the quoted comma inside one field, and the default stripping in
        // Tokenizer.nextToken removes the outer quotes and turns each doubled quote into one.
        assertEquals("id\tbyte\t%8.0g\ntxt\tstr8\t%8s\nid\ttxt\n1\ta,b\n2\tsay \"hi\"\n",
                importText(text, "local j_bindquotes loose"));
        // With the default of no binding every comma splits, so row 1 has three fields and yields
        // a third variable v3, which is empty on row 2.
        assertEquals("id\tbyte\t%8.0g\ntxt\tstr8\t%8s\nv3\tstr2\t%2s\nid\ttxt\tv3\n1\t\"a\tb\"\n2\tsay \"hi\"\t\n",
                importText(text));
        // j_stripquotes no keeps each field exactly as read, so txt widens to str12.
        assertEquals("id\tbyte\t%8.0g\ntxt\tstr12\t%12s\nid\ttxt\n1\t\"a,b\"\n2\t\"say \"\"hi\"\"\"\n",
                importText(text, "local j_bindquotes loose", "local j_stripquotes no"));
        // j_stripquotes yes removes every quote character, leaving say hi.
        assertEquals("id\tbyte\t%8.0g\ntxt\tstr6\t%6s\nid\ttxt\n1\ta,b\n2\tsay hi\n",
                importText(text, "local j_bindquotes loose", "local j_stripquotes yes"));

        text = "id,txt\n1,\"one\ntwo\"\n2,x\n";
        // Strict binding keeps the line break inside the quoted field, so the txt value of row 1
        // spans two lines.
        assertEquals("id\tbyte\t%8.0g\ntxt\tstr7\t%7s\nid\ttxt\n1\tone\ntwo\n2\tx\n",
                importText(text, "local j_bindquotes strict"));
        // Loose binding ends the row at the break, so the rest of the quoted text is a row of its
        // own, and the text in the first column makes the first row data.
        assertEquals("v1\tstr4\t%4s\nv2\tstr4\t%4s\nv1\tv2\nid\ttxt\n1\t\"one\ntwo\"\t\n2\tx\n",
                importText(text, "local j_bindquotes loose"));
    }

    @Test
    public void types() throws Exception {
        // Each column needs a different smallest type: byte, int, long, float, double and a
        // string; m stays byte with .a kept as written.
        String text = "b,i,l,f,d,s,m\n1,1000,100000,0.5,0.1,abc,1\n-5,-200,-70000,1.25,3.3,de,.a\n";
        assertEquals("b\tbyte\t%8.0g\ni\tint\t%8.0g\nl\tlong\t%12.0g\nf\tfloat\t%9.0g\nd\tdouble\t%10.0g\n"
                + "s\tstr3\t%3s\nm\tbyte\t%8.0g\n"
                + "b\ti\tl\tf\td\ts\tm\n1\t1000\t100000\t0.5\t0.1\tabc\t1\n-5\t-200\t-70000\t1.25\t3.3\tde\t.a\n",
                importText(text));
        // Columns 1 and 7 are forced to text and column 6 to numbers, so the letters in s turn
        // into missing values.
        String out = importText(text, "local j_strvars 1 7", "local j_numvars 6");
        assertTrue(out, out.startsWith("b\tstr2\t%2s\ni\tint\t%8.0g\n"));
        assertTrue(out, out.contains("s\tbyte\t%8.0g\nm\tstr2\t%2s\n"));
        assertTrue(out, out.endsWith("-5\t-200\t-70000\t1.25\t3.3\t.\t.a\n"));
        // A column forced numeric isn't sized: its type rises as the values are stored.
        assertEquals("a\tint\t%8.0g\nb\tfloat\t%8.0g\nc\tbyte\t%8.0g\na\tb\tc\n1000\t12.5\t.\n-5\t1\t.a\n",
                importText("a,b,c\n1000,12.5,x\n-5,1,.a\n", "local j_numvars 1 2 3"));
        // _all makes every column a string, so seven type fields begin with str.
        out = importText(text, "local j_strvars _all");
        assertEquals(7, out.split("\tstr").length - 1);
        // Each column becomes a string as wide as its longest value; for example, -5 gives str2.
        // The list shows the text as written.
        out = importText(text, "local j_asstring 1");
        assertTrue(out, out.startsWith("b\tstr2\t%1s\ni\tstr4\t%2s\nl\tstr6\t%3s\nf\tstr4\t%4s\nd\tstr5\t%5s\n"));
        assertTrue(out, out.endsWith("1\t1000\t100000\t0.5\t0.1\tabc\t1\n-5\t-200\t-70000\t1.25\t3.3\tde\t.a\n"));
    }

    @Test
    public void binaryZerosAreDroppedWithANote() throws Exception {
        String out = importText("a,b\n1,x\0y\n2,\0z\0\n");
        assertTrue(out, out.startsWith("{p 0 7 2} Note:  3 binary zeros were ignored in the source file."
                + "   The first instance occurred on line 2."));
        assertTrue(out, out.endsWith("a\tb\n1\txy\n2\tz\n"));
    }

    @Test
    public void errors() throws Exception {
        // A missing file ends the import with code 601 and the message from
        // StImportDelimitedUI.getFileMsg.
        String missing = tmp.getRoot() + "/none.csv";
        String out = run("local j_filename " + missing, "javacall com.fendanex.StImportDelimited main");
        assertTrue(out, out.endsWith("file " + missing + " not found\nr(601);\n"));
        // An unknown charset name ends with code 198.
        out = importText("a\n1\n", "local j_charset no-such-charset");
        assertTrue(out, out.startsWith("encoding not supported\nr(198);\n"));
        // The second v2 can't be made, nor its indexed name v2: no values are stored.
        out = importText("v2,v2,c\n1,2,3\n");
        assertTrue(out, out.startsWith("Error creating variables\nr(110);\n"));
        // A single row of 5001 columns, 0 to 5000, fails with the message of
        // TooManyColumnsException and code 900.
        StringBuilder wide = new StringBuilder("0");
        for (int i = 1; i <= 5000; i++) wide.append(',').append(i);
        out = importText(wide + "\n");
        assertTrue(out, out.startsWith(new com.fendanex.csvparser.TooManyColumnsException().getMessage() + "\nr(900);\n"));
    }
}
