/*
 * Runs short scripts through the stub command loop with run or results and compares what they
 * print with fixed text. Each check therefore covers both the messages of the _SFI_Test entry
 * points and the r(#) lines that Host adds after a nonzero return. Each script first sets up
 * globals, locals, scalars, matrices, Mata matrices or a variable with a value label. It then
 * makes javacalls that read them back, including cases with a wrong value, a wrong type, an index
 * out of range or too few arguments. Host.run clears only the locals, so globals and the dataset
 * set by one test are still there in the next.
 */
package com.fendanex.sfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MacrosMatricesLabelsTest extends ScriptTest {
    @Test
    public void macroAccessMatchesAGlobal() throws Exception {
        // run keeps the echoed commands, so the expected text pairs each ". command" line with its
        // output. The first javacall gets the args global, g and hello, which match the global
        // just set; it prints macro matched with no r() line after it, so it returned 0. The
        // second asks for other and ends with r(198).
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

    @Test
    public void macrosScalarsVersionAndWorkingDir() throws Exception {
        String out = results(SFI + "macro_args, args(mm hello)", "local lx abc",
                SFI + "macro_access, args(local lx abc)", SFI + "macro_access, args(local lx abd)",
                SFI + "scalar_args, args(sc 2.5)", "version 15", SFI + "checkVersion",
                SFI + "get_working_dir, args(wd)", "macro list");
        // Only the opening and closing lines of the output are pinned; the messages of the calls
        // in between are left unchecked.
        assertTrue(out, out.startsWith("macro value does not match\nr(198);\n"));
        // mm is named only in the macro_args call, so that call must leave a global mm holding
        // hello; Host.run does not clear globals, so the value can be read after the run.
        assertEquals("hello", Macro.getGlobal("mm"));
        // macro list prints the globals and then the locals as name: value; jversion shows version
        // 15 as the double 15.0, and wd shows the JVM's user.dir.
        assertTrue(out, out.endsWith("jversion: 15.0\nlx: abc\nmm: hello\nwd: " + System.getProperty("user.dir") + "\n"));
        // A delta of 0 works because 2.5 is exact in binary.
        assertEquals(2.5, Scalar.getValue("sc"), 0);
    }

    @Test
    public void matrices() throws Exception {
        // A holds 1 2 3 in row 1 and 4 5 6 in row 2, so entry (2,3) is 6: the call with six prints
        // nothing, while the one with five fails with 5101. Row 3 of a two-row matrix and a call
        // without its fourth argument both give 198. The rowname and colname calls print nothing,
        // so row 2 is named r2 and column 3 is named c3.
        assertEquals("SFI_test matrix: values not match. dval=5.0res=6.0\nr(5101);\n"
                + "SFI_test matrix: row/col index out of range. (row, col)=(2,3), (i, j)=3,3)\nr(198);\n"
                + "SFI_test matrix: wrong number of parameters 3,A.\nr(198);\n",
                results("matrix A = (1,2,3\\4,5,6)", "scalar six = 6", "scalar five = 5", "local r2 r2", "local c3 c3",
                        SFI + "matrix_val, args(A 2 3 six)", SFI + "matrix_val, args(A 2 3 five)",
                        SFI + "matrix_val, args(A 3 3 six)", SFI + "matrix_val, args(A 2 3)",
                        SFI + "matrix_rowname, args(A 2 r2)", SFI + "matrix_colname, args(A 3 c3)"));
    }

    @Test
    public void mata() throws Exception {
        // R, S and C are each 2 by 3, with entry (2,3) equal to 6, "f g" and 6+7i. fg holds f g
        // because local keeps the rest of its line, and six and im give the two parts of 6+7i. The
        // first six calls match and print nothing. The next three compare 5 with 6, f g with entry
        // (2,2), which is e, and 6+7i with C's entry (2,2), which is 5; each fails with 5101. Then
        // a wrong matrix type, row 0 or column 4, and a missing last argument each fail with 198.
        String out = results("mata R = (1,2,3\\4,5,6)", "mata S = (\"a\",\"b\",\"c\"\\\"d\",\"e\",\"f g\")",
                "mata C = (1+1i,2,3i\\4-2i,5,6+7i)", "scalar six = 6", "scalar five = 5", "scalar im = 7",
                "local fg f g",
                SFI + "mata_real, args(R 2 3 six)", SFI + "mata_real_ijth, args(R 2 3 six)",
                SFI + "mata_string, args(S 2 3 fg)", SFI + "mata_string_ijth, args(S 2 3 fg)",
                SFI + "mata_complex, args(C 2 3 six im)", SFI + "mata_complex_ijth, args(C 2 3 six im)",
                SFI + "mata_real, args(R 2 3 five)", SFI + "mata_string_ijth, args(S 2 2 fg)",
                SFI + "mata_complex, args(C 2 2 six im)",
                SFI + "mata_real, args(S 2 3 six)", SFI + "mata_string, args(C 2 3 fg)",
                SFI + "mata_complex_ijth, args(R 2 3 six im)",
                SFI + "mata_real_ijth, args(R 0 3 six)", SFI + "mata_complex, args(C 2 4 six im)",
                SFI + "mata_string, args(S 2 3)", SFI + "mata_complex_ijth, args(C 2 3 six)");
        assertEquals("SFI_test mata real: values not match. dval=5.0res=6.0\nr(5101);\n"
                + "SFI_test mata string entry: value not match. sVal=f g res=e\nr(5101);\n"
                + "SFI_test mata complex: values not match.\nr(5101);\n"
                + "SFI_test mata real: require real matrix, wrong type.\nr(198);\n"
                + "SFI_test mata string: require string matrix, wrong type.\nr(198);\n"
                + "SFI_test mata complex entry: require real matrix, wrong type.\nr(198);\n"
                + "SFI_test mata real entry: row/col index out of range.\nr(198);\n"
                + "SFI_test mata complex: row/col index out of range.\nr(198);\n"
                + "SFI_test mata string: wrong number of parameters.\nr(198);\n"
                + "SFI_test mata complex entry: wrong number of parameters.\nr(198);\n", out);
    }

    @Test
    public void valueLabels() throws Exception {
        // After clear, addvar_args adds v as the only variable, so variable 9 does not exist. The
        // output opens with r(110), the name-in-use code, after the two vlabel_create calls for
        // yn. Both list calls then print the two values as value:label.
        String out = results("clear", SFI + "addvar_args, args(v)",
                SFI + "vlabel_create, args(yn)", SFI + "vlabel_create, args(yn)",
                SFI + "vlabel_setval, args(yn 1 yes)", SFI + "vlabel_setval, args(yn 2 no)",
                SFI + "vlabel_list_values, args(yn)", SFI + "vlabel_list_values2, args(yn)",
                SFI + "vlabel_map, args(yn 2 t2)", SFI + "vlabel_map, args(yn 3 t3)",
                SFI + "vlabel_setvarlabel, args(1 yn)", SFI + "vlabel_getvarlabel, args(1)",
                SFI + "vlabel_getvarlabel, args(9)", "macro list",
                SFI + "vlabel_remval, args(yn 1)", SFI + "vlabel_list_values, args(yn)",
                SFI + "vlabel_remove, args(yn)", SFI + "vlabel_list_names");
        assertTrue(out, out.startsWith("yn\nyn\nr(110);\n1:yes\n2:no\n1:yes\n2:no\nr(111);\n"));
        // macro list shows t2 as no and t3 as empty, since 3 has no label in yn. After
        // vlabel_remval of 1, only 2:no is listed, and because the output ends there,
        // vlabel_list_names prints nothing once yn is removed.
        assertTrue(out, out.endsWith("labellist: 1:yes  2:no\nt2: no\nt3: \nvarlab: yn\n2:no\n"));
    }
}
