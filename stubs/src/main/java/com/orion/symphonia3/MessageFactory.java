/*
 * Stand-in for the message-parsing library that no registry serves (see README.md). It parses
 * delimited (HL7-style) messages by a small definition; only the members this project calls.
 */
package com.orion.symphonia3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a definition, then parses messages by it. The definition is a properties file whose keys
 * segmentSeparator, fieldSeparator and repetitionSeparator name the characters that split segments,
 * fields and repetitions (defaults: carriage return, '|' and '~'). Line feeds also end a segment.
 */
public class MessageFactory
{
    private String segmentSeparator = "\r";
    private String fieldSeparator = "|";
    private String repetitionSeparator = "~";

    public void loadDefinition( File definition ) throws IOException
    {
        Properties properties = new Properties();
        InputStream in = new FileInputStream( definition );
        try
        {
            properties.load( in );
        }
        finally
        {
            in.close();
        }
        segmentSeparator = properties.getProperty( "segmentSeparator", segmentSeparator );
        fieldSeparator = properties.getProperty( "fieldSeparator", fieldSeparator );
        repetitionSeparator = properties.getProperty( "repetitionSeparator", repetitionSeparator );
    }

    public Message parse( InputStream in ) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for( int n = in.read( buffer ); n >= 0; n = in.read( buffer ) )
        {
            bytes.write( buffer, 0, n );
        }
        String text = bytes.toString( "ISO-8859-1" ).replace( "\r\n", segmentSeparator ).replace( "\n", segmentSeparator );
        return new Message( text, segmentSeparator, fieldSeparator, repetitionSeparator );
    }
}
