package com.ixtero.forms.api.configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Contains a set of properties - which are parameters for use when loading certain things.
 *
 *
 */
public class ParameterSet
{
    private final Map properties;

    /**
     * This creates a set of parameters from a map of String names to String values.
     */
    public ParameterSet( Map map ) throws ConfigurationException
    {
        // Entries are copied into a new map, so later changes to the caller's map do not affect
        // this set.
        properties = new HashMap();

        Iterator iterator = map.entrySet().iterator();

        while( iterator.hasNext() )
        {
            Map.Entry entry = (Map.Entry) iterator.next();

            Object key = entry.getKey();
            Object value = entry.getValue();

            // Names and values must both be Strings. The first bad entry stops construction and
            // nothing is returned.
            if( !( key instanceof String ) )
            {
                throw new ConfigurationException( "Parameter name in ParameterSet must be a String not a '" + key.getClass() + "'" );
            }

            if( !( value instanceof String ) )
            {
                throw new ConfigurationException( "Parameter value in ParameterSet must be a String not a '" + value.getClass() + "'" );
            }

            properties.put( key, value );
        }
    }

    public ParameterSet()
    {
        properties = new HashMap();
    }

    /**
     * Retrieve the property value by its name.
     */
    private String getValue( String name )
    {
        return (String) properties.get( name );
    }


    /**
     * Returns an OPTIONAL property from those specified.
     */
    public String getProperty( Parameter param )
    {
        // Presence of the key decides the outcome. A stored value is never null, because the
        // constructor only stores String values.
        if( getPropertyKeys().contains( param.getName() ) )
        {
            return getValue( param.getName() );
        }
        else
        {
            return param.getDefault();
        }
    }


    /**
     * Returns an REQUIRED property from those specified.
     * If it is not found, a ConfigurationException is thrown.
     */
    public String getProperty( RequiredParameter param ) throws ConfigurationException
    {
        // The overload is chosen at compile time by the argument type. A missing required name
        // throws rather than falling back to a default.
        if( !getPropertyKeys().contains( param.getName() ) )
        {
            throw new ConfigurationException( "The required configuration parameter '" + param.getName() + "' is missing." );
        }
        return getValue( param.getName() );
    }


    /**
     * This gets the property key names - or parameter names
     * as Set of String objects.
     *
     */
    public Set getPropertyKeys()
    {
        // This is the map's live key view, not a copy.
        Set keys = properties.keySet();

        return keys;
    }


    /**
     * To map implementation. Returns a map of the available propertry keys and
     * and their values.
     *
     * @return the map
     */
    public Map map()
    {
        // Read-only view of the same map, so it never lets callers add or change entries.
        return Collections.unmodifiableMap( properties );
    }


    /**
     * Converts parameter set to string in format:
     * Size is n, propkey=propval, propkey2=propval2, etc..
     */
    public String toString()
    {
        // Example: {a=1, b=2} gives "Size is 2, a=1, b=2", with pairs in HashMap order; an empty
        // set gives "Size is 0".
        StringBuffer tmp = new StringBuffer( "Size is " );
        tmp.append( getPropertyKeys().size() );

        Iterator iterator = getPropertyKeys().iterator();

        while( iterator.hasNext() )
        {
            String key = (String) iterator.next();
            String value = getValue( key );
            tmp.append( ", " );
            tmp.append( key );
            tmp.append( "=" );
            tmp.append( value );
        }
        return tmp.toString();
    }
}
