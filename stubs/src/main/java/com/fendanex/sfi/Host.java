/*
 * Stand-in for the host program: its command loop. It reads commands from the file named as its
 * argument, or else from standard input, echoes each as ". command" and runs it; javacall calls a
 * class's static int METHOD(String[]) entry point as the host does.
 */
package com.fendanex.sfi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Host {
    /**
     * The if clause takes only one VAR OP VALUE comparison, and the in range only an F/L pair of
     * plain numbers, where the host accepts any expression and forms such as a single number or f
     * and l.
     */
    private static final Pattern JAVACALL = Pattern.compile(
            "javacall\\s+(\\S+)\\s+(\\w+)((?:\\s+(?!if\\b|in\\b)\\w+)*)"
            + "(?:\\s+if\\s+(\\w+)\\s*(==|!=|<=|>=|<|>)\\s*(\"[^\"]*\"|[^\\s,]+))?"
            + "(?:\\s+in\\s+(\\d+)/(\\d+))?\\s*(?:,\\s*args\\((.*)\\))?");
    private static final Pattern ASSIGN = Pattern.compile("(\\w+)\\s*=\\s*(.*)");
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private Host() {
    }

    public static void main(String[] args) throws IOException {
        run(new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in)));
    }

    /**
     * Runs a script with locals of its own, as the host runs a do-file.
     */
    public static void run(BufferedReader in) throws IOException {
        // This stub clears the one shared table of locals, so locals set before the run are gone
        // afterwards; the host instead gives a do-file its own locals and restores the caller's
        // when it ends.
        Macro.locals.clear();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            SFIToolkit.display(". " + line + "\n");
            int rc;
            try {
                rc = execute(line);
            } catch (RuntimeException e) {
                SFIToolkit.error("invalid syntax: " + e.getMessage() + "\n");
                rc = 198;
            }
            if (rc != 0) SFIToolkit.error("r(" + rc + ");\n");
        }
    }

    private static int execute(String line) {
        if (line.startsWith("*")) return 0;
        String cmd = line.split("\\s+")[0];
        String rest = line.substring(cmd.length()).trim();
        Matcher m = ASSIGN.matcher(rest);
        switch (cmd) {
        case "local":
        case "global":
            String[] nv = rest.split("\\s+", 2);
            String value = nv.length > 1 ? unquote(nv[1]) : "";
            if (cmd.equals("local")) Macro.setLocal(nv[0], value);
            else Macro.setGlobal(nv[0], value);
            return 0;
        case "scalar":
            if (!m.matches()) return 198;
            // scalar here takes only a numeric literal, where the host evaluates an expression.
            Scalar.setValue(m.group(1), Double.parseDouble(m.group(2).trim()));
            return 0;
        case "matrix":
        case "mata":
            if (!m.matches() || !m.group(2).matches("\\(.*\\)")) return 198;
            return define(cmd, m.group(1), m.group(2).substring(1, m.group(2).length() - 1));
        case "version":
            SFIToolkit.callerVersion = Double.parseDouble(rest);
            return 0;
        case "set":
            if (!rest.matches("debug\\s+(on|off)")) return 198;
            SFIToolkit.debug = rest.endsWith("on");
            return 0;
        case "clear":
            Data.frame.clear();
            return 0;
        case "javacall":
            return javacall(line);
        case "describe":
            for (Frame.Var v : Data.frame.vars) {
                String type = v.type == Frame.STR ? "str" + v.width : Frame.TYPE_NAMES[v.type];
                SFIToolkit.displayln((v.name + "\t" + type + "\t" + v.format + "\t" + v.label).trim());
            }
            return 0;
        case "list":
            List<String> row = new ArrayList<String>();
            for (Frame.Var v : Data.frame.vars) row.add(v.name);
            SFIToolkit.displayln(String.join("\t", row));
            for (int obs = 1; obs <= Data.getObsCount(); obs++) {
                row.clear();
                for (int var = 1; var <= Data.getVarCount(); var++) row.add(Data.getFormattedValue(var, obs, true).trim());
                SFIToolkit.displayln(String.join("\t", row));
            }
            return 0;
        case "macro":
            if (!rest.equals("list")) return 198;
            // Locals are printed under their bare names, where the host's macro list puts an
            // underscore before each local's name.
            for (Map<String, String> macros : List.of(Macro.globals, Macro.locals)) {
                for (Map.Entry<String, String> e : macros.entrySet()) SFIToolkit.displayln(e.getKey() + ": " + e.getValue());
            }
            return 0;
        default:
            SFIToolkit.error("command " + cmd + " is unrecognized\n");
            return 199;
        }
    }

    /**
     * A matrix written as (1,2\3,4): commas part columns, backslashes rows. For mata, "quoted"
     * elements make a string matrix and elements such as 1+2i or 3i a complex one.
     */
    private static int define(String cmd, String name, String body) {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (String r : split(body, '\\')) rows.add(split(r, ','));
        int nrow = rows.size(), ncol = rows.get(0).size();
        boolean string = false, complex = false;
        for (List<String> r : rows) {
            if (r.size() != ncol) return 198;
            for (String e : r) {
                string |= e.startsWith("\"");
                complex |= e.endsWith("i");
            }
        }
        if (cmd.equals("matrix") && (string || complex)) return 198;
        double[] num = new double[(complex ? 2 : 1) * nrow * ncol];
        String[] str = new String[nrow * ncol];
        int k = 0;
        for (List<String> r : rows) {
            for (String e : r) {
                if (string) {
                    if (!e.startsWith("\"")) return 198;
                    str[k++] = unquote(e);
                } else if (complex) {
                    double[] c = complex(e);
                    num[2 * k] = c[0];
                    num[2 * k++ + 1] = c[1];
                } else {
                    Double d = Data.getRealOfString(e);
                    if (d == null) return 198;
                    num[k++] = d;
                }
            }
        }
        if (cmd.equals("matrix")) Matrix.define(name, new Mata.Entry("real", nrow, ncol, num, null));
        else Mata.define(name, new Mata.Entry(string ? "string" : complex ? "complex" : "real", nrow, ncol, num, str));
        return 0;
    }

    private static double[] complex(String e) {
        if (!e.endsWith("i")) return new double[] {Double.parseDouble(e), 0};
        String s = e.substring(0, e.length() - 1);
        int k = s.length() - 1;
        while (k > 0 && !((s.charAt(k) == '+' || s.charAt(k) == '-') && Character.toLowerCase(s.charAt(k - 1)) != 'e')) k--;
        String im = s.substring(k);
        if (im.isEmpty() || im.equals("+") || im.equals("-")) im += "1";
        return new double[] {k > 0 ? Double.parseDouble(s.substring(0, k)) : 0, Double.parseDouble(im)};
    }

    private static List<String> split(String s, char sep) {
        List<String> out = new ArrayList<String>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '"') quoted = !quoted;
            if (s.charAt(i) == sep && !quoted) {
                out.add(s.substring(start, i).trim());
                start = i + 1;
            }
        }
        out.add(s.substring(start).trim());
        return out;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /**
     * javacall CLASS METHOD [varlist] [if VAR OP VALUE] [in F/L] [, args(...)]
     */
    private static int javacall(String line) {
        Matcher m = JAVACALL.matcher(line);
        if (!m.matches()) {
            SFIToolkit.error("invalid syntax\n");
            return 198;
        }
        String varlist = m.group(3).trim();
        String[] names = varlist.isEmpty() ? new String[0] : varlist.split("\\s+");
        int[] vars = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if ((vars[i] = Data.getVarIndex(names[i])) == 0) return notFound(names[i]);
        }
        boolean[] mask = null;
        if (m.group(4) != null) {
            int var = Data.getVarIndex(m.group(4));
            if (var == 0) return notFound(m.group(4));
            String value = m.group(6);
            boolean quoted = value.startsWith("\"");
            Double d = quoted ? null : Data.getRealOfString(value);
            if (Data.isVarTypeString(var) != quoted || (!quoted && d == null)) {
                SFIToolkit.error("type mismatch\n");
                return 109;
            }
            mask = new boolean[Data.getObsCount()];
            for (int obs = 1; obs <= mask.length; obs++) {
                int c = quoted ? Data.getStr(var, obs).compareTo(unquote(value)) : Double.compare(Data.getNum(var, obs), d);
                String op = m.group(5);
                mask[obs - 1] = op.equals("!=") ? c != 0
                        : op.contains("=") && c == 0 || op.contains("<") && c < 0 || op.contains(">") && c > 0;
            }
        }
        int in1 = m.group(7) == null ? 1 : Integer.parseInt(m.group(7));
        int in2 = m.group(8) == null ? -1 : Integer.parseInt(m.group(8));
        if (m.group(7) != null && (in1 < 1 || in1 > in2 || in2 > Data.getObsCount())) {
            SFIToolkit.error("observation numbers out of range\n");
            return 198;
        }
        List<String> args = new ArrayList<String>();
        Matcher w = WORD.matcher(m.group(9) == null ? "" : m.group(9));
        while (w.find()) args.add(w.group(1) != null ? w.group(1) : w.group(2));

        Data.parsedVars = vars;
        Data.parsedIf = mask;
        Data.parsedIn1 = in1;
        Data.parsedIn2 = in2;
        try {
            Method method = Class.forName(m.group(1)).getDeclaredMethod(m.group(2), String[].class);
            method.setAccessible(true);
            return (Integer) method.invoke(null, (Object) args.toArray(new String[0]));
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            SFIToolkit.error(m.group(1) + "." + m.group(2) + "(String[]) not found\n");
            return 111;
        } catch (InvocationTargetException e) {
            SFIToolkit.error(SFIToolkit.stackTraceToString(e.getCause()));
            return 5100;
        } catch (IllegalAccessException e) {
            SFIToolkit.error(e.getMessage() + "\n");
            return 5100;
        } finally {
            Data.parsedVars = new int[0];
            Data.parsedIf = null;
            Data.parsedIn1 = 1;
            Data.parsedIn2 = -1;
        }
    }

    private static int notFound(String name) {
        SFIToolkit.error("variable " + name + " not found\n");
        return 111;
    }
}
