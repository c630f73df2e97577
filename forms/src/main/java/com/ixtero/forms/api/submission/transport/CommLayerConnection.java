/*
 * Byte connection that CommLayer.getConnection hands out and ProtocolFactory wraps in a Protocol;
 * its reads, writes, flush and close follow the shape of Java's stream methods, but every failure
 * is reported as a TransportException.
 */
package com.ixtero.forms.api.submission.transport;

/**
 * A byte connection of a comm layer.
 */
public interface CommLayerConnection {

    public void close() throws TransportException;

    public void flush() throws TransportException;

    public int read() throws TransportException;

    public int read(byte[] buffer, int offset, int length) throws TransportException;

    public int read(byte[] buffer) throws TransportException;

    public void write(byte[] buffer, int offset, int length) throws TransportException;

    public void write(byte[] buffer) throws TransportException;

    public void write(int b) throws TransportException;
}
