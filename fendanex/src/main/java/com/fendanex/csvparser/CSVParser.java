/*
 * Reads logical CSV records from a BufferedReader into a StringBuffer. It keeps a count of records
 * read, which drives the optional vertical range, and a count of stripped null bytes. readLine
 * adds the range and empty-line skipping on top of readLine_u, which does the character-level work
 * of joining quoted line breaks and handling null bytes. Delimiter and horizontal-range settings
 * are only passed through to the shared Tokenizer, which callers fetch to split each record.
 */
package com.fendanex.csvparser;

import java.io.BufferedReader;
import java.io.IOException;

public class CSVParser 
{
    private static final String DEFAULT_DELIMITER = ",";
    /**
     * When true, readLine keeps reading past records that come back empty, so a blank line is
     * never returned.
     */
    private boolean skipEmptyLines = false;
    /**
     * Vertical range bounds compared against csvLines, where -1 turns a bound off; reading stops
     * once csvLines reaches csvVRange2, and records before csvVRange1 are read and dropped.
     */
    private int csvVRange1 = -1;
    private int csvVRange2 = -1;
    /**
     * Number of records consumed so far, including ones dropped by the range or as empty lines; it
     * goes up once for each readLine_u call that returns true.
     */
    private int csvLines;
    
    private int nullCount;
    /**
     * 1-based record number where the first stripped null byte appeared, or 0 if none has been
     * stripped yet.
     */
    private int nullFirstLine;
    /**
     * Replacement for null bytes: empty means strip and count them, a line-break string turns them
     * into a record end, and anything else is inserted in their place.
     */
    private String nullString = "";
    
    Tokenizer t = new Tokenizer();
    
    /**
     * Constructs a parser object with defaults:
     *      - comma as the default delimiter.
     *      - empty lines are not skipped.
     */
    
    public CSVParser()
    {
        reset();
        t.setDelimiters(DEFAULT_DELIMITER);
    }

    /**
     * Clears only the counters; ranges, delimiters and the null replacement stay as set.
     */
    public void reset()
    {
        csvLines = 0;
        nullCount = 0;
        nullFirstLine = 0;
    }
    
    public void setSkipEmptyLines(boolean skip)
    {
        this.skipEmptyLines = skip;
    }
    
    public void setDelimiters(String delimiters)
    {
        t.setDelimiters(delimiters);
    }
    
    public String getDelimiters()
    {
        return t.getDelimiters();
    }
    
    public void setTreatSequentialDelimitersAsOne(boolean treatAsOne)
    {
        t.setTreatSequentialDelimitersAsOne(treatAsOne);
    }
    
    public void setVRange(int VRange1, int VRange2)
    {
        csvVRange1 = VRange1;
        csvVRange2 = VRange2;
    }
    
    public void setHRange(int HRange1, int HRange2)
    {
        t.setRange(HRange1, HRange2);
    }
    
    public Tokenizer getTokenizer()
    {
        return t;
    }
    
    public int getCurrentLineNumber()
    {
        return csvLines;
    }
    
    public int getNullCount()
    {
        return nullCount;
    }
    
    public int getNullFirstLine()
    {
        return nullFirstLine;
    }
    
    public void setNullReplacementString(String s)
    {
        nullString = s;
    }
    
    /**
     * Returns false when the range end is reached or the stream has no more input. For example,
     * with VRange1 = 3 and nothing read yet, the loop reads records 1, 2 and 3, clearing b before
     * each, and leaves record 3 in b.
     */
    public boolean readLine(BufferedReader bin, 
                            StringBuffer b) throws IOException
    {
        boolean result = true;
        
        if (csvVRange2 >=0 && (csvLines >= csvVRange2))
            result = false;
        else if (csvVRange1 >= 0 && (csvLines < csvVRange1))
        {
            while (csvLines < csvVRange1 && result)
            {
                // Clearing on each pass keeps only the last record read, because readLine_u
                // appends and never clears b itself.
                b.setLength(0);
                result = readLine_u(bin, b);
                while (skipEmptyLines && (b.length() == 0) && result)
                    result = readLine_u(bin, b);
            }
        }
        else
        {
            // The caller must clear b first, since readLine_u appends to it.
            result = readLine_u(bin, b);
            while (skipEmptyLines && (b.length() == 0) && result)
                result = readLine_u(bin, b);
        }
        
        return result;
    }
    
    /**
     * Read a single line of 'text', handling null bytes and
     * line feeds/returns inside quotes.
     */
    
    private boolean readLine_u(BufferedReader bin, 
                               StringBuffer b) throws IOException
    {
        boolean inquote = false;
        // A false ready() is taken as end of input, so this returns false without counting a
        // record.
        if (!bin.ready())
            return false;
        int c;
        while ((c = bin.read()) >= 0)
        {
            // Marking after each character lets the CR branch give back one look-ahead character
            // with reset().
            bin.mark(1);
            if (c == '\0')                      // Null byte
            {   if (nullString.isEmpty())       // Strip it
                {
                    nullCount++;
                    if (nullFirstLine == 0)
                        nullFirstLine = csvLines + 1;
                    continue;
                }                               // Or replace it
                else if (nullString.equals("\n") || nullString.equals("\r") || nullString.equals("\r\n"))
                    c = '\n';
                else
                {
                    // Other replacement text goes into the record as is, and the null byte itself
                    // is dropped.
                    b.append(nullString);
                    continue;
                }
            }
            // CR, LF and CR LF each end a record; a CR not followed by LF gives back the next
            // character through reset().
            if (c == 0xd || c == 0xa)
            {
                if (c == 0xd)
                {
                    final int c2 = bin.read();
                    if (c2 != 0xa)
                        bin.reset();
                }
                // Inside quotes the break stays in the record only when isQuoteBinding(1) holds;
                // then the break character (the CR of a CR LF pair) is appended and reading goes
                // on.
                if (!inquote || !t.isQuoteBinding(1))
                    break;
            }
            // When isQuoteBinding(0) is true the in-quote state never flips, so every line break
            // ends the record.
            if (c == '"' && !t.isQuoteBinding(0))
            {
                inquote = !inquote;
            }
            b.append((char)c);
        }
        // Input that ends without a line break still counts as one record and returns true; the
        // next call then returns false.
        csvLines++;
        return true;
    }
}
