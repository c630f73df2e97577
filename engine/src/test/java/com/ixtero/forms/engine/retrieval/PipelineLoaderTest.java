/*
 * Builds pipe and pipeline configurations from XML fragments wrapped in a pipeline root element,
 * and checks what the loaders accept and reject. A condition value can be nil, meaning the
 * property is unset; empty, meaning it is set to an empty string; or text. Pipe elements are
 * validated as they load, so a bad operation, an empty context key or a missing part raises a
 * ConfigurationException with a specific message. PipeFactory refuses configurations it cannot
 * turn into a pipe. One test raises static fields and checks that loading still keeps every pipe,
 * mapping and condition.
 */
package com.ixtero.forms.engine.retrieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.pipeline.PipeFactory;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.GenericPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfigurationLoader;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelineConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelineConfigurationLoader;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelinedPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.TabularDatasourcePipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.XMLDataContextAppenderPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.ColumnMapping;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.EndPipe;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.junit.Test;

public class PipelineLoaderTest
{
    private static final Namespace NS = Namespace.getNamespace( "http://vendor.example/soprano/forms/retrieval-engine/pipeline" );

    /**
     * Wraps the fragment in a pipeline root that declares the pipeline namespace as default and
     * binds the xsi prefix, so fragments can use xsi:nil. Returns the root, whose first child is
     * the element under test.
     */
    private static Element pipe( String xml ) throws Exception
    {
        return new SAXBuilder().build( new StringReader( "<pipeline xmlns='" + NS.getURI()
                + "' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>" + xml + "</pipeline>" ) ).getRootElement();
    }

    /**
     * Loads a pipeline with one empty pipe whose condition compares context property k using the
     * given operator. The value is raw markup, so it can be a nil, empty or text value element.
     * Returns that pipe's condition.
     */
    private static PipeCondition condition( String operator, String value ) throws Exception
    {
        PipelineConfiguration c = (PipelineConfiguration) new PipelineConfigurationLoader().load( "p", pipe( "<pipe type='empty'><condition>"
                + "<parameter>k</parameter><operator>" + operator + "</operator>" + value + "</condition></pipe>" ), NS );
        return ( (PipelinedPipeConfiguration) c.getPipes().get( 0 ) ).getCondition();
    }

    @Test
    public void conditionValuesAreTextEmptyOrNil() throws Exception
    {
        PipelineContext unset = new PipelineContext(), empty = new PipelineContext(), set = new PipelineContext();
        empty.setContextProperty( "k", "" );
        set.setContextProperty( "k", "v" );
        // Upper-case TRUE is accepted for xsi:nil, just like lowercase true.
        PipeCondition nil = condition( "=", "<value xsi:nil='TRUE'/>" ), blank = condition( "=", "<value/>" );
        // A nil value holds only while k is unset, and an empty value holds only when k is the
        // empty string. Unset and empty are therefore not interchangeable.
        assertTrue( nil.holds( unset ) );
        assertFalse( nil.holds( empty ) );
        assertTrue( blank.holds( empty ) );
        assertFalse( blank.holds( unset ) );
        // k equals v, so the != condition does not hold.
        assertFalse( condition( "!=", "<value>v</value>" ).holds( set ) );
        try
        {
            // The operator is escaped in the XML. The parser turns &lt; into <, and the loader
            // rejects it and quotes the unescaped operator.
            condition( "&lt;", "<value/>" );
            fail();
        }
        catch( ConfigurationException e )
        {
            assertTrue( e.getMessage().startsWith( "Unrecognised operator '<'" ) );
        }
    }

    @Test
    public void raisedLoaderFlagDropsNoPipeMappingOrCondition() throws Exception
    {
        // Raises two static fields before loading. The finally block resets them because other
        // tests share them.
        XMLDataContextAppenderPipeConfiguration.flag = true;
        PipeConfiguration.toggleFlag = true;
        try
        {
            // This load call takes the element without an id, unlike the helper, which passes p.
            PipelineConfiguration c = (PipelineConfiguration) new PipelineConfigurationLoader().load( pipe( "<tabular-datasource-pipe>"
                    + "<datasource name='s'/><insertion-root operation='update'>r</insertion-root><column-mapping><column name='a'/>"
                    + "<column name='b'/></column-mapping></tabular-datasource-pipe><pipe type='empty'><condition><parameter>k</parameter>"
                    + "<operator>=</operator><value xsi:nil='true'/></condition></pipe>" ), NS );
            assertEquals( 2, c.getPipes().size() );
            PipelinedPipeConfiguration tabular = (PipelinedPipeConfiguration) c.getPipes().get( 0 );
            // Both columns survive loading.
            assertEquals( 2, ( (TabularDatasourcePipeConfiguration) tabular.getPipeConfiguration() ).getColumnMappings().size() );
            PipelineContext set = new PipelineContext();
            set.setContextProperty( "k", "" );
            // The second pipe's condition is nil and k is set to empty, so it must not hold. That
            // proves the nil value was kept.
            assertFalse( ( (PipelinedPipeConfiguration) c.getPipes().get( 1 ) ).getCondition().holds( set ) );
            // Loading leaves the raised fields as they were.
            assertTrue( XMLDataContextAppenderPipeConfiguration.flag && PipeConfiguration.toggleFlag );
        }
        finally
        {
            XMLDataContextAppenderPipeConfiguration.flag = false;
            PipeConfiguration.toggleFlag = false;
        }
    }

    @Test
    public void pipeElementsAreCheckedAsTheyLoad() throws Exception
    {
        // Shared prefix; each case completes the operation attribute.
        String tabular = "<tabular-datasource-pipe><datasource name='s'/><insertion-root operation='";
        String[] elements = {
            tabular + "append'>.</insertion-root><column-mapping/></tabular-datasource-pipe>",
            tabular + "merge'>r</insertion-root><column-mapping/></tabular-datasource-pipe>",
            "<xml-datasource-context-pipe><datasource name='context:d'/><mappings><mapping path='/a' context=''/></mappings></xml-datasource-context-pipe>",
            "<tabular-datasource-context-pipe><column-mapping/></tabular-datasource-context-pipe>",
            "<pipe/>" };
        // Pairs with the element at the same index. The cases are: appending to root ".", the
        // unknown operation merge, an empty context key, a context pipe without a datasource, and
        // a bare pipe with neither type nor class.
        String[] messages = {
            "(.) cannot be appended to, because it can only occur once. Either place your repeating data element as a child of the root instance element, or change the pipe operation to 'update'.",
            "Unrecognised operation 'merge'",
            "Use empty string as context key is confusing.",
            "Missing configuration element 'datasource'",
            "Both the type and the class name of this pipe are null." };
        for( int i = 0; i < elements.length; i++ )
        {
            try
            {
                // Loads the first child of the wrapper, which is the pipe element itself.
                new PipeConfigurationLoader().load( (Element) pipe( elements[i] ).getChildren().get( 0 ), NS );
                fail( elements[i] );
            }
            catch( ConfigurationException e )
            {
                assertTrue( e.getMessage(), e.getMessage().contains( messages[i] ) );
            }
        }
        try
        {
            // An unrecognised element name fails with IllegalArgumentException, not
            // ConfigurationException.
            new PipeConfigurationLoader().load( (Element) pipe( "<unknown/>" ).getChildren().get( 0 ), NS );
            fail();
        }
        catch( IllegalArgumentException e )
        {
        }
        // Column a has no required attribute and counts as required. Upper-case FALSE on b also
        // counts as required, while lowercase false on c turns it off.
        TabularDatasourcePipeConfiguration c = (TabularDatasourcePipeConfiguration) new PipeConfigurationLoader().load( (Element) pipe( tabular
                + "update'>r</insertion-root><column-mapping><column name='a'/><column name='b' required='FALSE'/><column name='c' required='false'/>"
                + "</column-mapping></tabular-datasource-pipe>" ).getChildren().get( 0 ), NS );
        List columns = c.getColumnMappings();
        assertTrue( ( (ColumnMapping) columns.get( 0 ) ).isRequired() && ( (ColumnMapping) columns.get( 1 ) ).isRequired() );
        assertFalse( ( (ColumnMapping) columns.get( 2 ) ).isRequired() );
    }

    @Test
    public void pipeFactoryRefusesUnknownTypesClassesAndParameters() throws Exception
    {
        PipeFactory factory = new PipeFactory( null, null );
        // The second argument is the type and the third the class name. The cases are an unknown
        // type, a class that is not a pipe, neither type nor class, and the empty type given a
        // non-empty parameter set.
        GenericPipeConfiguration[] configurations = {
            new GenericPipeConfiguration( null, "nope", null, new ParameterSet() ),
            new GenericPipeConfiguration( null, null, "java.lang.String", new ParameterSet() ),
            new GenericPipeConfiguration( "linked", null, null, new ParameterSet() ),
            new GenericPipeConfiguration( null, "empty", null, new ParameterSet( Collections.singletonMap( "x", "y" ) ) ) };
        String[] messages = {
            "Unable to create pipe, unrecognised type 'nope'.",
            "Error creating new Pipe of class 'java.lang.String'",
            "Unable to create pipe, you must specify one of",
            "Tried to configure an empty pipe with a non-empty configuration" };
        for( int i = 0; i < configurations.length; i++ )
        {
            try
            {
                // Each pipe is created unconditional in front of the end pipe; only the message
                // prefix is checked.
                factory.createPipe( configurations[i], PipeCondition.UNCONDITIONAL, EndPipe.getInstance() );
                fail( messages[i] );
            }
            catch( ConfigurationException e )
            {
                assertTrue( e.getMessage(), e.getMessage().startsWith( messages[i] ) );
            }
        }
    }
}
