/*
 * Drives the submission engine end to end through named stacks that this class does not define. It
 * covers request and reply transformation, file, directory and class-named transports, and how the
 * reply is analysed into success, an error list and a response code. One provider is built per
 * test instance with caching off. Each submit goes through the form submission factory, and the
 * raw reply is read by casting the result. Separate cases build providers with a single preloaded
 * stack to check that bad transport settings fail at construction.
 */
package com.ixtero.forms.engine.submission;

import static org.junit.Assert.*;

import com.ixtero.forms.Provider;
import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.submission.FormSubmissionResult;
import com.ixtero.forms.api.submission.transport.Transport;
import com.ixtero.forms.api.submission.transport.TransportConnection;
import com.ixtero.forms.engine.PreLoadedConfigurations;
import com.ixtero.forms.engine.QFormsProvider;
import com.ixtero.forms.engine.QFormsProviderConfiguration;
import com.ixtero.forms.engine.cache.ConfigCacheManager;
import com.ixtero.forms.engine.content.DefaultContent;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.ixtero.forms.engine.submission.configuration.StackConfiguration;
import com.ixtero.forms.engine.submission.configuration.TransportConfiguration;
import com.ixtero.forms.engine.submission.transports.EchoTransport;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class SubmissionTest {

    /** A transport named by class: replies with the content upper-cased plus the 'suffix' parameter. */
    public static class Upper implements Transport, TransportConnection {
        private final String suffix;

        public Upper(ParameterSet p) throws ConfigurationException {
            // The 'suffix' parameter is required, so a stack naming this class without it fails
            // while the provider is built.
            suffix = p.getProperty(new RequiredParameter("suffix"));
        }

        public TransportConnection getConnection() {
            return this;
        }

        public Content send(Content c) {
            // Uses the platform default charset for the bytes. For input "abc" and suffix "!" this
            // returns "ABC!", as the class stack test expects below.
            return new DefaultContent((c.toString().toUpperCase() + suffix).getBytes());
        }

        public void close() {
        }

        public void closeSilently() {
        }
    }

    private final Provider provider;

    public SubmissionTest() throws Exception {
        provider = Provider.getProvider(new QFormsProvider(new QFormsProviderConfiguration(),
                new ConfigCacheManager(false), new PreLoadedConfigurations()));
    }

    /**
     * The body is turned into bytes with the platform default charset; context may be null.
     */
    private FormSubmissionResult submit(String stack, String body, Map context) throws FormsException {
        return provider.getSubmissionEngine().submit(provider.getFormSubmissionFactory()
                .createFormSubmission(stack, new DefaultContent(body.getBytes()), context));
    }

    private static Object reply(FormSubmissionResult r) {
        // The reply content is only reachable through DefaultFormSubmissionResult, hence the cast.
        return ((DefaultFormSubmissionResult) r).getContent();
    }

    @Test
    public void stackTransformsSendsTransformsReplyAndAnalyses() throws Exception {
        Map context = new HashMap();
        context.put("who", "bob");
        FormSubmissionResult r = submit("chain", "<in>x</in>", context);
        assertTrue(r.succeeded());
        assertTrue(r.getErrors().isEmpty());
        // The same value, "bob:x:d", appears as the response code and in the transformed reply. It
        // combines the context value, the input text and a constant.
        assertEquals("bob:x:d", r.getResponseCode());
        assertEquals("bob:x:d", ((XMLContent) reply(r)).getFieldValue("/b/a"));
        try {
            // An unknown stack id fails with a FormsException whose message quotes the id.
            submit("none", "", null);
            fail();
        } catch (FormsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'none'"));
        }
    }

    @Test
    public void fileDirectoryAndClassTransports() throws Exception {
        File target = new File("../../../target");
        File dir = new File(target, "dir");
        // The directory is removed first so that exactly the two files written below are counted.
        FileUtils.deleteDirectory(dir);
        submit("file", "first, longer", null);
        // The reply echoes what was sent. The file holds only "second", so the shorter second
        // write replaces the longer first one rather than appending to it.
        assertEquals("second", reply(submit("file", "second", null)).toString());
        assertEquals("second", FileUtils.readFileToString(new File(target, "file.txt"), "UTF-8"));
        submit("dir", "one", null);
        submit("dir", "two", null);
        File[] files = dir.listFiles();
        assertEquals(2, files.length);
        // listFiles gives no fixed order, so both concatenations are accepted.
        String both = FileUtils.readFileToString(files[0], "UTF-8") + FileUtils.readFileToString(files[1], "UTF-8");
        assertTrue(both, both.equals("onetwo") || both.equals("twoone"));
        assertTrue(files[0].getName(), files[0].getName().startsWith("m") && files[0].getName().endsWith(".txt"));
        assertEquals("ABC!", reply(submit("class", "abc", null)).toString());
    }

    @Test
    public void raisedTransportCounterStillCreatesTheFileAndFlipsNoFlag() throws Exception {
        File file = new File("../../../target/file.txt");
        // Deleting the file first makes the final read prove that this run created it.
        file.delete();
        EchoTransport.counter = 1;
        try {
            submit("file", "new", null);
            submit("dir", "one", null);
            assertFalse(PipeConfiguration.toggleFlag);
        } finally {
            // Both static values are restored in finally, so later tests see their defaults
            // whatever the outcome.
            EchoTransport.counter = 0;
            PipeConfiguration.toggleFlag = false;
        }
        assertEquals("new", FileUtils.readFileToString(file, "UTF-8"));
    }

    @Test
    public void unknownTransportTypeOrNoneFailsTheProvider() throws Exception {
        // Each row holds a type, a class and the expected message fragment. The three cases are an
        // unknown type, neither type nor class, and a class that is not a transport.
        String[][] cases = { { "pigeon", null, "'pigeon'" }, { null, null, "'type' or 'class'" },
                { null, "java.lang.String", "'java.lang.String'" } };
        for (int i = 0; i < cases.length; i++) {
            Map stacks = new HashMap();
            stacks.put("s", new StackConfiguration("s", null, null,
                    new TransportConfiguration(cases[i][0], cases[i][1], new ParameterSet()), null));
            try {
                // Stacks are preloaded, so a bad transport is reported as a ConfigurationException
                // while the provider is built, before any submission.
                new QFormsProvider(new QFormsProviderConfiguration(), new ConfigCacheManager(false),
                        new PreLoadedConfigurations(new HashMap(), new HashMap(), stacks, new HashMap()));
                fail(cases[i][2]);
            } catch (ConfigurationException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(cases[i][2]));
            }
        }
    }

    @Test
    public void responseAnalysisDecidesSuccessErrorsAndCode() throws Exception {
        // On the 'field' stack, a status of OK with n=7 gives "big", n=3 gives "three" and n=0
        // gives no code at all.
        FormSubmissionResult r = submit("field", "<r><status>OK</status><n>7</n></r>", null);
        assertTrue(r.succeeded());
        assertEquals("big", r.getResponseCode());
        assertEquals("three", submit("field", "<r><status>OK</status><n>3</n></r>", null).getResponseCode());
        assertNull(submit("field", "<r><status>OK</status><n>0</n></r>", null).getResponseCode());
        // Lower-case "ok" counts as failure: the code is dropped and the err values come back in
        // document order.
        r = submit("field", "<r><status>ok</status><err>e1</err><err>e2</err><n>7</n></r>", null);
        assertFalse(r.succeeded());
        assertNull(r.getResponseCode());
        assertEquals(Arrays.asList(new String[] { "e1", "e2" }), r.getErrors());
        // A reply with no OK status and no err elements still fails, with the single "default
        // error".
        assertEquals(Arrays.asList(new String[] { "default error" }), submit("field", "<r/>", null).getErrors());

        r = submit("fault", "<r><code>c1</code></r>", null);
        assertTrue(r.succeeded());
        assertEquals("c1", r.getResponseCode());
        // A Fault element marks failure, and the one error carries the whole reply text.
        r = submit("fault", "<e><Fault>boom</Fault></e>", null);
        assertFalse(r.succeeded());
        assertEquals(1, r.getErrors().size());
        assertTrue(r.getErrors().toString(), ((String) r.getErrors().get(0)).contains("<e><Fault>boom</Fault></e>"));
        try {
            // A reply that is not XML throws rather than returning a failed result.
            submit("fault", "not xml", null);
            fail();
        } catch (FormsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("error parsing the reply"));
        }
    }

    @Test
    public void nonXmlReplyIsParsedByItsDefinition() throws Exception {
        // The segments are separated by carriage returns. MSA|AA|42 means success with response
        // code 42.
        FormSubmissionResult r = submit("hl7", "MSH|^~\\&|LAB\rMSA|AA|42\r", null);
        assertTrue(r.succeeded());
        assertEquals("42", r.getResponseCode());
        // AE in the MSA segment fails, with a generic error because no message text follows.
        r = submit("hl7", "MSH|^~\\&|LAB\rMSA|AE|42\r", null);
        assertFalse(r.succeeded());
        assertEquals(1, r.getErrors().size());
        assertTrue(r.getErrors().toString(), ((String) r.getErrors().get(0)).contains("no error message was returned"));
    }
}
