package com.fendanex.csvparser;

import com.fendanex.sfi.Data;

import java.util.StringTokenizer;

/**
 * Per-column state from the first pass, indexed from 0 and sized to Data.getMaxVars() at
 * construction.
 */
public class PreProcessInfo
{
    private int size = 0;
    private byte[] typeList;					// For determination of variable's Stata type
    private int[] sttypeSzList;					// Appropriate lengths for .dta types (strL, str#, float, etc)
    private byte[] firstRowTypes;				// Variables may take their name from the first row, but their types
    private String[] firstRowNameList;			// may differ from the other entries in the columns.
    private String[] firstRowLabelList;
    
    public int colCount = 0;					// Number of columns
    public boolean useFirstRowVars = false;		// If first row can be variables AND can be labels...
    public boolean hasFirstRowVars = false;		// Must have at least one valid name or can't use
    public String defaultDelimiter = "\t";		// Tab default
    
    public PreProcessInfo()
    { initializeTrackingLists();
      // The constructor starts hasFirstRowVars as true, unlike the field's declared default.
      hasFirstRowVars = true;
      colCount = 0;
    }
    
    private void initializeTrackingLists()
    {
        this.size = Data.getMaxVars();
        typeList = new byte[size];
        sttypeSzList = new int[size];
        firstRowTypes = new byte[size];
        firstRowNameList = new String[size];
        firstRowLabelList = new String[size];
        for (int i = 0; i < typeList.length; i++)
        {
            typeList[i] = CSVReader.TYPE_NUMERIC;
            // -1 means no size measured yet, so the first measured size always replaces it.
            sttypeSzList[i] = -1;
            firstRowTypes[i] = CSVReader.TYPE_NUMERIC; // Default to numeric
            firstRowNameList[i] = "";
            firstRowLabelList[i] = "";
        }
    }
    
    /**
     * Takes "_all" or space-separated 1-based column numbers. Tokens that don't parse or fall
     * outside the arrays are skipped; "0" becomes index -1 and is dropped by the bounds catch.
     * When both setup methods name the same column, the later call wins.
     */
    public void setupForceStringAt(String colList)
    {
        // This section validates the forcestring/forcenumber variables.
        // it is pretty liberal, if thare are any issues with the data just skip to the next.
        
        if ("_all".equals(colList))
        {
            for (int i = 0; i < typeList.length; i++)
            {
                typeList[i] = CSVReader.TYPE_FORCESTRING;
            }
            return;
        }
        StringTokenizer t = new StringTokenizer(colList, " ");
        while (t.hasMoreTokens())
        {
            final String s = t.nextToken();
            try
            {
                final int index = Integer.parseInt(s) - 1;
                setTypeAt(index, CSVReader.TYPE_FORCESTRING);
            } 
            catch (NumberFormatException e) {}
            catch (TooManyColumnsException e) {}
            catch (ArrayIndexOutOfBoundsException e) {}
        }
    }
    
    /**
     * Follows the same rules as setupForceStringAt, but sets the forced numeric type.
     */
    public void setupForceNumberAt(String colList)
    {
        // This section validates the forcestring/forcenumber variables.
        // it is pretty liberal, if thare are any issues with the data just skip to the next.
        
        if ("_all".equals(colList))
        {
            for (int i = 0; i < typeList.length; i++)
            {
                typeList[i] = CSVReader.TYPE_FORCENUMERIC;
            }
            return;
        }
        StringTokenizer t = new StringTokenizer(colList, " ");
        while (t.hasMoreTokens())
        {
            final String s = t.nextToken();
            try
            {
                final int index = Integer.parseInt(s) - 1;
                setTypeAt(index, CSVReader.TYPE_FORCENUMERIC);
            }
            catch (NumberFormatException e) {}
            catch (TooManyColumnsException e) {}
            catch (ArrayIndexOutOfBoundsException e) {}
        }
    }
    
    /**
     * An index at or past getMaxVars() throws TooManyColumnsException; a negative index throws
     * ArrayIndexOutOfBoundsException instead. The same holds for every accessor below.
     */
    public byte getTypeAt(int i) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        return typeList[i];
    }

    public void setTypeAt(int i, byte type) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        typeList[i] = type;
    }

    public int getStTypeSzAt(int i) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        return sttypeSzList[i];
    }

    public void setStTypeSzAt(int i, int type) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        sttypeSzList[i] = type;
    }

    public byte getFirstRowTypeAt(int i) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        return firstRowTypes[i];
    }

    public void setFirstRowTypeAt(int i, byte type) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        firstRowTypes[i] = type;
    }

    public String getFirstRowNameAt(int i) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        return firstRowNameList[i];
    }

    public void setFirstRowNameAt(int i, String name) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        firstRowNameList[i] = name;
    }

    public String getFirstRowLabelAt(int i) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        return firstRowLabelList[i];
    }

    public void setFirstRowLabelAt(int i, String label) throws TooManyColumnsException
    {
        if (i >= size)
            throw new TooManyColumnsException();
        firstRowLabelList[i] = label;
    }

    public int getColCount()
    {
        return colCount;
    }

    public int getArraySize()
    {
        return size;
    }
}
