/*
 * Drives the page flow engine of a provider built with default configuration. It checks how a flow
 * id and a submission response code choose the next page. A handler for the code in the named flow
 * wins first, then that flow's default, then a global default. An unknown flow id is an error.
 * Handlers return a forward, a redirect, raw content taken from the context, or a next form whose
 * request parameters draw on context values. A missing or wrongly typed context entry produces a
 * message naming the key and listing the context. The last test raises shared static fields and
 * checks that the results stay the same.
 */
package com.ixtero.forms.engine.pageflow;

import static org.junit.Assert.*;

import com.ixtero.forms.Provider;
import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.pageflow.PageFlowEngine;
import com.ixtero.forms.api.pageflow.PageFlowException;
import com.ixtero.forms.engine.PreLoadedConfigurations;
import com.ixtero.forms.engine.QFormsProvider;
import com.ixtero.forms.engine.QFormsProviderConfiguration;
import com.ixtero.forms.engine.cache.ConfigCacheManager;
import com.ixtero.forms.engine.content.DefaultContent;
import com.ixtero.forms.engine.pageflow.nextpage.Forward;
import com.ixtero.forms.engine.pageflow.nextpage.NextForm;
import com.ixtero.forms.engine.pageflow.nextpage.RawContent;
import com.ixtero.forms.engine.pageflow.nextpage.Redirection;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PageFlowTest {

    private final PageFlowEngine engine;

    public PageFlowTest() throws Exception {
        engine = Provider.getProvider(new QFormsProvider(new QFormsProviderConfiguration(),
                new ConfigCacheManager(false), new PreLoadedConfigurations())).getPageFlowEngine();
    }

    /**
     * Casts the result to Redirection, so any other kind of page fails the test with a
     * ClassCastException.
     */
    private String redirect(String flow, String code) throws Exception {
        return ((Redirection) engine.getNextPage(flow, code, new HashMap())).getURL();
    }

    @Test
    public void handlerThenFlowDefaultThenGlobalDefault() throws Exception {
        // nodefault has no default of its own but still handles fwd.
        assertEquals("/x", ((Forward) engine.getNextPage("nodefault", "fwd", new HashMap())).getURL());
        assertEquals("/flow-default", redirect("flow", "zzz"));
        // A null code falls through to the flow default, exactly like an unknown code.
        assertEquals("/flow-default", redirect("flow", null));
        assertEquals("/default", redirect("nodefault", "zzz"));
        assertEquals("/default", redirect("nodefault", null));
        // With a null flow id even fwd, which the flows handle, goes to the global default.
        assertEquals("/default", redirect(null, "fwd"));
        try {
            // An id without page flow configuration is an error, not a fall-through to the global
            // default.
            engine.getNextPage("none", "fwd", new HashMap());
            fail();
        } catch (PageFlowException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("page flow configuration"));
        }
    }

    @Test
    public void rawContentForwardAndFormRequestHandlers() throws Exception {
        Map context = new HashMap();
        Content out = new DefaultContent("hi".getBytes());
        context.put("out", out);
        // Read by the form handler: ctxNhi becomes the request parameter nhi.
        context.put("ctxNhi", "N1");
        RawContent raw = (RawContent) engine.getNextPage("flow", "raw", context);
        // The raw page hands back the exact Content object from the context, not a copy.
        assertSame(out, raw.getContent());
        assertEquals("text/plain", raw.getContentType());
        assertEquals("/fwd", ((Forward) engine.getNextPage("flow", "fwd", context)).getURL());

        NextForm form = (NextForm) engine.getNextPage("flow", "form", context);
        assertEquals("wf", form.getWorkflowId());
        // The expected parameters are nhi copied from ctxNhi, code equal to the response code
        // form, and step with value 1.
        Map expected = new HashMap();
        expected.put("nhi", "N1");
        expected.put("code", "form");
        expected.put("step", "1");
        assertEquals(expected, form.getRequestParameters());

        // A String under out makes the raw handler fail with a type message.
        context.put("out", "text");
        try {
            engine.getNextPage("flow", "raw", context);
            fail();
        } catch (PageFlowException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not an instance of com.ixtero.forms.api.Content"));
        }
        // With out missing entirely, the message names the key and then, on a new line, lists the
        // whole context. That listing includes submission-response-code=raw, which the test never
        // put there.
        context.remove("out");
        try {
            engine.getNextPage("flow", "raw", context);
            fail();
        } catch (PageFlowException e) {
            String m = e.getMessage();
            assertTrue(m, m.contains("'out', which does not exist")
                    && m.contains(System.getProperty("line.separator") + "The current pageflow context contains {")
                    && m.contains("submission-response-code=raw"));
        }
    }

    @Test
    public void raisedSharedFlagsLoseNoHandlerPageOrParameter() throws Exception {
        // The raised static fields must not change the handler chosen, the page URL or the number
        // of form parameters. They and Redirection.counter are static and shared, so the finally
        // block resets them for other tests.
        PageFlow.flag = 1;
        PipeConfiguration.toggleFlag = true;
        try {
            assertEquals("/fwd", ((Forward) engine.getNextPage("flow", "fwd", new HashMap())).getURL());
            // The call leaves PageFlow.flag unchanged.
            assertEquals(1, PageFlow.flag);
            Map context = new HashMap();
            context.put("ctxNhi", "N1");
            assertEquals(3, ((NextForm) engine.getNextPage("flow", "form", context)).getRequestParameters().size());
        } finally {
            PageFlow.flag = 0;
            PipeConfiguration.toggleFlag = false;
            Redirection.counter = 0;
        }
    }
}
