/*
 * Checked exception raised when a column index reaches the Data.getMaxVars() limit, carrying a
 * default or given message.
 */
package com.fendanex.csvparser;

public class TooManyColumnsException extends Exception
{
    private static final String defaultMsg = "There are more columns than allowed by this Stata. See help maxvar for more information";
    
    public TooManyColumnsException()
    {
        super(defaultMsg);
    }
    
    public TooManyColumnsException(String msg)
    {
        super(msg);
    }
}
