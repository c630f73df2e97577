/*
 * Stand-in for the parsed message of the message-parsing library that no registry serves (see
 * README.md); only the members this project calls.
 */
package com.orion.symphonia3;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A parsed delimited message. Fields are found by a path such as "MSA-1": the segment name, a dash
 * and the field number, counted after the segment name.
 */
public class Message
{
    private final List segments = new ArrayList();
    private final String segmentSeparator;
    private final String fieldSeparator;
    private final String repetitionSeparator;

    Message( String text, String segmentSeparator, String fieldSeparator, String repetitionSeparator )
    {
        this.segmentSeparator = segmentSeparator;
        this.fieldSeparator = fieldSeparator;
        this.repetitionSeparator = repetitionSeparator;
        String[] lines = text.split( Pattern.quote( segmentSeparator ) );
        for( int i = 0; i < lines.length; i++ )
        {
            if( lines[i].trim().length() > 0 )
            {
                segments.add( lines[i].split( Pattern.quote( fieldSeparator ), -1 ) );
            }
        }
    }

    /**
     * The first value at the path, or null when the message has none.
     */
    public String getValue( String path )
    {
        List values = getValues( path );
        return values.isEmpty() ? null : (String) values.get( 0 );
    }

    /**
     * Every value at the path: each repetition of the field in each segment of that name.
     */
    public List getValues( String path )
    {
        int dash = path.lastIndexOf( '-' );
        String name = path.substring( 0, dash );
        int field = Integer.parseInt( path.substring( dash + 1 ) );
        List values = new ArrayList();
        for( int i = 0; i < segments.size(); i++ )
        {
            String[] fields = (String[]) segments.get( i );
            if( fields[0].equals( name ) && field < fields.length && fields[field].length() > 0 )
            {
                String[] repetitions = fields[field].split( Pattern.quote( repetitionSeparator ) );
                for( int r = 0; r < repetitions.length; r++ )
                {
                    values.add( repetitions[r] );
                }
            }
        }
        return values;
    }

    /**
     * The message written back out, segments ended by the segment separator.
     */
    public String toString()
    {
        StringBuffer out = new StringBuffer();
        for( int i = 0; i < segments.size(); i++ )
        {
            String[] fields = (String[]) segments.get( i );
            for( int f = 0; f < fields.length; f++ )
            {
                out.append( f == 0 ? "" : fieldSeparator ).append( fields[f] );
            }
            out.append( segmentSeparator );
        }
        return out.toString();
    }

    public void write( OutputStream out ) throws IOException
    {
        out.write( toString().getBytes( "ISO-8859-1" ) );
    }
}
