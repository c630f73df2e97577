package com.ixtero.forms;

import com.ixtero.forms.api.CombinedMessageException;

/**
 *  This is thrown if the Provider has not been specified
 *  or not found.
 *
 */
public class ProviderNotFoundException extends CombinedMessageException
{
    /**
     * No cause exception is constructed.
     * @param s Exception message.
     */
    public ProviderNotFoundException( String s )
    {
        super( s );
    }

    /**
     * Constructs the Exception.
     * @param s Exception message.
     * @param cause the cause of the exception.
     */
    public ProviderNotFoundException( String s, Throwable cause )
    {
        // CombinedMessageException.getMessage appends the cause's message, so the message names
        // the provider and also shows the underlying loading error.
        super( s, cause );
    }

}
