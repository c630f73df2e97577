package com.ixtero.forms.engine.submission;

import static org.junit.Assert.*;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.submission.transport.TransportException;
import com.ixtero.forms.api.submission.transport.TransportTimeoutException;
import com.ixtero.forms.engine.PreLoadedConfigurations;
import com.ixtero.forms.engine.QFormsProvider;
import com.ixtero.forms.engine.QFormsProviderConfiguration;
import com.ixtero.forms.engine.cache.ConfigCacheManager;
import com.ixtero.forms.engine.content.DefaultContent;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.ixtero.forms.engine.submission.commlayers.TCPServerCommLayer;
import com.ixtero.forms.engine.submission.configuration.StackConfiguration;
import com.ixtero.forms.engine.submission.configuration.TransportConfiguration;
import com.ixtero.forms.engine.submission.protocols.MinimumLLPProtocolFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** MLLP transports through preloaded stacks (so the port is chosen at run time); preloading needs caching on. */
public class MllpTest {

    @Before
    @After
    public void clearCaches() {
        CacheManager.getInstance().removalAll();
    }

    private static String submit(String type, int port, String body) throws Exception {
        Map p = new HashMap();
        p.put("host", "127.0.0.1");
        p.put("port", String.valueOf(port));
        p.put("timeout", "1500");
        Map stacks = new HashMap();
        stacks.put("mllp", new StackConfiguration("mllp", null, null, new TransportConfiguration(type, null, new ParameterSet(p)), null));
        CacheManager.getInstance().removalAll();
        QFormsProvider provider = new QFormsProvider(new QFormsProviderConfiguration(), new ConfigCacheManager(true),
                new PreLoadedConfigurations(new HashMap(), new HashMap(), stacks, new HashMap()));
        return ((DefaultFormSubmissionResult) provider.getSubmissionEngine().submit(new DefaultFormSubmission(
                "mllp", new DefaultContent(body.getBytes("ISO-8859-1")), null))).getContent().toString();
    }

    /** Reads one frame up to and including the end block; null at end of stream. */
    static String frame(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
            String s = out.toString("ISO-8859-1");
            if (s.endsWith("\u001c\r")) {
                return s;
            }
        }
        return null;
    }

    @Test(timeout = 20000)
    public void clientSkipsBytesBeforeStartAndFailsOnTruncatedOrMissingReply() throws Exception {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        final String[] replies = { "noise\u000bMSA|AA|1\u001c\r", "\u000bpart", null };
        final List received = new ArrayList();
        Thread responder = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < replies.length; i++) {
                        Socket s = server.accept();
                        received.add(frame(s.getInputStream()));
                        if (replies[i] != null) {
                            s.getOutputStream().write(replies[i].getBytes("ISO-8859-1"));
                        } else {
                            frame(s.getInputStream());
                        }
                        s.close();
                    }
                    server.close();
                } catch (IOException e) {
                    received.add(e);
                }
            }
        };
        responder.start();
        int port = server.getLocalPort();
        assertEquals("MSA|AA|1", submit("MLLPClient", port, "hello"));
        for (int i = 0; i < 2; i++) {
            try {
                submit("MLLPClient", port, "again");
                fail();
            } catch (FormsException e) {
                Throwable cause = e.getCause().getCause();
                assertTrue(String.valueOf(cause), cause instanceof TransportException);
                assertEquals(i == 1, cause instanceof TransportTimeoutException);
            }
        }
        responder.join(5000);
        assertEquals("[\u000bhello\u001c\r, \u000bagain\u001c\r, \u000bagain\u001c\r]", received.toString());
    }

    @Test(timeout = 20000)
    public void raisedSharedFlagsStillSendWholeFramesAndFlipNoOtherFlag() throws Exception {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        final List received = new ArrayList();
        Thread responder = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 2; i++) {
                        Socket s = server.accept();
                        received.add(frame(s.getInputStream()));
                        s.getOutputStream().write("\u000bACK\u001c\r".getBytes("ISO-8859-1"));
                        s.close();
                    }
                    server.close();
                } catch (IOException e) {
                    received.add(e);
                }
            }
        };
        responder.start();
        char[] big = new char[2000];
        Arrays.fill(big, 'x');
        MinimumLLPProtocolFactory.toggleFlag = true;
        PipeConfiguration.flag = true;
        try {
            assertEquals("ACK", submit("MLLPClient", server.getLocalPort(), ""));
            assertEquals("ACK", submit("MLLPClient", server.getLocalPort(), new String(big)));
            assertFalse(TCPServerCommLayer.toggled);
        } finally {
            MinimumLLPProtocolFactory.toggleFlag = false;
            PipeConfiguration.flag = false;
            TCPServerCommLayer.toggled = false;
        }
        responder.join(5000);
        assertEquals("[\u000b\u001c\r, \u000b" + new String(big) + "\u001c\r]", received.toString());
    }

    @Test(timeout = 20000)
    public void serverExchangesWithAConnectingClient() throws Exception {
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final int port = probe.getLocalPort();
        probe.close();
        final String[] got = new String[1];
        Thread client = new Thread() {
            public void run() {
                for (int i = 0; i < 200 && got[0] == null; i++) {
                    try {
                        Socket s = new Socket("127.0.0.1", port);
                        s.setSoTimeout(5000);
                        got[0] = frame(s.getInputStream());
                        s.getOutputStream().write("\u000bACK\u001c\r".getBytes("ISO-8859-1"));
                        s.close();
                    } catch (IOException e) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        };
        client.start();
        TCPServerCommLayer.toggled = true;
        try {
            assertEquals("ACK", submit("MLLPServer", port, "msg"));
            assertFalse(PipeConfiguration.flag);
        } finally {
            TCPServerCommLayer.toggled = false;
            PipeConfiguration.flag = false;
        }
        client.join(5000);
        assertEquals("\u000bmsg\u001c\r", got[0]);
    }
}
