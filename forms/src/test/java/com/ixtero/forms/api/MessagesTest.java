/*
 * Pins the text of the exception messages: how CombinedMessageException joins its own message, its
 * cause's message and added notes, and how the configuration exceptions add a line about the file
 * involved.
 */
package com.ixtero.forms.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ConfigurationNotFoundException;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class MessagesTest
{
    /**
     * The messages join their parts with the platform line separator, so expected strings are
     * built with it to pass on every system.
     */
    private static final String NL = System.getProperty( "line.separator" );

    @Test
    public void combinedMessageHoldsCauseAndNotesInOrder()
    {
        CombinedMessageException e = new CombinedMessageException( "outer", new IOException( "inner" ) );
        e.addNote( "first" );
        e.addNote( "second" );
        // Own message first, then the cause's message, then the notes in the order they were
        // added, each on its own line.
        assertEquals( "outer" + NL + "inner" + NL + "first" + NL + "second", e.getMessage() );
        // A cause with no message of its own adds nothing, leaving the message as just "alone".
        assertEquals( "alone", new FormsException( "alone", new IOException() ).getMessage() );
    }

    @Test
    public void configurationMessagesNameTheFile()
    {
        File file = new File( "/conf/forms.xml" );
        ConfigurationException e = new ConfigurationException( "Bad value", file );
        e.setFile( new File( "/other.xml" ) );
        // Calling setFile after construction leaves the message unchanged; it still names the file
        // passed to the constructor, as an absolute path.
        assertEquals( "Bad value" + NL + "The configuration file being loaded was " + file.getAbsolutePath() + ".", e.getMessage() );

        String relative = new ConfigurationNotFoundException( "Missing", "no/such/file.xml" ).getMessage();
        // For a relative path the message only starts with the expected location; the check stops
        // at 'no, before the path's first separator.
        assertTrue( relative, relative.startsWith( "Missing" + NL + "The configuration file was expected to be found at 'no" ) );
        assertTrue( relative, relative.contains( "relative to either the classpath, or the system path of" ) );
    }
}
