/*
 * Exercises the data API through commands run by results, most on the three-row dataset that
 * data() builds. Each test compares the printed describe and list output, messages and error codes
 * for stores, the test_data routine, turning numbers into text, subtracting numbers held as text,
 * choosing the smallest type, display formats and frame names.
 */
package com.fendanex.sfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Test;

public class DataTest extends ScriptTest {
    /**
     * The script that builds n (1, 12, .), m (7, ., .) and s ("AbC", "Big Word", "XY"), then more.
     */
    private static String[] data(String... more) {
        // Each store gives the variable, then the observation, then the value, so store_args 1 2
        // 12 puts 12 in the second row of n; cells never stored stay missing.
        return Stream.concat(Stream.of("clear", SFI + "set_obs_args, args(3)", SFI + "addvar_args, args(n)",
                SFI + "addvar_args, args(m)", SFI + "addsvar_args, args(s 4)", SFI + "store_args, args(1 1 1)",
                SFI + "store_args, args(1 2 12)", SFI + "store_args, args(2 1 7)", SFI + "sstore_args, args(3 1 AbC)",
                SFI + "sstore_args, args(3 2 \"Big Word\")", SFI + "sstore_args, args(3 3 XY)"),
                Arrays.stream(more)).toArray(String[]::new);
    }

    @Test
    public void dataEntry() throws Exception {
        // n and m are doubles although they hold whole numbers; s was added with width 4 but
        // describes as str8 after Big Word is stored, while its format stays %4s. The last store
        // names observation 4 of 3 and fails with 198.
        assertEquals("n\tdouble\t%10.0g\nm\tdouble\t%10.0g\ns\tstr8\t%4s\n"
                + "n\tm\ts\n1\t7\tAbC\n12\t.\tBig Word\n.\t.\tXY\n"
                + "r(198);\n", results(data("describe", "list", SFI + "store_args, args(1 4 5)")));
    }

    @Test
    public void testDataChangesTheObservationsInRangeThatPassTheIf() throws Exception {
        // in 2/3 leaves row 1 untouched, so it keeps AbC; rows 2 and 3 have s lowered and row 2's
        // n becomes 120. test_data also adds ten variables and extends the data to 13 rows.
        String out = results(data(SFI + "test_data n m s if n > 5 in 2/3", "list"));
        assertTrue(out, out.startsWith("mybyte[1] is missing\nmybyte[2] is not missing\n\nDescribing data from java...\n"
                + String.format("%-60s%s\n", "n", "%10.0g")));
        assertTrue(out, out.contains(String.format("%-60s%s\n%-33s%-27s%s\n%-60s%s\n\n", "mylong", "%12.0g", "mystr",
                "My String Variable", "%-6s", "mystrl", "%9s")
                + "Number of obs reported by Data.getObsCount(): 13\n"
                + "Number of variables reported by Data.getVarCount(): 10\n"
                + "Maximum length reported by Data.getMaxStrLength(): 2045\n"
                + "n\tm\ts\tmybyte\tmydouble\tmyfloat\tmyint\tmylong\tmystr\tmystrl\n"
                + "1\t7\tAbC\t.\t1\t1\t1\t1\t1\t1\n"
                + "120\t.\tbig word\t2\t2\t2\t2\t2\t2\t2\n"
                + ".\t.\txy\t3\t3\t3\t3\t3\t3\t3\n"
                + ".\t.\t\t4\t4\t4\t4\t4\t4\t4\n"));
        // The added variables count 1 to 13 down the rows.
        assertTrue(out, out.endsWith(".\t.\t\t13\t13\t13\t13\t13\t13\t13\n"));
    }

    @Test
    public void tostringTurnsNumbersIntoText() throws Exception {
        // tostring replaces n with a string variable placed last, written with one decimal; the
        // missing value becomes an empty string.
        assertEquals("m\tdouble\t%10.0g\ns\tstr8\t%4s\nn\tstr4\t%1s\n"
                + "m\ts\tn\n7\tAbC\t1.0\n.\tBig Word\t12.0\n.\tXY\t\n",
                results(data(SFI + "tostring n s", "describe", "list")));
        // A strL is text already, and stays as it is.
        String out = results("clear", SFI + "test_data", SFI + "tostring mystrl", "describe", "list");
        assertTrue(out, out.contains("mystrl\tstrL\t%9s\n") && out.endsWith("\t10\n"));
    }

    @Test
    public void subStringValsSubtractsWholeNumbersOfAnyLength() throws Exception {
        // d holds a minus b row by row, exact for whole numbers of any length; the 1.5 row gets
        // nothing.
        String out = results("clear", SFI + "set_obs_args, args(3)", SFI + "addsvar_args, args(a 30)",
                SFI + "addsvar_args, args(b 30)", SFI + "sstore_args, args(1 1 123456789012345678901234567890)",
                SFI + "sstore_args, args(2 1 1)", SFI + "sstore_args, args(1 2 1.5)", SFI + "sstore_args, args(2 2 1)",
                SFI + "sstore_args, args(1 3 -5)", SFI + "sstore_args, args(2 3 99999999999999999999)",
                SFI + "sub_string_vals a b, args(d)", SFI + "sub_string_vals a, args(d2)", SFI + "sub_string_vals a b",
                "list");
        // One variable alone, or no new name, fails with 198 and stores nothing.
        assertEquals("Exactly two variables must be specified\nr(198);\nNew variable name not specified\nr(198);\n"
                + "a\tb\td\n123456789012345678901234567890\t1\t123456789012345678901234567889\n1.5\t1\t\n"
                + "-5\t99999999999999999999\t-100000000000000000004\n", out);
    }

    @Test
    public void checkBestType() throws Exception {
        // Each call writes the smallest type that holds the value into the named macro.
        String out = results(SFI + "checkBestType, args(1 t1)", SFI + "checkBestType, args(1000 t2)",
                SFI + "checkBestType, args(100000 t3)", SFI + "checkBestType, args(0.5 t4)",
                SFI + "checkBestType, args(0.1 t5)", "macro list");
        // The locals follow the globals.
        assertTrue(out, out.endsWith("t1: byte\nt2: int\nt3: long\nt4: float\nt5: double\n"));
    }

    @Test
    public void formats() throws Exception {
        // The second check_format rejects %9s for the numeric n with 198 and leaves %9.2f. The
        // fourth argument of getFormattedVal is the expected text: the unpadded 12 fails. Once nl
        // labels 12 as twelve and is attached to n, 12 shows as twelve while 1, which has no
        // label, uses the format.
        String out = results(data(SFI + "check_format, args(n %9.2f)", SFI + "check_format, args(n %9s)",
                SFI + "getFormattedVal, args(1 2 0 \"    12.00\")", SFI + "getFormattedVal, args(1 2 0 12)",
                SFI + "vlabel_setval, args(nl 12 twelve)", SFI + "vlabel_setvarlabel, args(1 nl)",
                SFI + "getFormattedVal, args(1 2 1 twelve)", SFI + "getFormattedVal, args(1 1 1 \"     1.00\")",
                SFI + "test_format, args(1234.5678 %9.2f)", SFI + "test_format, args(1234.5678 %10.3e)",
                SFI + "test_format, args(1234567.891 %12.0gc)"));
        assertEquals("varname: n     format: %10.0g\nvarname: n     format: %9.2f\n"
                + "varname: n     format: %9.2f\nvarname: n     format: %9.2f\nr(198);\n"
                + "r(198);\n"
                + "  1234.57\n 1.235e+03\n1,234,567.89\n", out);
    }

    @Test
    public void frames() throws Exception {
        // Bad and duplicate frame names fail with 198 and 110, and f 150 fails with 198 while f 98
        // passes. copyNprint prints the copied values of n and s, then each variable's index, name
        // and format.
        String out = run(data(SFI + "dataframe_chkname, args(goodname)", SFI + "dataframe_chkname, args(1bad)",
                SFI + "dataframe_chkname_dup, args(dup)", SFI + "dataframe_chkmax, args(f 150)",
                SFI + "dataframe_chkmax, args(f 98)", SFI + "dataframe_copyNprint n s"));
        assertTrue(out, out.endsWith(". " + SFI + "dataframe_chkname, args(goodname)\n"
                + ". " + SFI + "dataframe_chkname, args(1bad)\nBad name\nr(198);\n"
                + ". " + SFI + "dataframe_chkname_dup, args(dup)\nname already used\nr(110);\n"
                + ". " + SFI + "dataframe_chkmax, args(f 150)\nr(198);\n"
                + ". " + SFI + "dataframe_chkmax, args(f 98)\n"
                + ". " + SFI + "dataframe_copyNprint n s\n"
                + "n\ts\t\n1.0\tAbC\t\n12.0\tBig Word\t\n.\tXY\t\n\n1\tn\t%10.0g\n2\ts\t%4s\n"));
    }
}
