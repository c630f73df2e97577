/*
 * Checks that Provider.getProvider throws ProviderNotFoundException, with a message naming the
 * class, both for a class name that cannot be found and for an existing class.
 */
package com.ixtero.forms;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ProviderTest
{
    @Test
    public void unknownOrWrongProviderClassIsNotFound() throws Exception
    {
        // The first name has no class at all, while java.lang.String exists, so the loop covers
        // both a missing class and a present class that must still be refused.
        String[] names = { "com.example.NoSuchProvider", "java.lang.String" };
        for( int i = 0; i < names.length; i++ )
        {
            try
            {
                Provider.getProvider( names[i] );
                // Reached only when no exception was thrown; the name is the failure message, so
                // the report shows which case passed wrongly.
                fail( names[i] );
            }
            catch( ProviderNotFoundException e )
            {
                // Only the start is checked, so extra detail after the first sentence does not
                // break the test.
                assertTrue( e.getMessage().startsWith( "Provider '" + names[i] + "' not found." ) );
            }
        }
    }
}
