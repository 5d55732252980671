/*
 * Imports a delimited text file into the current dataset. main reads each option from a local
 * macro into a fresh instance and then calls doImport. doImport configures a CSVReader and runs a
 * preprocessing pass that settles the column names, types and sizes. It then resets the reader,
 * creates the variables, and runs a second pass that stores every token. The reader field is
 * shared by doImport, createVariables and processFile, so the last two run only after
 * preProcessFile and reset. The first nonzero return code stops the import and is passed back to
 * the caller.
 */
package com.fendanex;

import com.fendanex.csvparser.CSVParser;
import com.fendanex.csvparser.CSVReader;
import com.fendanex.csvparser.PreProcessInfo;
import com.fendanex.csvparser.Tokenizer;
import com.fendanex.csvparser.TooManyColumnsException;
import com.fendanex.sfi.Data;
import com.fendanex.sfi.Macro;
import com.fendanex.sfi.SFIToolkit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class StImportDelimited {
    private String filename;
    private String optDelim;

    /**
     * Bind code from prsBindType: 0 for none or unknown, 1 for strict, 2 for loose.
     */
    private int optBindType;
    /**
     * Strip-quote code from prsStripQuoteType: 0 for default or unknown, 2 for yes, 1 for no.
     */
    private int optStripQuoteType;
    private boolean optSequentialDelm;
    private boolean optMultiCharDelm;
    /**
     * Row holding the variable names, or -1 when the macro is empty or not an integer.
     */
    private int vRowOverride;
    /**
     * Both ends default to -1 through getIntOpt when the macro is missing or not an integer.
     */
    private int vRange1, vRange2;
    private int hRange1, hRange2;
    private int optCaseType;
    private boolean optAsString;
    private int optFirstRowType;
    private String optStrVars;
    private String optNumVars;
    private String optCharset;

    /**
     * Stays null until doImport builds it. createVariables and processFile read it afterwards.
     */
    CSVReader reader = null;

    private static final String LATIN_charset="ISO-8859-1";
    private static final String MAC_charset="MacRoman";

    /**
     * Returns the import's return code. Switch options are on when their macro is non-empty.
     * Integer options fall back to -1.
     */
    public static int main (String[] args) {
        StImportDelimited impt = new StImportDelimited();

        impt.filename =  Macro.getLocalSafe("j_filename");
        impt.vRange1 =  getIntOpt("j_vRange1",-1);
        impt.vRange2 =  getIntOpt("j_vRange2",-1);
        impt.hRange1 =  getIntOpt("j_hRange1",-1);
        impt.hRange2 =  getIntOpt("j_hRange2",-1);
        impt.optCaseType = prsCaseType(Macro.getLocalSafe("j_caseType"));
        impt.optDelim =  Macro.getLocalSafe("j_delimiter");
        impt.optAsString = getSwitchOpt("j_asstring");
        impt.optFirstRowType = prsFirstRowType(Macro.getLocalSafe("j_firstrow"));

        impt.optBindType = prsBindType(Macro.getLocalSafe("j_bindquotes"));
        impt.optStripQuoteType = prsStripQuoteType(Macro.getLocalSafe("j_stripquotes"));

        impt.optSequentialDelm = getSwitchOpt("j_sequential");
        impt.optMultiCharDelm =  getSwitchOpt("j_multichardelim");
        impt.vRowOverride =  getIntOpt("j_varnamerow",-1);

        impt.optStrVars = Macro.getLocalSafe("j_strvars");
        impt.optNumVars = Macro.getLocalSafe("j_numvars");

        // An empty value or "latin1" becomes ISO-8859-1 and "mac" becomes MacRoman. Any other
        // value goes to CSVReader as given; if CSVReader throws UnsupportedEncodingException,
        // doImport returns 198.
        impt.optCharset = Macro.getLocalSafe("j_charset");
        if (impt.optCharset.equals("")) {
            impt.optCharset = LATIN_charset; // Default
        }
        else if (impt.optCharset.equals("latin1")) {
            impt.optCharset = LATIN_charset;
        }
        else if (impt.optCharset.equals("mac")) {
            impt.optCharset = MAC_charset;
        }

        return impt.doImport();
    }

    /**
     * Returns 0, the nonzero code of a pass or of creating the variables, or 198, 601, 691 or 900
     * depending on the exception type. The reader is closed on every path.
     */
    private int doImport() {
        int rc = 0;
        try {
            this.reader = new CSVReader(this.filename, this.optCharset);

            reader.setSkipEmptyLines(true);  //  Always skip empty lines
            reader.setCaseType(optCaseType);
            reader.setDelimiters(optDelim);
            reader.setFirstRowType(optFirstRowType);
            reader.setBindType(optBindType);
            reader.setStripQuoteType(optStripQuoteType);
            reader.setHRange(hRange1,hRange2);
            reader.setTreatSequentialDelimitersAsOne(optSequentialDelm);
            reader.setMultiCharDelimiter(optMultiCharDelm);
            reader.setVRange(vRange1,vRange2);
            // setVarRow gets -1 as well when no names row was given.
            reader.setVarRow(vRowOverride);
            // An explicit variable-name row forces first-row type yes. This overrides the firstrow
            // option set above, so it must come after that call.
            if (vRowOverride >= 0) {
                reader.setFirstRowType(CSVReader.FIRSTROW_TYPE_YES);
            }

            reader.setForceStringVars(optStrVars);
            reader.setForceNumberVars(optNumVars);

            /* This will find out the shape of the file */
            rc = reader.preProcessFile();
            if (rc != 0) {
                return rc;
            }

            /*  reset the reader */
            reader.reset();

            // createVariables uses the names and types gathered by preProcessFile. processFile
            // then rereads the file from the start because of the reset above.
            rc = createVariables();
            if (rc != 0) {
                return rc;
            }
            rc = processFile();

            if (rc == 0) {
                // The binary-zero note is shown only after a fully successful import. For example,
                // cnt 1200 prints as "1,200", with the plural wording.
                int cnt = reader.getParser().getNullCount();
                if (cnt > 0) {
                    String zeromsg = "binary zeros were ignored in the source file.";
                    if (cnt == 1) zeromsg = "binary zero was ignored in the source file.";
                    SFIToolkit.displayln(String.format("{p 0 7 2} Note:  %,d %s   The first instance occurred on line %,d.  Binary zeros are not valid in text data.  Inspect your data carefully.{p_end}",
                            cnt,
                            zeromsg,
                            reader.getParser().getNullFirstLine() ));
                }
            }
        } /* end try */
        catch (UnsupportedEncodingException e) {
            // The short message is printed only when errorDebug returns false. The same pattern
            // holds in each catch below.
            if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
                SFIToolkit.error("encoding not supported\n");
            }
            rc = 198;
        }
        catch (FileNotFoundException e) {
            if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
                SFIToolkit.error("file " + this.filename + " not found\n");
            }
            rc = 601;
        }
        catch (IOException e) {
            if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
                SFIToolkit.error(e.getMessage() + "\n");
            }
            rc = 691;
        }
        catch (TooManyColumnsException e) {
            if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
                SFIToolkit.error(e.getMessage() + "\n");
            }
            rc = 900;
        } // end catch
        finally {
            if (reader != null) {
                reader.close();
            }
        }

        return rc;
    }

    /**
     * Creates one variable per column from the preprocessed types. Columns of type numeric or
     * forced numeric become numeric unless asstring is set, and every other type becomes a string.
     */
    private  int createVariables() throws TooManyColumnsException {
        int rc = 0;
        // names[0] gives the variable names and sets the column count. names[1][i] becomes the
        // label when it differs from the final name and first-row names are in use.
        String [][] names = reader.getVariableNames();
        PreProcessInfo p = reader.getPreProcessInfo();

        for(int i=0; i < names[0].length; i++) {
            String name = names[0][i];

            int type = p.getTypeAt(i);

            // A column becomes a string when its type is neither numeric nor forced numeric, or
            // when asstring is on, or when it is forced string. For example, a numeric column with
            // asstring set gets a str variable.
            if ( (type != CSVReader.TYPE_NUMERIC &&
                  type != CSVReader.TYPE_FORCENUMERIC) ||
                 this.optAsString || type == CSVReader.TYPE_FORCESTRING)
            {
							// The length is at least 1, so a column whose recorded size is 0 still
							// gets a str1.
							int len = Math.max(1,p.getStTypeSzAt(i));
							rc = Data.addVarStr(name,len);

							// After a failed add, the name is swapped for
							// reader.makeIndexedName(i) and tried once more, but only when
							// getVarIndex(name) is nonzero. Otherwise rc stays nonzero and the
							// loop ends below.
							if (rc != 0) {
							    // It's possible that we already have a variable's name.
							    if (Data.getVarIndex(name) != 0)
							    {
								name = reader.makeIndexedName(i);
								rc = Data.addVarStr(name,len);
							    }
							}
            }
            else {
                // The size code picks the numeric storage: 1 gives byte, 2 int, 3 long, 4 float
                // and 5 double. Each case retries with the indexed name in the same way as the
                // string branch.
                switch (p.getStTypeSzAt(i)) {
                    case 1:
												rc = Data.addVarByte(name);
												if (rc != 0) {
												    if (Data.getVarIndex(name) != 0)
												    {
													name = reader.makeIndexedName(i);
													rc = Data.addVarByte(name);
												    }
												}
												break;
                    case 2:
												rc = Data.addVarInt(name);
												if (rc != 0) {
												    if (Data.getVarIndex(name) != 0)
												    {
													name = reader.makeIndexedName(i);
													rc = Data.addVarInt(name);
												    }
												}
												break;
                    case 3:
												rc = Data.addVarLong(name);
												if (rc != 0) {
												    if (Data.getVarIndex(name) != 0)
												    {
													name = reader.makeIndexedName(i);
													rc = Data.addVarLong(name);
												    }
												}
												break;
                    case 4:
												rc = Data.addVarFloat(name);
												if (rc != 0) {
												    if (Data.getVarIndex(name) != 0)
												    {
													name = reader.makeIndexedName(i);
													rc = Data.addVarFloat(name);
												    }
												}
												break;
                    case 5:
												rc = Data.addVarDouble(name);
												if (rc != 0) {
												    if (Data.getVarIndex(name) != 0)
												    {
													name = reader.makeIndexedName(i);
													rc = Data.addVarDouble(name);
												    }
												}
												break;
                    // Any size code outside 1 to 5 falls back to byte.
                    default:
							rc = Data.addVarByte(name);
							if (rc != 0) {
							    if(Data.getVarIndex(name) != 0)
							    {
								name = reader.makeIndexedName(i);
								rc = Data.addVarByte(name);
							    }
							}
							break;
                } // end switch
            }

            // The label goes on the variable whose index equals Data.getVarCount() after the add
            // above.
            if (!names[1][i].equals(name) && reader.getPreProcessInfo().useFirstRowVars) {
                int index = Data.getVarCount();
                Data.setVarLabel(index,names[1][i]);
            }

            // The first failure ends the loop, and its rc is returned.
            if (rc != 0) {
                SFIToolkit.error("Error creating variables\n");
                return rc;
            }
        }

        return rc;
    }


    /**
     * This is the second pass over the file. It stores one observation per line in the vertical
     * range, with tokens in column order. It returns 0, a nonzero pollstd code, or the first
     * positive store code.
     */
    private  int processFile() throws IOException, TooManyColumnsException {
        StringBuffer b = new StringBuffer();
        Tokenizer t = reader.getTokenizer();
        CSVParser parser = reader.getParser();
        String s = null;
        String tok = null;

        // With no columns nothing is read and no observations are added.
        if (reader.getPreProcessInfo().getColCount() <= 0) {
            return 0;
        }

        int idx = 0;
        int rc = 0;

        parser.reset();
        // While the names row is read, the range starts at vRowOverride and has no end.
        parser.setVRange(vRowOverride,-1);
        if (reader.getPreProcessInfo().useFirstRowVars) {
            reader.readLine(b);
            b.setLength(0);
        }

        // vRange must start after the varnames row.
        parser.setVRange(Math.max(vRowOverride + 1, vRange1),vRange2);

        while(reader.readLine(b)) {
            int colNum = 0;
            s = b.toString();

            // A nonzero poll code ends the pass at once and is returned.
            if ( (rc=SFIToolkit.pollstd()) != 0 ) {
            	return rc;
            }

            // One observation per line read
            idx++;

            // The observation count grows to idx before any store, so the stores at idx target an
            // existing observation.
            Data.setObsCount(idx);

            t.setString(s);

            while (t.hasMoreTokens()) {
                // The type is read before colNum++ because getTypeAt is 0-based while storeNum and
                // storeStr take the 1-based colNum. For example, the first token uses type 0 and
                // is stored in variable 1.
                int type = reader.getPreProcessInfo().getTypeAt(colNum);
                // This matches the string rule in createVariables. asstring always gives false;
                // otherwise only numeric or forced-numeric types give true.
                boolean isNumber = (optAsString ? false : type != CSVReader.TYPE_FORCESTRING
                        && (type == CSVReader.TYPE_NUMERIC || type == CSVReader.TYPE_FORCENUMERIC));
                colNum++;
                tok = t.nextToken();

                // Polls once every 5000 tokens in a line, at columns 5000, 10000 and so on.
                if ((colNum % 5000) == 0) {
                    SFIToolkit.pollnow();
                }

                if (isNumber) {
                    try {
                        double value;
                        // An empty token in a numeric column is stored as missing.
                        if (tok.isEmpty()) {
                            value = Data.getMissingValue();
                        } else {
                          value = Double.parseDouble(tok);
                        }
                        rc = Data.storeNum(colNum,idx,value);
                    }
                    catch (NumberFormatException e) {
                        // Not all numbers will be readable by parseDouble.
                        // Hex numbers, numbers like 0xE+007, also Stata missing values like .k
                        Double d = Data.getRealOfString(tok);
                        // When getRealOfString also yields null, the value is stored as missing
                        // instead of failing.
                        if (d == null) {
                        	rc = Data.storeNum(colNum,idx,Data.getMissingValue());
                        }
                        else {
                        	rc = Data.storeNum(colNum,idx,d.doubleValue());
                        }
                    }
                } else {
                    rc = Data.storeStr(colNum,idx,tok);
                } // end else

                // Only a positive store code stops the pass.
                if (rc > 0) {
                    SFIToolkit.errorDebug("an error occurred while writing data\n");
                    return rc;
                }
            } // end while loop--token

            // b is emptied before the next readLine, as it was after the names row.
            b.setLength(0);
        } // end while loop-line

        return 0;
    }

    /**
     * Matching ignores case. Anything other than preserve, lower or upper gives lower, the
     * default.
     */
    private static int prsCaseType(String type) {
        if (type.equalsIgnoreCase("preserve")) {
            return CSVReader.CASE_TYPE_PRESERVE;
        }
        else if (type.equalsIgnoreCase("lower")) {
            return CSVReader.CASE_TYPE_LOWER;
        }
        else if (type.equalsIgnoreCase("upper")) {
            return CSVReader.CASE_TYPE_UPPER;
        }
        else {
            return CSVReader.CASE_TYPE_DEFAULT;
        }
    }


    /**
     * Matching ignores case. "strict" gives 1, "loose" gives 2, and anything else, including
     * empty, gives 0.
     */
    private static int prsBindType(String type) {
        if (type.equalsIgnoreCase("strict")) {
            return 1;
        }
        else if (type.equalsIgnoreCase("loose")) {
            return 2;
        }
        else {
            return 0;
        }
    }

    /**
     * Matching ignores case. Note that "yes" maps to 2 and "no" to 1, while "default" and unknown
     * values give 0.
     */
    private static int prsStripQuoteType(String type) {
        if (type.equalsIgnoreCase("default")) {
            return 0;
        }
        else if (type.equalsIgnoreCase("yes")) {
            return 2;
        }
        else if (type.equalsIgnoreCase("no")) {
            return 1;
        }
        else {
            return 0;
        }
    }


    /**
     * auto, yes or no. Unknown values fall back to auto.
     */
    private static int prsFirstRowType(String type) {
        if (type.equalsIgnoreCase("auto")) {
            return CSVReader.FIRSTROW_TYPE_AUTO;
        }
        else if (type.equalsIgnoreCase("yes")) {
            return CSVReader.FIRSTROW_TYPE_YES;
        }
        else if (type.equalsIgnoreCase("no")) {
            return CSVReader.FIRSTROW_TYPE_NO;
        }

        return CSVReader.FIRSTROW_TYPE_AUTO;
    }

    /**
     * Any non-empty value turns the switch on, including "0".
     */
    private static boolean getSwitchOpt(String macroName) {
        return !Macro.getLocalSafe(macroName).isEmpty();
    }

    /**
     * Returns defaultValue when parseInt fails, whether the macro is empty, non-numeric or out of
     * int range. For example, "12" gives 12 and "" gives the default.
     */
    private static int getIntOpt(String macroName, int defaultValue) {
      String macro = Macro.getLocalSafe(macroName);
      int i = defaultValue;

      try {
          i = Integer.parseInt(macro);
      }
      catch(NumberFormatException e) {}

      return i;
    }

    /**
     * Prints the parsed options. A range line appears when either end is at least 0, and only the
     * tested case and bind codes print a line. firstrow and stripquotes print their raw integer
     * codes.
     */
    private void dumpOpts() {
        SFIToolkit.display("filename:     " + this.filename + "\n");

        if (this.vRange1 >= 0 || this.vRange2 >= 0) {
            SFIToolkit.display( "vrange:       " + this.vRange1 + "/" + this.vRange2 + "\n");
        }

        if (this.hRange1 >= 0 || this.hRange2 >= 0) {
            SFIToolkit.display("hrange:       " + this.hRange1 + "/" + this.hRange2 + "\n");
        }

        if (this.optCaseType == CSVReader.CASE_TYPE_PRESERVE) {
            SFIToolkit.display("case:         preserve\n");
        }
        else if (this.optCaseType == CSVReader.CASE_TYPE_LOWER) {
            SFIToolkit.display("case:         lower\n");
        }
        else if (this.optCaseType == CSVReader.CASE_TYPE_UPPER) {
            SFIToolkit.display("case:         upper\n");
        }

        SFIToolkit.display("delimiter:    " + this.optDelim + "\n");
        SFIToolkit.display("asstring:     " + this.optAsString + "\n");

        if (this.optBindType == 2) {
            SFIToolkit.display("bindtype:     loose\n");
        }
        else if (this.optBindType == 1) {
            SFIToolkit.display("bindtype:     strict\n");
        }
        else if (this.optBindType == 0) {
            SFIToolkit.display("bindtype:     none\n");
        }

        SFIToolkit.display("firstrow:     " + this.optFirstRowType + "\n");
        SFIToolkit.display("stripquotes:  " + this.optStripQuoteType + "\n");
        SFIToolkit.display("sequential:   " + this.optSequentialDelm + "\n");

        SFIToolkit.display("\n");
    }

}
