/*
 * Pairs a file opened in a given charset with a CSVParser and scans the file once to work out the
 * column count, names, labels and a type and size per column, all kept in a PreProcessInfo.
 * Settings must be in place before preProcessFile, since it reads them as it goes. That method
 * takes the first row as a candidate header, may guess the delimiter from it, then types the
 * records after it. getVariableNames reads the result afterwards, and reset reopens the file so
 * readLine can return records from the start with the same parser settings.
 */
package com.fendanex.csvparser;

import com.fendanex.sfi.Data;
import com.fendanex.sfi.SFIToolkit;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

public class CSVReader
{
    /**
     * Case applied to variable names in getVariableNames; PRESERVE leaves them unchanged.
     */
    public static final int CASE_TYPE_PRESERVE = 1;
    public static final int CASE_TYPE_LOWER = 2;
    public static final int CASE_TYPE_UPPER = 3;
    public static final int CASE_TYPE_DEFAULT = CASE_TYPE_LOWER;
    
    /**
     * Whether the first row supplies variable names: YES and NO decide outright, while AUTO
     * decides from the types found by preProcessFile.
     */
    public static final int FIRSTROW_TYPE_AUTO = 1;
    public static final int FIRSTROW_TYPE_YES = 2;
    public static final int FIRSTROW_TYPE_NO = 3;
    public static final int FIRSTROW_TYPE_DEFAULT = FIRSTROW_TYPE_AUTO;
    
    /**
     * Column types stored in PreProcessInfo: NUMERIC can turn into STRING during the scan, while
     * the two FORCE types are set by the caller and kept.
     */
    public static final byte TYPE_STRING = 1;
    public static final byte TYPE_NUMERIC = 2;
    public static final byte TYPE_FORCESTRING = 3;
    public static final byte TYPE_FORCENUMERIC = 4;
    
    private int caseType = CASE_TYPE_DEFAULT;
    private int firstRowType = FIRSTROW_TYPE_AUTO;
    /**
     * Vertical range in records, where -1 means unbounded; it is passed to the parser only after
     * the first row has been read.
     */
    private int vRange1 = -1;
    private int vRange2 = -1;
    /**
     * Record to use as the header row when above 0; it replaces vRange1.
     */
    private int varRowOverride = -1;
    
    /**
     * Checked before rowcnt is increased, so with max = 2 three records are processed and the
     * fourth ends the loop.
     */
    private int maxToPreProcess = Integer.MAX_VALUE;
    
    private CSVParser parser;
    private PreProcessInfo preInfo;
    
    private String fileName;
    private String charset;
    
    private BufferedReader bin = null;
    
    public CSVReader(String filename,
                     String charset) throws UnsupportedEncodingException, FileNotFoundException
    {
        parser = new CSVParser();
        preInfo = new PreProcessInfo();
        fileName = filename;
        this.charset = charset;
        reset();
    }
    
    /**
     * Opens the file anew while the parser's counters are left as they are; if the charset is
     * unknown, the file stream is closed before the exception is passed on.
     */
    public void reset() throws UnsupportedEncodingException, FileNotFoundException
    {
        close();
        FileInputStream fin = new FileInputStream(fileName);
        Reader in;
        try {
            in = new InputStreamReader(fin, this.charset);
        } catch (UnsupportedEncodingException e) {
            try {
                fin.close();
            } catch (IOException e2) {}
            throw e;
        }
        bin = new BufferedReader(in);
    }
    
    /**
     * Errors on close are ignored, and bin keeps pointing at the closed reader until reset
     * replaces it.
     */
    public void close()
    {
        if (bin != null)
        {
            try {
                bin.close();
            } catch (IOException e) {}
        }
    }
    
    public CSVParser getParser()
    {
        return parser;
    }

    public void setSkipEmptyLines(boolean skip)
    {
        parser.setSkipEmptyLines(skip);
    }

    public void setDelimiters(String delimiters)
    {
        parser.setDelimiters(delimiters);
    }
    
    public void setTreatSequentialDelimitersAsOne(boolean treatAsOne)
    {
        parser.setTreatSequentialDelimitersAsOne(treatAsOne);
    }
    
    public void setMultiCharDelimiter(boolean b)
    {
      parser.getTokenizer().setUseMultiCharDelimiter(b);
    }

    public void setBindType(int type)
    {
        parser.getTokenizer().setQuoteBinding(type);
    }
    
    public void setStripQuoteType(int type)
    {
        parser.getTokenizer().setStripQuotes(type);
    }
    
    public void setHRange(int c1, int c2)
    {
        parser.getTokenizer().setRange(c1, c2);
    }

    public void setVarRow(int row)
    {
        varRowOverride = row;
    }
    
    public void setVRange(int r1, int r2)
    {
        vRange1 = r1;
        vRange2 = r2;
    }
    
    public void setMaxToPreProcess(int max)
    {
        maxToPreProcess = max;
    }
    
    public void setForceStringVars(String colList)
    {
        preInfo.setupForceStringAt(colList);
    }
    
    public void setForceNumberVars(String colList)
    {
        preInfo.setupForceNumberAt(colList);
    }
    
    public void setCaseType(int caseType)
    {
        this.caseType = caseType;
    }
    
    public void setFirstRowType(int type)
    {
        firstRowType = type;
    }
    
    public Tokenizer getTokenizer()
    {
        return parser.getTokenizer();
    }
    
    public PreProcessInfo getPreProcessInfo()
    {
        return preInfo;
    }
    
    /**
     * The caller clears b between calls, since the parser appends to it.
     */
    public boolean readLine(StringBuffer b) throws IOException
    {
        return parser.readLine(bin, b);
    }
    
    /**
     * Row 0 holds names and row 1 the raw first-row tokens used as labels, one entry per column
     * found by preProcessFile. A column wider than the first row has an empty stored name, so with
     * first row "a,b" and three columns the third becomes v3.
     */
    public String[][] getVariableNames() throws TooManyColumnsException
    {
        final String[][] names = new String[2][preInfo.colCount];
        
        for (int i = 0; i < preInfo.colCount; i++)
        {
            String name;
            if (preInfo.useFirstRowVars)
            {
                name = preInfo.getFirstRowNameAt(i);
                if (name.isEmpty())
                    name = makeIndexedName(i);
            }
            else
            {
                name = makeIndexedName(i);
            }
            if (caseType == CASE_TYPE_UPPER)
                name = name.toUpperCase();
            else if (caseType == CASE_TYPE_LOWER)
                name = name.toLowerCase();
            names[0][i] = name;
            // Labels are filled even when first-row names are not used.
            names[1][i] = preInfo.getFirstRowLabelAt(i);
        }
        
        return names;
    }
    
    /**
     * Returns 0 when done, or the nonzero value from SFIToolkit.pollstd() if that stops the scan
     * early.
     */
    public int preProcessFile() throws IOException, TooManyColumnsException
    {
        int rowcnt = 0;
        int rc;
        boolean typesAllowVariableRow = false;
        StringBuffer b = new StringBuffer();
        Tokenizer t = parser.getTokenizer();

        preInfo.hasFirstRowVars = true;
        preInfo.colCount = 0;
        
        // An explicit variable row overrides the start of the vertical range.
        
        if (varRowOverride > 0)
        {
            // Setting the parser range now makes the first read skip straight to this row.
            vRange1 = varRowOverride;
            parser.setVRange(vRange1, vRange2);
        }
        
        while (parser.readLine(bin, b))
        {
            int index;
            int colNum = 0;
            final String s = b.toString();
            if ((rc = SFIToolkit.pollstd()) != 0)
                return rc;
            if (rowcnt > maxToPreProcess)
                break;
            rowcnt++;
            if (rowcnt == 1)
            {
                // An empty delimiter set asks for detection from the first row; if that row has no
                // comma or tab, the tab default in PreProcessInfo is kept.
                if (parser.getDelimiters().isEmpty())
                {
                    findBestDelimiter(s, t, preInfo);
                    parser.setDelimiters(preInfo.defaultDelimiter);
                }
                getRow1VarInfo(s, t, preInfo);
                // Without a variable-row override the parser had no range yet, so row 1 always
                // comes from the top of the file; with vRange1 = 5, for example, the next read
                // skips records 2 to 4 and returns record 5.
                parser.setVRange(vRange1, vRange2);
                // A row with at least one valid name is held back from typing; otherwise it is
                // typed like data.
                if (preInfo.hasFirstRowVars)
                {
                    b.setLength(0);
                    continue;
                }
            }
            t.setString(s);
            while (t.hasMoreTokens())
            {
                index = colNum++;
                // colNum is 1-based here, so the limit is crossed at the column after
                // Data.getMaxVars().
                if (colNum > Data.getMaxVars())
                    throw new TooManyColumnsException();
                if (colNum % 5000 == 0)
                    SFIToolkit.pollnow();
                final String tok = t.nextToken();
                try
                {
                    // Forced-numeric columns are not examined, so their size stays at its starting
                    // value of -1.
                    if (preInfo.getTypeAt(index) == TYPE_FORCENUMERIC)
                        continue;
                    final byte type = preInfo.getTypeAt(index);
                    // Numeric columns keep the largest value Data.getBestType gives, and empty
                    // cells leave it unchanged.
                    if (type == TYPE_NUMERIC)
                    {
                        if(!tok.isEmpty())
                        {
                            final double val = Double.parseDouble(tok); 
                            final int sz = Data.getBestType(val);
                            if (sz > preInfo.getStTypeSzAt(index))
                                preInfo.setStTypeSzAt(index, sz);
                        }
                    }

                    else
                    { // type == TYPE_STRING || type == TYPE_FORCESTRING
                        // String and forced-string columns keep the longest token length.
                        final int sz = tok.length();
                        if (sz > preInfo.getStTypeSzAt(index))
                            preInfo.setStTypeSzAt(index, sz);
                    }
                }
                catch (final NumberFormatException e)
                {
                    // A token that Double rejects still counts as numeric when
                    // Data.getRealOfString accepts it, with no size update. Otherwise the column
                    // becomes STRING for good, since later tokens then take the string branch.
                    if (Data.getRealOfString(tok) == null)
                    {
                        preInfo.setTypeAt(index, TYPE_STRING);
                        final int len = tok.length();
                        if (len > preInfo.getStTypeSzAt(index))
                            preInfo.setStTypeSzAt(index, len);
                    }
                }
            }
            b.setLength(0);
            if (preInfo.colCount < colNum)
            {
                preInfo.colCount = colNum;
            }
        }
        // A header is plausible when some column has a non-numeric first-row token above data that
        // is not plain STRING, for example "price" above 1.5 and 2.
        for (int i = 0; i < preInfo.colCount; i++)
        {
            if (preInfo.getFirstRowTypeAt(i) == TYPE_STRING && preInfo.getTypeAt(i) != TYPE_STRING)
            {
                typesAllowVariableRow = true;
                break;
            }
        }
        if (firstRowType == FIRSTROW_TYPE_NO)
        {
            preInfo.useFirstRowVars = false;
        }
        else if (firstRowType == FIRSTROW_TYPE_YES)
        {
            preInfo.useFirstRowVars = true;
        }
        else
        {
            // AUTO needs both that and at least one valid name in the first row.
            if (typesAllowVariableRow && preInfo.hasFirstRowVars) {
                preInfo.useFirstRowVars = true;
            }
            else {
                preInfo.useFirstRowVars = false;
            }
        }
        // When the first row counts as data (no header, and the range starts at row 1 or is
        // unset), a non-numeric first-row token makes its column STRING, because that row may have
        // been left out of typing above. Forced types are left alone.
        if (!preInfo.useFirstRowVars && vRange1 <= 1)
        {
            for (int i = 0; i < preInfo.getColCount(); i++)
            {
                final byte type = preInfo.getTypeAt(i);
                if (preInfo.getFirstRowTypeAt(i) == TYPE_STRING &&
                    type != TYPE_FORCENUMERIC &&
                    type != TYPE_FORCESTRING)
                {
                    preInfo.setTypeAt(i, TYPE_STRING);
                }
            }
        }
        return 0;
    }
    
    public String makeIndexedName(int index)
    {
        // Turns a 0-based index into a 1-based name: 0 gives v1.
        return "v" + (index + 1);
    }
    
    /**
     * Stores a name, a label and a non-numeric flag for each first-row token and widens colCount
     * to the token count. hasFirstRowVars ends true only if some token yields a valid variable
     * name; the other tokens get v# names.
     */
    private void getRow1VarInfo(String s, 
                                Tokenizer t,
                                PreProcessInfo info)
                                    throws IOException, 
                                           TooManyColumnsException
    {
        int index = 0;

        t.setString(s);
        info.hasFirstRowVars = false;
        String tok;
        while (t.hasMoreTokens())
        {
            tok = t.nextToken();
            final String name = Data.makeVarName(tok, true);
            if (name != null && SFIToolkit.isValidVariableName(name))
            {
                info.setFirstRowNameAt(index, name);
                info.hasFirstRowVars = true;
            }
            else
            {
                info.setFirstRowNameAt(index, makeIndexedName(index));
            }
            try 
            {
                // Empty tokens keep the numeric default.
                if (!tok.isEmpty())
                    Double.parseDouble(tok);
            }
            catch (NumberFormatException e) 
            {
                info.setFirstRowTypeAt(index, TYPE_STRING);
            }
            info.setFirstRowLabelAt(index, tok);
            index++;
        }
        
        if (index > info.colCount)
            info.colCount = index;
    }
    
    /**
     * Counts tabs and commas outside quotes, and quotes are tracked only when getQuoteBinding() is
     * not 0. Any tab wins over commas, so "a,b,c\td" picks tab; with neither, defaultDelimiter is
     * untouched.
     */
    private void findBestDelimiter(String s, 
                                   Tokenizer t,
                                   PreProcessInfo info) throws IOException
    {
        
        final StringReader r = new StringReader(s);
        boolean inquote = false;
        
        if (!r.ready())
            return;
        
        int iChar;
        int comma = 0;
        int tab = 0;
        while ((iChar = r.read()) >= 0)
        {
            if (iChar == '"' && t.getQuoteBinding() != 0)
            {
                inquote = !inquote;
            }
            if (!inquote)
            {
                if (iChar == '\t') tab++;
                if (iChar == ',') comma++;
            }
        }
        if (tab + comma > 0)
        {
            if (tab > 0)
                info.defaultDelimiter = "\t";
            else if (comma > 0)
                info.defaultDelimiter = ",";
        }
    }
    
    @SuppressWarnings("unused") // Debugging aid
    private void echoTypeList(PreProcessInfo info) throws TooManyColumnsException
    {
        for (int i = 0; i < info.colCount; i++)
        {
            SFIToolkit.display(info.getTypeAt(i) + "\n");
        }
    }
}
