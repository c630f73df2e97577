/*
 * Checks that PipeCondition compares a PipelineContext property with a value using "=" or "!=",
 * that UNCONDITIONAL holds on any context, and that the constructor rejects any other operator
 * with a ConfigurationException.
 */
package com.ixtero.forms.api.retrieval.pipe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.forms.api.configuration.ConfigurationException;

import org.junit.Test;

public class PipeConditionTest
{
    @Test
    public void operatorsCompareTheContextProperty() throws Exception
    {
        PipelineContext context = new PipelineContext();
        context.setContextProperty( "kind", "a" );
        assertTrue( new PipeCondition( "kind", "=", "a" ).holds( context ) );
        assertFalse( new PipeCondition( "kind", "!=", "a" ).holds( context ) );
        // A property that is not set compares unequal to "a", so "=" fails here and "!=" on the
        // next line holds.
        assertFalse( new PipeCondition( "missing", "=", "a" ).holds( context ) );
        assertTrue( new PipeCondition( "missing", "!=", "a" ).holds( context ) );
        assertTrue( PipeCondition.UNCONDITIONAL.holds( context ) );
    }

    @Test
    public void unknownOperatorIsRefused()
    {
        try
        {
            // The operator is checked when the condition is built, not when holds is called.
            new PipeCondition( "kind", "<", "a" );
            // Reached only if the constructor accepted "<".
            fail();
        }
        catch( ConfigurationException e )
        {
            assertTrue( e.getMessage().startsWith( "Unrecognised operator '<'" ) );
        }
    }
}
