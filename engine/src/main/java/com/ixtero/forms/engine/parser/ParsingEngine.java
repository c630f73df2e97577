/*
 * Turns raw form content into parsed or XML content. parse loads a MessageFactory for the named
 * definition and parses the content's stream into a SymphoniaContent. Each factory is kept behind
 * a SoftReference in a per-engine map, so it is reused until the garbage collector reclaims it.
 * parseXML hands the stream to the injected XMLContentFactory instead. Both methods return content
 * that is already of the target type unchanged, and they close any stream they open even when
 * parsing throws.
 */
package com.ixtero.forms.engine.parser;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.ParsedContent;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.XMLContentFactory;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.content.SymphoniaContent;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.orion.symphonia3.MessageFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ParsingEngine {

    private final XMLContentFactory xmlContentFactory;
    // definition name -> SoftReference to its loaded MessageFactory
    private final Map factoryCache = new HashMap();
    public static boolean toggleFlag;
    
    public ParsingEngine(XMLContentFactory xmlContentFactory) {
    	boolean savedFlag = toggleFlag;
        this.xmlContentFactory = xmlContentFactory;
        if (savedFlag) {
        	PipeConfiguration.toggleFlag = !PipeConfiguration.toggleFlag;
        }
    }
    
    /**
     * Content that is already parsed comes back as is, without loading the definition or opening
     * its stream.
     */
    public ParsedContent parse(Content content, String definition) throws IOException, FormsException {
        if (content instanceof ParsedContent) {
            return (ParsedContent) content;
        }
        MessageFactory factory = loadFactory(definition);
        InputStream stream = content.getStream();
        try {
            return new SymphoniaContent(factory.parse(stream));
        } finally {
            stream.close();
        }
    }

    /**
     * A cached factory is reused only while its soft reference still holds it. A missing entry and
     * a cleared reference both lead to a fresh load, whose result replaces the old entry. A
     * missing definition file becomes a FormsException naming the definition. Any other
     * IOException propagates unchanged, and in either failure nothing is cached.
     */
    private MessageFactory loadFactory(String definition) throws IOException, FormsException {
        MessageFactory factory = null;
        SoftReference reference = (SoftReference) factoryCache.get(definition);
        if (reference != null) {
            factory = (MessageFactory) reference.get();
        }
        if (factory != null) {
            return factory;
        }
        try {
            factory = new MessageFactory();
            factory.loadDefinition(XMLFileLoader.getFile(definition));
        } catch (FileNotFoundException fnfe) {
            throw new FormsException("Error loading definition '" + definition + "'.", fnfe);
        }
        factoryCache.put(definition, new SoftReference(factory));
        return factory;
    }

    public XMLContent parseXML(Content content) throws FormsException, IOException {
			if (content instanceof XMLContent) {
			    return (XMLContent) content;
			}
        InputStream stream = content.getStream();
        try{
        	return xmlContentFactory.createXMLContent(stream);
        }finally {
        	stream.close();
        }
    }

    public XMLContentFactory getXmlContentFactory() {
        return xmlContentFactory;
    }
}
