/*
 * Starts whole providers and checks them from start to finish across retrieval, submission and
 * page flow. It covers three setups: a provider named by class and read from the configuration
 * directory, one built from preloaded configurations with caching on, and a form file that changes
 * between reads with caching on and off. The ehcache CacheManager is a shared singleton, so it is
 * cleared before and after every test to keep cached objects from passing between tests.
 */
package com.ixtero.forms.engine;

import static org.junit.Assert.assertEquals;

import com.ixtero.forms.Provider;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.engine.cache.ConfigCacheManager;
import com.ixtero.forms.engine.content.DefaultXMLContentFactory;
import com.ixtero.forms.engine.pageflow.PageFlow;
import com.ixtero.forms.engine.pageflow.RedirectingResponseHandler;
import com.ixtero.forms.engine.pageflow.nextpage.Redirection;
import com.ixtero.forms.engine.retrieval.form.DefaultForm;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.GenericPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelineConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelinedPipeConfiguration;
import com.ixtero.forms.engine.submission.configuration.ResponseAnalysisConfiguration;
import com.ixtero.forms.engine.submission.configuration.ResponseCodeConfiguration;
import com.ixtero.forms.engine.submission.configuration.StackConfiguration;
import com.ixtero.forms.engine.submission.configuration.TransportConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.CacheManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProviderStartTest
{
    @Before
    @After
    public void clearCaches()
    {
        // Without this, a form or stack cached by one test would be served to the next one under
        // the same id.
        CacheManager.getInstance().removalAll();
    }

    /**
     * The context entry kind=z is the value the preloaded test expects to find in the stamped
     * attribute, so it checks that the request context reaches the transformation.
     */
    private static Form form( Provider p, String id, String pipeline ) throws Exception
    {
        Map context = new HashMap();
        context.put( "kind", "z" );
        return p.getRetrievalEngine().getForm( p.getFormRequestFactory().createFormRequest( "u", null, id, null, pipeline, context ) );
    }

    @Test
    public void providerByNameRunsFromTheConfigurationDirectory() throws Exception
    {
        Provider p = Provider.getProvider( "com.ixtero.forms.engine.QFormsProvider" );
        assertEquals( "true", ( (XMLContent) form( p, "form", null ).getContent() ).getFieldValue( "/*/@prepared" ) );
        // With no page flow id and response "x", the configured default redirection to "/default"
        // is expected.
        assertEquals( "/default", ( (Redirection) p.getPageFlowEngine().getNextPage( null, "x", new HashMap() ) ).getURL() );
    }

    @Test
    public void preloadedConfigurationsServeWithCachingOn() throws Exception
    {
        Map forms = new HashMap(), pipelines = new HashMap(), stacks = new HashMap(), flows = new HashMap();
        forms.put( "pre-form", new DefaultForm( new DefaultXMLContentFactory().createXMLContent( "<form xmlns='http://vendor.example/soprano/forms/form'/>" ), "pre-form" ) );
        pipelines.put( "pre-pipe", new PipelineConfiguration( "pre-pipe", Collections.singletonList( new PipelinedPipeConfiguration(
                new GenericPipeConfiguration( null, "transformer", null, new ParameterSet( Collections.singletonMap( "transformation", "stamp" ) ) ),
                PipeCondition.UNCONDITIONAL ) ) ) );
        // The response code is read from the field /m of the reply, and the echo transport needs
        // no parameters.
        stacks.put( "pre-stack", new StackConfiguration( "pre-stack", null, null, new TransportConfiguration( "echo", null, new ParameterSet() ),
                new ResponseAnalysisConfiguration( null, false, null, null, null, new ResponseCodeConfiguration( "/m" ) ) ) );
        flows.put( "pre-flow", new PageFlow( "pre-flow", Collections.singletonMap( "done", new RedirectingResponseHandler( "/pre" ) ) ) );
        flows.put( "pre-flow2", new PageFlow( "pre-flow2", Collections.singletonMap( "done", new RedirectingResponseHandler( "/pre2" ) ) ) );
        Provider p;
        // The flag is set only while the provider is constructed. The finally block resets it even
        // when construction throws, so other tests see 0.
        PageFlow.flag = 1;
        try
        {
            // ConfigCacheManager(true) turns caching on, so the preloaded configurations are
            // served from the cache.
            p = Provider.getProvider( new QFormsProvider( new QFormsProviderConfiguration(), new ConfigCacheManager( true ),
                    new PreLoadedConfigurations( forms, pipelines, stacks, flows ) ) );
        }
        finally
        {
            PageFlow.flag = 0;
        }

        XMLContent content = (XMLContent) form( p, "pre-form", "pre-pipe" ).getContent();
        // Both attributes are read in one XPath: "true" from the form itself and "z" from the
        // pipeline's stamp transformation.
        assertEquals( "true z", content.getFieldValue( "concat(/*/@prepared,' ',/*/@stamped)" ) );
        // The expected "ok" is the text of the submitted <m> element, read back through the field
        // /m.
        assertEquals( "ok", p.getSubmissionEngine().submit( p.getFormSubmissionFactory().createFormSubmission( "pre-stack",
                p.getXMLDocumentFactory().createXMLContent( "<m>ok</m>" ), new HashMap() ) ).getResponseCode() );
        assertEquals( "/pre", ( (Redirection) p.getPageFlowEngine().getNextPage( "pre-flow", "done", new HashMap() ) ).getURL() );
        // Checks that the second preloaded flow is served on its own and does not repeat the first
        // flow's result.
        assertEquals( "/pre2", ( (Redirection) p.getPageFlowEngine().getNextPage( "pre-flow2", "done", new HashMap() ) ).getURL() );
    }

    @Test
    public void cachingOnServesTheFirstReadFormAndOffReadsTheFileAgain() throws Exception
    {
        final File dir = Files.createTempDirectory( "forms" ).toFile();
        File file = new File( dir, "form.xml" );
        // Only the form repository directory is overridden, pointing at the temporary folder; all
        // the other parameters are kept.
        QFormsProviderConfiguration configuration = new QFormsProviderConfiguration()
        {
            public ParameterSet getFormRepositoryConfiguration() throws ConfigurationException
            {
                Map map = new HashMap( super.getFormRepositoryConfiguration().map() );
                map.put( "directory", dir.getPath() );
                return new ParameterSet( map );
            }
        };
        // Runs the same scenario twice, first with caching on and then with it off.
        boolean[] caching = { true, false };
        try
        {
            for( int i = 0; i < caching.length; i++ )
            {
                // Needed on every pass because both passes use the form id "form".
                clearCaches();
                FileUtils.copyFile( new File( "formstore/form.xml" ), file );
                Provider p = Provider.getProvider( new QFormsProvider( configuration, new ConfigCacheManager( caching[i] ), new PreLoadedConfigurations() ) );
                // The first read loads the original form, which holds the element with id m2, and
                // caches it when caching is on.
                form( p, "form", null );
                FileUtils.writeStringToFile( file, "<form xmlns='http://vendor.example/soprano/forms/form'/>", "UTF-8" );
                // With caching on, the cached original still has m2, so the check gives true. With
                // caching off, the new empty file is read and it gives false.
                assertEquals( caching[i], ( (XMLContent) form( p, "form", null ).getContent() ).evaluate( "//*[@id='m2']" ) );
            }
        }
        finally
        {
            // Runs even when an assertion fails, so the temporary folder is always removed.
            FileUtils.deleteDirectory( dir );
        }
    }
}
