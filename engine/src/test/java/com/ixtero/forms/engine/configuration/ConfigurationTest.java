/*
 * Tests configuration loading from disk and from XML elements. A pipeline repository and a
 * directory-backed datasource bag read fixture files copied into a temporary directory. A factory
 * builds bags either from inline child elements or from an external directory reference. Files are
 * rewritten during a test, so later lookups must return the new content. Invalid, misnamed or
 * missing files must raise exceptions whose messages end with the absolute path of the file
 * involved. The directory is deleted after every test, so each test starts empty.
 */
package com.ixtero.forms.engine.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ConfigurationNotFoundException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.QFormsProviderConfiguration;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceConfiguration;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceConfigurationLoader;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelineConfigurationRepository;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.junit.After;
import org.junit.Test;

public class ConfigurationTest
{
    /**
     * Namespace URI of datasource configuration elements. It serves as the bag namespace and as
     * the default namespace of the inline test XML.
     */
    private static final String DS = "http://vendor.example/soprano/forms/retrieval-engine/datasource";

    private final File dir = new File( System.getProperty( "java.io.tmpdir" ), "forms-configuration" );

    @After
    public void removeDirectory() throws Exception
    {
        // Deleting the whole directory after each test stops files such as STATIC.xml or other.xml
        // from one test turning up in the next.
        FileUtils.deleteDirectory( dir );
    }

    /**
     * Asserts that looking up the id throws a ConfigurationException. The message must start with
     * the given text and end with the file's absolute path followed by a full stop, so every
     * failure is tied to the file that caused it.
     */
    private static void assertFails( ConfigurationBag bag, String id, String message, File file )
    {
        try
        {
            bag.getConfiguration( id );
            // Reached only if the lookup succeeded when it should not have; the id becomes the
            // failure message.
            fail( id );
        }
        catch( ConfigurationException e )
        {
            assertTrue( e.getMessage(), e.getMessage().startsWith( message ) );
            assertTrue( e.getMessage(), e.getMessage().endsWith( file.getAbsolutePath() + "." ) );
        }
    }

    @Test
    public void repositoryReadsAValidFilePerIdAndReadsItAgainAfterAChange() throws Exception
    {
        File file = new File( dir, "required.xml" );
        FileUtils.copyFile( new File( "pipelines/required.xml" ), file );
        // Copies the default pipeline repository parameters into a mutable map, so the directory
        // entry can be pointed at the temporary directory without touching the defaults.
        Map map = new HashMap( new QFormsProviderConfiguration().getPipelineRepositoryConfiguration().map() );
        map.put( "directory", dir.getPath() );
        PipelineConfigurationRepository repository = new PipelineConfigurationRepository( new ParameterSet( map ), null );
        assertEquals( 1, repository.getPipelineConfiguration( "required" ).getPipes().size() );
        // A name that already has an extension comes back unchanged, while a bare id such as none
        // is looked for as none.xml.
        assertEquals( "Form.XML", ConfigurationRepository.getFileNameFromId( "Form.XML" ) );
        // An id given with its .xml suffix is kept as the configuration id, not stripped.
        assertEquals( "required.xml", repository.getPipelineConfiguration( "required.xml" ).getId() );
        // Overwrites the same file with a four-pipe pipeline. The next lookup of required must
        // return four pipes instead of one, so the repository rereads a changed file instead of
        // serving the first load.
        FileUtils.copyFile( new File( "pipelines/conditions.xml" ), file );
        assertEquals( 4, repository.getPipelineConfiguration( "required" ).getPipes().size() );
        try
        {
            repository.getConfiguration( "none" );
            fail();
        }
        catch( ConfigurationNotFoundException e )
        {
            // The not-found message ends with the expected location, built from the id plus .xml
            // inside the configured directory.
            assertTrue( e.getMessage().endsWith( "expected to be found at " + new File( dir, "none.xml" ).getAbsolutePath() + "." ) );
        }
        // The document is in the right namespace but has an unexpected child, so it parses but
        // fails schema validation.
        FileUtils.writeStringToFile( file, "<pipeline xmlns='http://vendor.example/soprano/forms/retrieval-engine/pipeline'><bad/></pipeline>", "UTF-8" );
        try
        {
            repository.getConfiguration( "required" );
            fail();
        }
        catch( ConfigurationException e )
        {
            // The message starts with the path as File.toString prints it and ends with the
            // absolute path of the file being loaded.
            assertTrue( e.getMessage().startsWith( "The configuration file '" + file + "' is not valid against the schema" ) );
            assertTrue( e.getMessage().endsWith( "being loaded was " + file.getAbsolutePath() + "." ) );
        }
    }

    @Test
    public void directoryBagReloadsChangedFilesAndChecksIdsAgainstFileNames() throws Exception
    {
        // Three files: the real one, a copy whose name differs only in case, and a copy under
        // another name. Both copies still store the id static.
        File file = new File( dir, "static.xml" ), upper = new File( dir, "STATIC.xml" ), other = new File( dir, "other.xml" );
        FileUtils.copyFile( new File( "tabular-datasources/static.xml" ), file );
        DynamicXMLConfigurationBag bag = new DynamicXMLConfigurationBag( new DatasourceConfigurationLoader(), Namespace.getNamespace( DS ),
                XMLFileLoader.getSchema( "schema/datasource.xsd" ), dir, true );
        assertEquals( "static-tabular", ( (DatasourceConfiguration) bag.getConfiguration( "static" ) ).getType() );
        // Straight after a load the bag reports no change for that id.
        assertFalse( bag.hasChanged( "static" ) );
        FileUtils.writeStringToFile( file, FileUtils.readFileToString( file, "UTF-8" ).replace( "static-tabular", "changed" ), "UTF-8" );
        // Moves the timestamp back by 60000 ms. The next lookup must still return the new type, so
        // an earlier timestamp also triggers a reload.
        file.setLastModified( file.lastModified() - 60000 );
        assertEquals( "changed", ( (DatasourceConfiguration) bag.getConfiguration( "static" ) ).getType() );

        FileUtils.copyFile( file, upper );
        FileUtils.copyFile( file, other );
        // STATIC.xml stores the id static, so a lookup by STATIC fails on a case-only mismatch.
        assertFails( bag, "STATIC", "The configuration id stored in the file (static) does not match the case", upper );
        // other.xml stores the id static, so the file name and the stored id disagree.
        assertFails( bag, "other", "The configuration filename 'other' doesn't match the configuration id 'static'", other );
        // A missing file still reports the path it would have had.
        assertFails( bag, "none", "The requested configuration 'none' could not be found.", new File( dir, "none.xml" ) );
        // The id now matches the file name, but the element lacks the content the schema requires,
        // so the failure becomes a validation error.
        FileUtils.writeStringToFile( other, "<datasource xmlns='" + DS + "' id='other'/>", "UTF-8" );
        assertFails( bag, "other", "The configuration file '" + other + "' is not valid", other );
    }

    @Test
    public void bagsComeFromInlineElementsOrAnExternalDirectory() throws Exception
    {
        ConfigurationBagFactory factory = new ConfigurationBagFactory();
        Namespace ns = Namespace.getNamespace( DS );
        // Two complete datasources, one datasource without a type, and one element with a
        // different local name.
        Element inline = new SAXBuilder().build( new StringReader( "<bag xmlns='" + DS + "'><datasource id='a' type='x'/><datasource id='b' type='y'/>"
                + "<datasource id='bad'/><other id='c' type='z'/></bag>" ) ).getRootElement();
        // With the last argument false, the incomplete datasource is skipped rather than failing
        // the load. Only a and b remain.
        ConfigurationBag bag = factory.loadConfigurationBag( inline, ns, "datasource", new DatasourceConfigurationLoader(), false );
        assertEquals( 2, bag.getAll().size() );
        assertEquals( "y", ( (DatasourceConfiguration) bag.getConfiguration( "b" ) ).getType() );
        // An inline bag reports no change.
        assertFalse( bag.hasChanged( "b" ) );
        try
        {
            // The element holding c is named other, not datasource, so it is not part of the bag.
            bag.getConfiguration( "c" );
            fail();
        }
        catch( ConfigurationNotFoundException e )
        {
        }
        try
        {
            // The same element with the last argument true: the datasource missing its type now
            // aborts the whole load.
            factory.loadConfigurationBag( inline, ns, "datasource", new DatasourceConfigurationLoader(), true );
            fail();
        }
        catch( ConfigurationException e )
        {
            assertTrue( e.getMessage().startsWith( "Missing configuration attribute 'type'" ) );
        }
        // An external element points the bag at a directory with its own namespace and schema. The
        // tabular-datasources directory yields two configurations, one of them with the id cached.
        Element external = new SAXBuilder().build( new StringReader( "<bag xmlns='" + DS + "'><external namespace='" + DS
                + "' schema='schema/datasource.xsd' directory='tabular-datasources'/></bag>" ) ).getRootElement();
        bag = factory.loadConfigurationBag( external, ns, "datasource", new DatasourceConfigurationLoader(), true );
        assertEquals( 2, bag.getAll().size() );
        assertEquals( "cached", bag.getConfiguration( "cached" ).getId() );
    }
}
