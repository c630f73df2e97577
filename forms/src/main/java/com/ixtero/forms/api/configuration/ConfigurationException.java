package com.ixtero.forms.api.configuration;

import com.ixtero.forms.api.CombinedMessageException;

import java.io.File;
import java.net.URL;

import nz.co.orion.hms2.FileUtils;

/**
 * Marker class for exceptions during configuration loading.
 * It contains a method helps to find the file being loaded, which
 * is useful as exceptions  during configuration load-up are
 * semi-user-servicable.
 *
 */
public class ConfigurationException extends CombinedMessageException
{
    /**
     * Not final. It is set by a constructor or once by setFile, which never replaces an existing
     * value. Null means getMessage adds no file line.
     */
    private File configurationFile;

    /**
     * Creates an exception with an explaination message.
     *
     * @param msg the cause of the exception
     */
    public ConfigurationException( String msg )
    {
        super( msg );
    }


    /**
     * Creates an exception with an original cause and an explaination
     * message.
     *
     * @param msg the cause of the exception.
     * @param t the an original throwable that caused the excpetion.
     *
     */
    public ConfigurationException( String msg, Throwable t )
    {
        super( msg, t );
    }


    /**
     * Creates an exception with an explaination message and the location
     * of the file this message relates to.
     *
     * @param msg the cause of the exception.
     * @param file the configuration file that is causing problems.
     *
     */
    public ConfigurationException( String msg, File file )
    {
        super( msg );
        this.configurationFile = file;
    }


    /**
     * Creates an exception with an original cause and an explaination
     * message.
     *
     * @param msg the cause of the exception.
     * @param file the configuration file that is causing problems.
     * @param t the an original throwable that caused the excpetion.
     *
     */
    public ConfigurationException( String msg, Throwable t, File file )
    {
        super( msg, t );
        this.configurationFile = file;
    }


    /**
     * Constructs a configuration exception which appends a resource
     * filename to a normal exception message.
     *
     * @param msg The exception message and an ancilillary information required.
     * @param resource The name of the resource that has possibly caused the
     *        exception.
     */
    public ConfigurationException( String msg, String resource )
    {
        super( msg );
        // The resource name is resolved to a File during construction, so the filesystem and
        // classpath are checked when the exception is created.
        this.configurationFile = mapFilenameToFile( resource );
    }


    /**
     * Constructs a configuration exception which appends a resource
     * filename to a normal exception message.
     *
     * @param msg The exception message and an ancilillary information required.
     * @param t the original throwable that caused the exception.
     * @param resource The name of the resource that has possibly caused the
     *        exception.
     */
    public ConfigurationException( String msg, Throwable t, String resource )
    {
        super( msg, t );
        this.configurationFile = mapFilenameToFile( resource );
    }

    /**
     * Appends the file name to the message.
     */
    public String getMessage()
    {
        StringBuffer t = new StringBuffer( super.getMessage() );

        if( configurationFile != null )
        {
            // Example: "Bad value" with file /conf/forms.xml gives "Bad value", a line break, then
            // "The configuration file being loaded was /conf/forms.xml.". super.getMessage already
            // includes the cause's message and any notes.
            t.append( System.getProperty( "line.separator" ) + "The configuration file being loaded was " + configurationFile.getAbsolutePath() + "." );
        }

        return t.toString();
    }


    /**
     * Records the configuration file which holds the configuration - if we haven't
     * already recorded one.
     *
     * @param resource The name of resource or resource path which contains the offending file.
     */
    public void setFile( String resource )
    {
        // The first recorded file wins, and later calls are ignored. The File overload below
        // follows the same rule.
        if( configurationFile == null )
        {
            configurationFile = mapFilenameToFile( resource );
        }
    }


    /**
     * Records the configuration file which holds the configuration - if we
     * haven't already recorded one.
     *
     * @param file The offending configuration file.
     */
    public void setFile( File file )
    {
        if( this.configurationFile == null )
        {
            this.configurationFile = file;
        }
    }


    /**
     * Resolution order: the fixed path if it is an existing regular file, otherwise the file part
     * of a matching classpath resource. Failing both, the unresolved fixed path is returned so the
     * message still names it.
     */
    protected File mapFilenameToFile( String resource )
    {
        File file = FileUtils.getFixedPath( resource );

        if( file.exists() && file.isFile() )
        {
            return file;
        }
        else
        {
            // check resource lookup
            URL url = getClass().getClassLoader().getResource( resource );

            // A resource URL with an empty file part cannot be turned into a path, so it falls
            // through to the unresolved path.
            if( url != null && url.getFile().length() > 0 )
            {
                return FileUtils.getFixedPath( url.getFile() );
            }
            else
            {
                return file;
            }
        }
    }
}
