package com.ixtero.forms.api.configuration;

import java.io.File;
import java.io.IOException;

import nz.co.orion.hms2.FileUtils;

/**
 * This is thrown in the case when was no configuration file found.
 * It contains extra information specifically about the absence of a file.
 *
 */
public class ConfigurationNotFoundException extends ConfigurationException
{

    /**
     * Kept separately from the inherited configuration file, and printed on its own line. Null
     * means no location line is added.
     */
    private final File expectedLocation;

    /**
     * Constructor for a ConfigurationNotFoundException.
     *
     * @param msg the message of the exception
     */
    public ConfigurationNotFoundException( String msg )
    {
        super( msg );
        this.expectedLocation = null;
    }


    /**
     * Constructor for a ConfigurationNotFoundException
     *
     * @param msg The message the developer is concerned with.
     * @param t The original exception chain.
     */
    public ConfigurationNotFoundException( String msg, Throwable t )
    {
        super( msg, t );
        this.expectedLocation = null;
    }


    /**
     * Constructor that specifies a expected location where the configuration file was located.
     *
     * @param msg The message the developer is concerned with.
     * @param t The original exception chain.
     * @param expectedLocation The expected location of the configuration file.
     */
    public ConfigurationNotFoundException( String msg, Throwable t, File expectedLocation )
    {
        super( msg, t );
        this.expectedLocation = expectedLocation;
    }


    /**
     * Construct a ConfigurationNotFoundException object which explains
     * where the file was expected to be found.
     *
     * @param msg the error message that caused the exception.
     * @param expectedLocation the location where the file was expected to be found.
     */
    public ConfigurationNotFoundException( String msg, File expectedLocation )
    {
        super( msg );
        this.expectedLocation = expectedLocation;
    }


    /**
     * Construct a ConfigurationNotFoundException object which explains
     * where the file was expected to be found.
     *
     * @param msg the error message that caused the exception.
     * @param resourceLocation the resource name where the file was expected to be found.
     */
    public ConfigurationNotFoundException( String msg, String resourceLocation )
    {
        super( msg );
        // Uses the same filesystem-then-classpath lookup as ConfigurationException, run during
        // construction.
        this.expectedLocation = mapFilenameToFile( resourceLocation );
    }

    /**
     * Construct a ConfigurationNotFoundException object which explains
     * where the file was expected to be found.
     *
     * @param msg the error message that caused the exception.
     * @param t The original exception cause of this exception.
     * @param resourceLocation the resource name where the file was expected to be found.
     */
    public ConfigurationNotFoundException( String msg, Throwable t, String resourceLocation )
    {
        super( msg, t );
        this.expectedLocation = mapFilenameToFile( resourceLocation );
    }


    /**
     * Appends the name where the file was expected to be located.
     *
     * @return the message
     */
    public String getMessage()
    {
        // super.getMessage already holds the message, the cause, notes and any configuration file
        // line. The expected location line comes last.
        StringBuffer out = new StringBuffer( super.getMessage() );

        if( expectedLocation != null )
        {
            out.append( System.getProperty( "line.separator" ) );

            // An absolute location is printed as is. A relative one is shown together with the
            // canonical path FileUtils gives for ".", so the reader can see what it was relative
            // to.
            if( expectedLocation.isAbsolute() )
            {
                out.append( "The configuration file was expected to be found at " + expectedLocation.getAbsolutePath() + "." );
            }
            else
            {
                try
                {
                    out.append( "The configuration file was expected to be found at '" + expectedLocation + "', relative to either the classpath, or the system path of '" + FileUtils.getFixedPath( "." ).getCanonicalPath() + "'." );
                }
                catch( IOException e )
                {
                    // If canonicalisation fails, the stack trace is printed and the message ends
                    // with the line separator already appended above, with no location text.
                    e.printStackTrace();
                }
            }
        }
        return out.toString();
    }
}
