/*
 * Exercises the transformation engine. It covers named chains loaded from the transformation
 * repository, an empty transformation, anonymous XSLT transformations added at run time, and an
 * error raised inside a stylesheet. Each test builds its own engine from the default provider
 * configuration's namespace, schema and directory, so transformations added in one test are never
 * seen by another.
 */
package com.ixtero.forms.engine.transformer;

import static org.junit.Assert.*;

import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.transformer.TransformException;
import com.ixtero.forms.engine.QFormsProviderConfiguration;
import com.ixtero.forms.engine.configuration.ConfigurationRepository;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.content.DefaultContent;
import com.ixtero.forms.engine.content.DefaultXMLContentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class TransformationTest {

    /** Built as QFormsProvider builds it. */
    private static DefaultTransformationEngine engine() throws Exception {
        // Namespace, schema and directory are each resolved through XMLFileLoader before the
        // repository is loaded.
        ParameterSet c = new QFormsProviderConfiguration().getTransformationRepositoryConfiguration();
        return new DefaultTransformationEngine(new TransformationEngineConfigurationLoader().load(
                XMLFileLoader.getNamespace(c.getProperty(ConfigurationRepository.NAMESPACE)),
                XMLFileLoader.getSchema(c.getProperty(ConfigurationRepository.SCHEMA)),
                XMLFileLoader.getDirectory(c.getProperty(ConfigurationRepository.DIRECTORY)), true));
    }

    /**
     * Wraps one 'xslt' transformer, using the given stylesheet, in a transformation with a null
     * id. addTransformation then registers it under a generated id.
     */
    private static TransformationConfiguration xslt(String stylesheet) throws Exception {
        Map m = new HashMap();
        m.put("stylesheet", stylesheet);
        List list = new ArrayList();
        list.add(new TransformerConfiguration("xslt", null, new ParameterSet(m)));
        return new TransformationConfiguration(null, list);
    }

    @Test
    public void namedChainRunsInOrderWithStringContextParameters() throws Exception {
        TransformationEngine engine = engine();
        Map context = new HashMap();
        context.put("who", "bob");
        // A non-string value is passed alongside the string one, and the chain still runs with
        // both in the context.
        context.put("n", Integer.valueOf(5));
        XMLContent in = new DefaultXMLContentFactory().createXMLContent("<in>x</in>");
        assertTrue(engine.hasTransformation("chain"));
        // The result "bob:x:d" joins the context value 'who', the input text and a constant.
        assertEquals("bob:x:d", ((XMLContent) engine.transform("chain", in, context)).getFieldValue("/b/a"));
        try {
            engine.transform("none", in, context);
            fail();
        } catch (TransformException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'none'"));
        }
    }

    @Test
    public void transformationWithoutTransformersLeavesTheContent() throws Exception {
        XMLContent in = new DefaultXMLContentFactory().createXMLContent("<in>x</in>");
        // With no transformers, the very same content object is returned, not a copy.
        assertSame(in, engine().transform("empty", in, null));
    }

    @Test
    public void anonymousTransformationCallsBase64Extension() throws Exception {
        DefaultTransformationEngine engine = engine();
        String id = engine.addTransformation(xslt("stylesheets/b64.xsl"));
        assertTrue(engine.hasTransformation(id));
        // Each added transformation gets a fresh id, even when it uses another stylesheet.
        assertFalse(id.equals(engine.addTransformation(xslt("stylesheets/b.xsl"))));
        // Plain bytes go in and an XMLContent comes out, so the engine parses the input itself.
        XMLContent out = (XMLContent) engine.transform(id, new DefaultContent("<in>x</in>".getBytes()), null);
        String decoded = new String(Base64.decodeBase64(out.getFieldValue("/r")), "UTF-8");
        // The check uses endsWith rather than equals because the encoded text may carry a prefix
        // before the input document.
        assertTrue(decoded, decoded.endsWith("<in>x</in>"));
        try {
            // A missing stylesheet fails when the transformation is added, not when it runs.
            engine.addTransformation(xslt("stylesheets/none.xsl"));
            fail();
        } catch (ConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'stylesheets/none.xsl' could not be found"));
        }
    }

    @Test
    public void errorRaisedWhileStylesheetRunsFailsTheTransformation() throws Exception {
        DefaultTransformationEngine engine = engine();
        String id = engine.addTransformation(xslt("stylesheets/b64-many.xsl"));
        try {
            engine.transform(id, new DefaultContent("<in><i/><i/><i/></in>".getBytes()), null);
            fail();
        } catch (TransformException e) {
            // The message the stylesheet raises for three input nodes reaches the caller inside
            // the TransformException.
            assertTrue(e.getMessage(), e.getMessage().contains("You passed in 3 nodes."));
        }
    }
}
