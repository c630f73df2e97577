package com.ixtero.forms.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <code>CombinedMessageException</code> provides an exception class which allows
 * additional error messages to be appended to an existing Exception. Each
 * errorMessage is separated by a line terminator.
 *
 */
public class CombinedMessageException extends Exception
{
    public static int counter;

    /**
     * Holds the notes as Strings in the order they were added. getMessage casts each element to
     * String.
     */
    private final List notes;

    /**
     *  Constructs a new exception.
     *  @param msg the text to display
     */
    public CombinedMessageException( String msg )
    {
        super( msg );
        notes = new ArrayList();
    }


    /**
     * This constructs a new exception.
     *
     * @param msg the text of message send to this Exception.
     * @param cause the original Throwable which caused the exception.
     *
     */
    public CombinedMessageException( String msg, Throwable cause )
    {
        super( msg, cause );
        notes = new ArrayList();
    }

    /**
     *  Provides a combined error message using the new line character
     *  to separate each multiple exception notes.
     */
    public String getMessage()
    {
        StringBuffer t = new StringBuffer();
        // Output order is this message, then the cause's message, then each note, each on its own
        // line. A null message prints as "null".
        t.append( super.getMessage() );

        // A cause whose message is null adds no line.
        if( getCause() != null && getCause().getMessage() != null )
        {
            t.append( System.getProperty( "line.separator" ) + getCause().getMessage() );
        }
        Iterator messages = notes.iterator();

        while( messages.hasNext() )
        {
            String error = (String) messages.next();
            t.append( System.getProperty( "line.separator" ) + error );
        }
        return t.toString();
    }

    /**
     * Constructs a new exception note to append to an existing exception.
     *
     * @param note the exception note to add
     */
    public void addNote( String note )
    {
        // Nothing is checked, so duplicates repeat and a null note prints as "null".
        notes.add( note );
    }

}
