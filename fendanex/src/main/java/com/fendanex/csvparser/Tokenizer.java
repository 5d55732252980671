package com.fendanex.csvparser;

/**
 * Splits one logical line, as CSVParser.readLine returns it, into fields. A line with n delimiters
 * outside quotes has n+1 fields, and only the columns of the range come out.
 */
public class Tokenizer
{
    private String delimiters = "";
    private boolean useMultiCharDelimiter = false;
    private boolean treatSequentialAsOne = false;
    private int quoteBinding = 0;               // 0 none, 1 strict, 2 loose
    private int stripQuotes = 0;                // 0 default, 1 no, 2 yes
    private int range1 = -1;
    private int range2 = -1;
    
    private String line = "";
    private int pos = 0;                        // Start of the next field; past the end when done
    private int column = 0;                     // Fields read so far in this line
    
    public void setDelimiters(String delimiters)
    {
        this.delimiters = delimiters;
    }
    
    public String getDelimiters()
    {
        return delimiters;
    }
    
    public void setUseMultiCharDelimiter(boolean b)
    {
        useMultiCharDelimiter = b;
    }
    
    public void setTreatSequentialDelimitersAsOne(boolean treatAsOne)
    {
        treatSequentialAsOne = treatAsOne;
    }
    
    public void setQuoteBinding(int type)
    {
        quoteBinding = type;
    }
    
    public int getQuoteBinding()
    {
        return quoteBinding;
    }
    
    public boolean isQuoteBinding(int type)
    {
        return getQuoteBinding() == type;
    }
    
    public void setStripQuotes(int type)
    {
        stripQuotes = type;
    }
    
    /**
     * Columns are counted from 1 and both bounds are included; a bound below 1 leaves that side
     * open.
     */
    public void setRange(int c1, int c2)
    {
        range1 = c1;
        range2 = c2;
    }
    
    public void setString(String s)
    {
        line = s;
        pos = 0;
        column = 0;
        while (column < range1 - 1 && pos <= line.length())
            readField();
    }
    
    public boolean hasMoreTokens()
    {
        return pos <= line.length() && (range2 < 1 || column < range2);
    }
    
    public String nextToken()
    {
        final String tok = readField();
        if (stripQuotes == 2)
            return tok.replace("\"", "");
        if (stripQuotes == 0 && tok.length() >= 2 && tok.startsWith("\"") && tok.endsWith("\""))
            return tok.substring(1, tok.length() - 1).replace("\"\"", "\"");
        return tok;
    }
    
    /**
     * Returns the field at pos as read and moves pos past the delimiter (or the run of delimiters)
     * that ends it.
     */
    private String readField()
    {
        boolean inquote = false;
        final int start = pos;
        column++;
        for (int i = start; i < line.length(); i++)
        {
            if (line.charAt(i) == '"' && !isQuoteBinding(0))
                inquote = !inquote;
            int len;
            if (!inquote && (len = delimiterAt(i)) > 0)
            {
                pos = i + len;
                while (treatSequentialAsOne && (len = delimiterAt(pos)) > 0)
                    pos += len;
                return line.substring(start, i);
            }
        }
        pos = line.length() + 1;
        return line.substring(start);
    }
    
    /**
     * The length of the delimiter that starts at i, or 0 when none does.
     */
    private int delimiterAt(int i)
    {
        if (delimiters.isEmpty() || i >= line.length())
            return 0;
        if (useMultiCharDelimiter)
            return line.startsWith(delimiters, i) ? delimiters.length() : 0;
        return delimiters.indexOf(line.charAt(i)) >= 0 ? 1 : 0;
    }
}
