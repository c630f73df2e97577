/*
 * Runs the retrieval engine of a provider built once for the class with default configuration. It
 * requests form form through a named pipeline, or through none, and checks the resulting content
 * and context. The helper puts kind into the request context and an XML source d into the data, so
 * pipelines can branch on kind and read d. The tests cover a form without a pipeline, conditional
 * pipes, every pipe kind together, a missing required column, and XML datasources built directly
 * from a configuration bag and a transformation engine.
 */
package com.ixtero.forms.engine.retrieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.forms.Provider;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XHTMLContent;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.PreLoadedConfigurations;
import com.ixtero.forms.engine.QFormsProvider;
import com.ixtero.forms.engine.QFormsProviderConfiguration;
import com.ixtero.forms.engine.cache.ConfigCacheManager;
import com.ixtero.forms.engine.configuration.DynamicXMLConfigurationBag;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceConfigurationLoader;
import com.ixtero.forms.engine.retrieval.datasource.DefaultDatasourceFactory;
import com.ixtero.forms.engine.transformer.DefaultTransformationEngine;
import com.ixtero.forms.engine.transformer.TransformationEngineConfigurationLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class RetrievalTest
{
    /**
     * Built once in start and shared by every test in the class.
     */
    private static Provider provider;

    @BeforeClass
    public static void start() throws Exception
    {
        provider = Provider.getProvider( new QFormsProvider( new QFormsProviderConfiguration(), new ConfigCacheManager( false ), new PreLoadedConfigurations() ) );
    }

    /**
     * Requests form with kind in the context and d in the data. d is XML content with root src,
     * attribute b=2, a child p holding P and an empty q. A null pipeline requests the form without
     * one.
     */
    private static Form get( String pipeline, String kind ) throws Exception
    {
        Map context = new HashMap(), data = new HashMap();
        context.put( "kind", kind );
        data.put( "d", provider.getXMLDocumentFactory().createXMLContent( "<src b='2'><p>P</p><q/></src>" ) );
        return provider.getRetrievalEngine().getForm( provider.getFormRequestFactory().createFormRequest( "u", null, null, "form", null, pipeline, context, data ) );
    }

    @Test
    public void formComesThroughTheStandardTransformAndAsItIsWithoutPipeline() throws Exception
    {
        // Without a pipeline the content still carries prepared from the standard transform. It
        // has no comments, no stamp and no data from d.
        Form form = get( null, "a" );
        XMLContent content = (XMLContent) form.getContent();
        assertEquals( "form", form.getId() );
        assertEquals( "true", content.getFieldValue( "/*/@prepared" ) );
        assertFalse( content.evaluate( "//comment() or /*/@stamped or string(//d/p) != ''" ) );
    }

    @Test
    public void pipesRunOnlyWhenTheirConditionHoldsAndTheContextReachesTheForm() throws Exception
    {
        // Only kind a gets stamped, and only kind b gains ne and nil in its context. The returned
        // context keeps the original kind.
        Form a = get( "conditions", "a" ), b = get( "conditions", "b" );
        assertEquals( "a", ( (XMLContent) a.getContent() ).getFieldValue( "/*/@stamped" ) );
        assertNull( ( (XMLContent) b.getContent() ).getFieldValue( "/*/@stamped" ) );
        assertNull( a.getContext().get( "ne" ) );
        assertEquals( "A", b.getContext().get( "ne" ) );
        assertEquals( "2", b.getContext().get( "nil" ) );
        assertNull( a.getContext().get( "kindnil" ) );
        assertEquals( "b", b.getContext().get( "kind" ) );
    }

    @Test
    public void everyPipeKindDoesItsPart() throws Exception
    {
        // The kinds pipeline prints its context, so System.out is captured. The finally block
        // restores it even if getForm throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut( new PrintStream( printed ) );
        Form form;
        try
        {
            form = get( "kinds", "a" );
        }
        finally
        {
            System.setOut( out );
        }
        // Splitting on the marker gives one more piece than there are occurrences, so 3 means the
        // context was printed twice.
        assertEquals( 3, printed.toString().split( "Pipeline context:" ).length );
        XMLContent content = (XMLContent) form.getContent();
        // The kinds pipeline produces XHTML content, not just XML content.
        assertTrue( content instanceof XHTMLContent );
        // One concatenation checks several pipes at once. It expects stamp a, P from d, list
        // attributes 1 and 2, three list children, and kind copied into the document as a.
        assertEquals( "a P 1 2 3 a", content.getFieldValue( "concat(/*/@stamped,' ',//d/p,' ',//list/@a,' ',//list/@b,' ',count(//list/*),' ',//ctx/kind)" ) );
        // Row codes in document order; the first row's code is empty.
        assertEquals( Arrays.asList( new String[] { "", "A", "B" } ), content.getFieldValues( "//row/code" ) );
        // Context values set by pipes. xb equals 2, the b attribute of d.
        assertEquals( "b C 2", form.getContext().get( "rowname" ) + " " + form.getContext().get( "tcode" ) + " " + form.getContext().get( "xb" ) );
    }

    @Test
    public void missingRequiredColumnFailsThePipe() throws Exception
    {
        // The required pipeline asks for a column nope that datasource static lacks. The
        // FormsException carries the PipeException as its cause.
        try
        {
            get( "required", "a" );
            fail();
        }
        catch( FormsException e )
        {
            assertTrue( e.getCause() instanceof PipeException );
            assertTrue( e.getCause().getMessage().startsWith( "The required column 'nope' is not defined in datasource 'static'." ) );
        }
    }

    @Test
    public void xmlDatasourcesReadAFileOrTransformAnother() throws Exception
    {
        String ns = "http://vendor.example/soprano/forms/retrieval-engine/datasource";
        // Datasource bag over the xml-datasources directory, loaded up front with
        // loadConfigurations.
        DynamicXMLConfigurationBag bag = new DynamicXMLConfigurationBag( new DatasourceConfigurationLoader(), XMLFileLoader.getNamespace( ns ),
                XMLFileLoader.getSchema( "schema/datasource.xsd" ), XMLFileLoader.getDirectory( "xml-datasources" ), true );
        bag.loadConfigurations();
        // The transformation engine is built from the transforms directory and is used by the
        // transformed datasource.
        DefaultDatasourceFactory factory = new DefaultDatasourceFactory( null, bag, new DefaultTransformationEngine( new TransformationEngineConfigurationLoader().load(
                XMLFileLoader.getNamespace( "http://vendor.example/soprano/forms/transformation-engine/transform" ),
                XMLFileLoader.getSchema( "schema/transform.xsd" ), XMLFileLoader.getDirectory( "transforms" ), true ) ) );
        PipelineContext context = new PipelineContext();
        context.setContextProperty( "kind", "k" );
        assertEquals( "P", factory.getXMLDatasource( "static-xml" ).query( context ).getFieldValue( "/src/p" ) );
        // The transformed datasource stamps the context kind k onto src and keeps p's text P.
        assertEquals( "k P", factory.getXMLDatasource( "transformed" ).query( context ).getFieldValue( "concat(/src/@stamped,' ',/src/p)" ) );
    }
}
