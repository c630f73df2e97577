/*
 * Checks datasource configuration rules: how refresh periods are parsed, lookups on a factory with
 * nothing configured, a cached tabular datasource that keeps a snapshot until a background
 * reloader refreshes it, and the row and column rules of a static tabular datasource. Two helpers
 * build parameter sets from flat key/value arrays and read the first row of a query.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.tabular.CachedDatasource;
import com.ixtero.forms.engine.retrieval.datasource.tabular.InMemoryDatasourceConnection;
import com.ixtero.forms.engine.retrieval.datasource.tabular.StaticTabularDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DatasourceRulesTest
{
    /**
     * Reads the array as alternating keys and values. An odd-length array would throw at pairs[i +
     * 1]. An empty array gives an empty parameter set, which the missing-'columns' case below
     * relies on.
     */
    private static ParameterSet parameters( String[] pairs ) throws Exception
    {
        Map map = new HashMap();
        for( int i = 0; i < pairs.length; i += 2 )
        {
            map.put( pairs[i], pairs[i + 1] );
        }
        return new ParameterSet( map );
    }

    /**
     * Queries with a null context and reads the named column of the first row, without checking
     * that nextRow found one.
     */
    private static Object first( TabularDatasource datasource, String column ) throws Exception
    {
        TabularDatasourceConnection connection = datasource.query( null );
        connection.nextRow();
        return connection.getColumn( column );
    }

    @Test
    public void refreshPeriodIsACountWithAnOptionalUnitOfAtLeast100Millis() throws Exception
    {
        // A bare count is taken as seconds, so "2" expects 2000 ms.
        String[] good = { "2", "150 millis", "3 seconds", "1 minute", "2 hours", "1 day" };
        long[] millis = { 2000, 150, 3000, 60000, 7200000, 86400000 };
        for( int i = 0; i < good.length; i++ )
        {
            long before = System.currentTimeMillis();
            long next = new RefreshPeriod( good[i] ).calculateNextRunTime();
            // The next run time must fall between the start time plus the period and the current
            // time plus the period. It is therefore computed from the clock at the call, e.g. 150
            // ms ahead for "150 millis".
            assertTrue( good[i], next >= before + millis[i] && next <= System.currentTimeMillis() + millis[i] );
        }
        // These are rejected: a value below the 100 ms floor, zero, a negative count, an unknown
        // unit, a non-numeric count and a doubled space between count and unit.
        String[] bad = { "99 millis", "0", "-5 minutes", "10 weeks", "ten", "10  minutes", "x seconds" };
        for( int i = 0; i < bad.length; i++ )
        {
            try
            {
                new RefreshPeriod( bad[i] );
                fail( bad[i] );
            }
            catch( ConfigurationException e )
            {
            }
        }
    }

    @Test
    public void factoryWithoutBagsFindsNoNamedDatasource() throws Exception
    {
        // With all three arguments null, named lookups return null rather than throwing.
        DefaultDatasourceFactory factory = new DefaultDatasourceFactory( null, null, null );
        assertNull( factory.getTabularDatasource( "s" ) );
        assertNull( factory.getXMLDatasource( "x" ) );
    }

    @Test
    public void cachedDatasourceServesItsCopyUntilReloadedInTheBackground() throws Exception
    {
        final List rows = new ArrayList();
        rows.add( Collections.singletonMap( "v", "1" ) );
        CachedDatasource cached = new CachedDatasource( "c", new TabularDatasource()
        {
            public TabularDatasourceConnection query( PipelineContext context )
            {
                return new InMemoryDatasourceConnection( "c", Collections.singleton( "v" ), rows );
            }
        } );
        // The source rows change before the first read, yet "1" is still served, so the copy is
        // taken when the CachedDatasource is built. The upper-case "V" shows that column lookup
        // ignores case here.
        rows.set( 0, Collections.singletonMap( "v", "2" ) );
        assertEquals( "1", first( cached, "V" ) );
        new CachedDatasourceReloader().add( "100 millis", cached );
        // Polls up to 100 times at 50 ms, about five seconds in all, for the reloader's 100 ms
        // refresh to pick up "2".
        for( int i = 0; i < 100 && "1".equals( first( cached, "v" ) ); i++ )
        {
            Thread.sleep( 50 );
        }
        assertEquals( "2", first( cached, "v" ) );
    }

    @Test
    public void staticTabularRowsMatchUniqueColumnsUpToTheFirstMissingRow() throws Exception
    {
        // The separator is a regular expression, so "\\|" splits on a literal bar. The trailing
        // bar in "a|b|" yields a third column named by the empty string.
        TabularDatasourceConnection c = new StaticTabularDatasource( "s", parameters( new String[] {
            "columns", "a|b|", "separator", "\\|", "row1", "1|2|", "row2", "3|4|5", "row4", "x" } ) ).query( null );
        assertEquals( 3, c.getColumnCount() );
        assertTrue( c.nextRow() );
        assertEquals( "1 2 ", c.getColumn( "a" ) + " " + c.getColumn( "b" ) + " " + c.getColumn( "" ) );
        assertTrue( c.nextRow() );
        assertEquals( "5", c.getColumn( "" ) );
        // There is no row3, so reading stops after row2 and row4 is never read.
        assertFalse( c.nextRow() );
        // Each bad set pairs with the message at the same index. Without 'separator', values split
        // on commas, which is why "a,b,a" counts as a repeated name. Messages are matched by
        // prefix only.
        String[][] bad = { { "columns", "a,b,a" }, { "columns", "a,b", "row1", "1" }, { "columns", "a,b", "row1", "1,2,3" }, {} };
        String[] messages = {
            "There was a repeated column name, all your column names must be unique in static tabular datasource 's'.",
            "Not enough values in row 1.  There are 2 columns",
            "Too many values in row 1.  There are only 2 columns",
            "The required configuration parameter 'columns' is missing." };
        for( int i = 0; i < bad.length; i++ )
        {
            try
            {
                new StaticTabularDatasource( "s", parameters( bad[i] ) );
                fail( messages[i] );
            }
            catch( ConfigurationException e )
            {
                assertTrue( e.getMessage(), e.getMessage().startsWith( messages[i] ) );
            }
        }
    }
}
