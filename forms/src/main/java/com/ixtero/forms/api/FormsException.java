package com.ixtero.forms.api;

/**
 * <code>FormsException</code> provides the generic exception for this package
 *
 */
public class FormsException extends CombinedMessageException
{
    /**
     *  Constructs a new exception.
     *  @param msg the text to display
     */
    public FormsException( String msg )
    {
        // Adds no state; message combining, cause and notes all come from
        // CombinedMessageException.
        super( msg );
    }


    /**
     * Constructs a new exception
     *
     * @param msg the text of message send to this Exception.
     * @param cause the Throwable which caused the exception.
     *
     */
    public FormsException( String msg, Throwable cause )
    {
        super( msg, cause );
    }
}
