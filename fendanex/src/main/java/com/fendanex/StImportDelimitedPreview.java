/*
 * Builds a preview of a delimited file inside a named data frame. fillPreview takes its options as
 * an argument array, configures a CSVReader, preprocesses at most 50 rows, and calls processData.
 * processData adds a __row__ line-number variable plus one strL per column and fills up to 50, 25
 * or 10 lines, depending on the width. Failures do not escape; they set rc to -1 and store a
 * message in the static errmsg. setErrorMsg later copies errmsg into a global macro. tester
 * allocates a frame, fills it through fillPreview, prints it tab-separated and frees it.
 */
package com.fendanex;

import com.fendanex.csvparser.CSVParser;
import com.fendanex.csvparser.CSVReader;
import com.fendanex.csvparser.Tokenizer;
import com.fendanex.csvparser.TooManyColumnsException;
import com.fendanex.sfi.Data;
import com.fendanex.sfi.DataFrame;
import com.fendanex.sfi.Macro;
import com.fendanex.sfi.SFIToolkit;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StImportDelimitedPreview {

	/**
	 * Limits both the rows preprocessed and the rows shown. processData lowers the shown count for
	 * wide files.
	 */
	private static  final int MAXROWSTOPREVIEW = 50;
	/**
	 * Set by fillPreview from args[0] and read by processData.
	 */
	static String dataframe_data;
	/**
	 * Cleared at each fillPreview call, so after a successful run setErrorMsg publishes an empty
	 * string.
	 */
	static String errmsg = "";

    /**
     * args[0] is the frame name and args[1] the file. Indexes 9 to 12 are the row and column
     * ranges, 13 and 14 the forced column lists, and 15 the charset. Those four ranges are parsed
     * before the try, so a non-integer there throws out of fillPreview.
     */
    public static int fillPreview(String[] args) {
        int rc=0;
        dataframe_data = args[0];
        String fname          = args[1];
        String delimiter      = args[2];
        boolean sequential    = Boolean.parseBoolean(args[3]);
        boolean multichar     = Boolean.parseBoolean(args[4]);
        String firstrow       = args[5];
        String variablecase   = args[6];
        String quotebind      = args[7];
        String quotestrip       = args[8];
        int r1                = Integer.parseInt(args[9]);
        int r2                = Integer.parseInt(args[10]);
        int c1                = Integer.parseInt(args[11]);
        int c2                = Integer.parseInt(args[12]);
				String forceColStringList = args[13];
				String forceColNumberList = args[14];
        String charset = args[15];

				CSVReader reader = null;

        errmsg = "";

				// An empty file name returns 0 with the frame untouched and errmsg empty.
				if (fname.isEmpty()) return rc;

				try {

					reader = new CSVReader(fname,charset);
					reader.setSkipEmptyLines(true);
					reader.setTreatSequentialDelimitersAsOne(sequential);
					reader.setMultiCharDelimiter(multichar);
					reader.setForceStringVars(forceColStringList);
					reader.setForceNumberVars(forceColNumberList);

					reader.setDelimiters(delimiter);

					int vFirstRowOverride;

					// The words here are auto/always/never, or a row number. A row number forces
					// first-row type yes.
					if (firstrow.equalsIgnoreCase("auto")) {
						reader.setFirstRowType(CSVReader.FIRSTROW_TYPE_AUTO);
						reader.setVarRow(-1); // Invalid
						vFirstRowOverride = -1;
					} else if (firstrow.equalsIgnoreCase("always")) {
						reader.setFirstRowType(CSVReader.FIRSTROW_TYPE_YES);
						reader.setVarRow(-1);
						vFirstRowOverride = -1;
					} else if (firstrow.equalsIgnoreCase("never")) {
						reader.setFirstRowType(CSVReader.FIRSTROW_TYPE_NO);
						reader.setVarRow(-1);
						vFirstRowOverride = -1;
					} else {
						// A value such as "2" makes row 2 the names row. A word other than the
						// three above fails parseInt and ends in the general catch.
						vFirstRowOverride = Integer.parseInt(firstrow);
						reader.setFirstRowType(CSVReader.FIRSTROW_TYPE_YES);
						reader.setVarRow(vFirstRowOverride);
					}

					// The bind words map to the same 0, 1 and 2 codes that StImportDelimited uses.
					if (quotebind.equalsIgnoreCase("loose")) {
						reader.setBindType(2);
					} else if (quotebind.equalsIgnoreCase("strict")) {
						reader.setBindType(1);
					} else if (quotebind.equalsIgnoreCase("none")) {
						reader.setBindType(0);
					} else {
						reader.setBindType(0);   // Default
					}

					// auto, always and never give 0, 2 and 1, the codes StImportDelimited takes
					// for default, yes and no.
					if (quotestrip.equalsIgnoreCase("auto")) {
						reader.setStripQuoteType(0);
					} else if (quotestrip.equalsIgnoreCase("always")) {
						reader.setStripQuoteType(2);
					} else if (quotestrip.equalsIgnoreCase("never")) {
						reader.setStripQuoteType(1);
					} else {
						reader.setStripQuoteType(0);
					}

					if (variablecase.equalsIgnoreCase("preserve")) {
						reader.setCaseType(CSVReader.CASE_TYPE_PRESERVE);
					} else if (variablecase.equalsIgnoreCase("upper")) {
						reader.setCaseType(CSVReader.CASE_TYPE_UPPER);
					} else if (variablecase.equalsIgnoreCase("lower")) {
						reader.setCaseType(CSVReader.CASE_TYPE_LOWER);
					} else {
						reader.setCaseType(CSVReader.CASE_TYPE_DEFAULT);
					}

					reader.setHRange(c1, c2);
					// The row range never starts before the names row. With a word option the
					// override is -1, which leaves r1 unchanged.
					reader.setVRange(Math.max(vFirstRowOverride,r1), r2);

					// Types and widths are judged from these first 50 rows only.
					reader.setMaxToPreProcess(MAXROWSTOPREVIEW);

					reader.preProcessFile();
					reader.reset();

					processData(reader,vFirstRowOverride,r1,r2);

				} catch (FileNotFoundException e) {
					SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n");
					errmsg = StImportDelimitedUI.getFileMsg(fname);
					rc = -1;
				} catch (IOException e) {
					SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n");
					errmsg = StImportDelimitedUI.getIOMsg(fname);
					rc = -1;
				} catch (TooManyColumnsException e) {
					SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n");
					errmsg = StImportDelimitedUI.getTooManyColsMsg();
					rc = -1;
				} catch (Exception e) {
					SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n");
					errmsg = StImportDelimitedUI.getErrGeneralMsg();
					rc = -1;
				} finally {
					if (reader != null) {
						reader.close();
					}
				}

				return rc;
    }

    /**
     * args[0] names the global macro. Any other argument count returns 198.
     */
    public static int setErrorMsg(String[] args) {
        if (args.length != 1) return 198;

        Macro.setGlobal(args[0],errmsg);

        return 0;
    }

    private static void processData(CSVReader reader,
                                    int  vFirstRowOverride,
                                    int  r1,
                                    int  r2) throws IOException, TooManyColumnsException {
        String names[][] = reader.getVariableNames();
				String colNames[] = names[0];
				int cols = Math.max(0,colNames.length);
        int rows = MAXROWSTOPREVIEW;

				int rowCnt = 0;

				//  Figure out how many rows to process before stopping
        if (cols > 5000) {
						rows = 25;
				}

        if (cols > 10000) {
						rows = 10;
				}

				// Add the observation number variable
				DataFrame.addVarLong(dataframe_data,"__row__");

				// Add the colNames
				int colType = CSVReader.TYPE_NUMERIC;
				for (int i = 0; i < cols; i++) {
						// The format is set only when the add succeeded. It tags each preprocessed
						// type: string "%1s", forced string "%2s", numeric "%-1s", forced numeric
						// "%-2s".
						if (DataFrame.addVarStrL(dataframe_data,colNames[i]) == 0) {
								// After a successful add, getVarCount is taken as the new
								// variable's index, which counts __row__.
								int vn = DataFrame.getVarCount(dataframe_data);
								colType = reader.getPreProcessInfo().getTypeAt(i);
								if (colType == CSVReader.TYPE_STRING)
										DataFrame.setVarFormat(dataframe_data,vn,"%1s");
								else if (colType == CSVReader.TYPE_FORCESTRING)
										DataFrame.setVarFormat(dataframe_data,vn,"%2s");
								else if (colType == CSVReader.TYPE_NUMERIC)
										DataFrame.setVarFormat(dataframe_data,vn,"%-1s");
								else if (colType == CSVReader.TYPE_FORCENUMERIC)
										DataFrame.setVarFormat(dataframe_data,vn,"%-2s");
						}
				}

				StringBuffer b = new StringBuffer();
				String s = null;
				String tok = null;
				Tokenizer t = reader.getTokenizer();
				CSVParser parser = reader.getParser();

				parser.reset();
				// The same two-step range as the import: the names row is read with the range
				// starting at the override, and data then starts one row after it. For example, an
				// override of 2 with r1 0 gives newR1 3.
				parser.setVRange(vFirstRowOverride,r2);
				if (reader.getPreProcessInfo().useFirstRowVars) {
						reader.readLine(b);
						b.setLength(0);
				}

				int newR1 = Math.max(vFirstRowOverride + 1, r1);
				parser.setVRange(newR1,r2);

				// idx and rowCnt are equal at every store, since rowCnt rises at the top of the
				// loop and idx at the bottom.
				int idx = 1;

				while(reader.readLine(b)) {
						int colNum = 0;
						rowCnt++;
						DataFrame.setObsCount(dataframe_data,rowCnt);
						s = b.toString();
						SFIToolkit.pollstd();

						// __row__ gets the parser's current line number in the file, not the
						// observation number.
						DataFrame.storeNum(dataframe_data,1,rowCnt,reader.getParser().getCurrentLineNumber());

						t.setString(s);

						while(t.hasMoreTokens()) {
								tok = t.nextToken();

								// Truncate very long strings for the preview
								if (tok.length() > 100) {
										// A long token keeps its first 99 characters plus "...",
										// so it is 102 characters long.
										tok = tok.substring(0,99);
										tok = tok + "...";
								}

								int var = colNum + 2;  //  this makes room for __row__
								DataFrame.storeStr(dataframe_data,var,idx,tok);
								colNum++;
						}
						b.setLength(0);
						idx++;
						// Stops once the row cap set above is reached.
						if (rowCnt >= rows) {
							break;
						}
				}
    }

    /**
     * Takes the same arguments as fillPreview and returns its rc. Each string value is followed by
     * a tab, and missing numbers print as ".".
     */
    public static int tester(String[] args) {
        int rc = 0;

        String dFrame = args[0];
        if ( (rc=DataFrame.allocate(args[0])) != 0) return rc;
        rc = fillPreview(args);

				String row = "";
				for (int var = 1; var <= DataFrame.getVarCount(dFrame); var++) {
						String name = DataFrame.getVarName(dFrame,var);
						row += name;
						row += "\t";
				}
				SFIToolkit.displayln(row);

				int obs = DataFrame.getObsCount(dFrame);

				for (int i = 1; i <= obs; i++) {
						row = "";
						for (int var = 1; var <= DataFrame.getVarCount(dFrame); var++) {
								if (DataFrame.isVarTypeString(dFrame,var)) {
										row += DataFrame.getStr(dFrame,var,i);
										row += "\t";
								}
								else {
										double dVal = DataFrame.getNum(dFrame,var,i);
										if (Data.isValueMissing(dVal)) {
												row += ".";
										}
										else {
												row += dVal;
										}
										row += "\t";
								}
						}
						SFIToolkit.displayln(row);
				}
				DataFrame.free(args[0]);
				return rc;
    }
} /* end of class */
