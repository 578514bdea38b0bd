package com.welvitix.queue.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Configuring a PLGrid account over the HTTP gateway: commands, the interactive process, editing
 * the queue script, listing and downloading files. The gateway is a small server on this machine
 * that the settings point at.
 */
public class PLGridToolboxTest {

    private HttpServer m_server;
    private final List<String> m_requests = Collections.synchronizedList(new ArrayList<String>());
    private File m_file;

    @Before
    public void setUp() throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/api/process", ex -> {
            JSONObject req = new JSONObject(body(ex));
            m_requests.add(ex.getRequestHeaders().getFirst("PROXY") + " " + req.getString("command"));
            boolean ok = req.getString("command").startsWith("sed -i ");
            reply(ex, 200, new JSONObject().put("status", "OK").put("exit_code", ok ? 0 : 1)
                    .put("standard_output", "").put("error_output", ok ? "" : "no such file").toString());
        });
        m_server.createContext("/api/iprocesses", ex -> {
            if (ex.getRequestMethod().equals("POST")) {
                reply(ex, 200, "{\"status\":\"OK\",\"process_id\":\"42\"}");
            } else if (ex.getRequestMethod().equals("PUT")) {
                m_requests.add("stdin " + new JSONObject(body(ex)).getString("standard_input"));
                reply(ex, 200, "{\"status\":\"OK\"}");
            } else {
                reply(ex, 200, "{\"status\":\"OK\",\"process_id\":\"42\",\"finished\":true,\"exit_code\":0,\"standard_output\":\"....\"}");
            }
        });
        m_server.createContext("/data/list", ex -> reply(ex, 200,
                "[{\"name\":\"WELVITIX_server\",\"is_dir\":true,\"size\":0},{\"name\":\"server.tar.bz2\",\"is_dir\":false,\"size\":9}]"));
        m_server.createContext("/data/download", ex -> reply(ex, 200, "#PBS -q plgrid\nwalltime=02:30:00\n"));
        m_server.createContext("/busy", ex -> reply(ex, 503, "maintenance"));
        m_server.start();
        String base = "http://127.0.0.1:" + m_server.getAddress().getPort();
        System.setProperty(PLGridToolbox.KEY_REST_URL, base + "/api");
        System.setProperty(PLGridToolbox.KEY_DATA_URL, base + "/data");
    }

    @After
    public void tearDown() {
        m_server.stop(0);
        System.clearProperty(PLGridToolbox.KEY_REST_URL);
        System.clearProperty(PLGridToolbox.KEY_DATA_URL);
        if (m_file != null) {
            m_file.delete();
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    @Test
    public void runsCommandsAndEditsTheQueueScript() throws IOException {
        PLGridResponse r = PLGridToolbox.updateRemoteFile("KEY", "walltime=..:..:..", "walltime=02:30:00",
                "WELVITIX_server/qsub.sh", "cluster.example");
        assertTrue(r.getCombinedOutput(), r.isResponseOK());
        assertEquals("KEY sed -i 's|walltime=..:..:..|walltime=02:30:00|' 'WELVITIX_server/qsub.sh'", m_requests.get(0));

        r = PLGridToolbox.execute("KEY", PLGridToolbox.createJSON("cp -f a b", "cluster.example"),
                PLGridToolbox.ExecuteType.REGULAR);
        assertFalse(r.isResponseOK());
        assertEquals(1, r.getExitCode());
        assertEquals("no such file", r.getCombinedOutput());
    }

    @Test
    public void followsAnInteractiveProcess() throws IOException {
        PLGridResponse start = PLGridToolbox.startInteractive("KEY", PLGridToolbox.createJSON("bash", "cluster.example"));
        assertEquals("42", start.getProcessID());
        assertTrue(PLGridToolbox.executeInteractive("KEY", PLGridToolbox.createStdinJSON("tar xjf s.tar.bz2; exit",
                "cluster.example"), "42").isResponseOK());
        assertEquals("stdin tar xjf s.tar.bz2; exit\n", m_requests.get(0));
        PLGridResponse status = PLGridToolbox.getInteractiveStatus("KEY", "42");
        assertEquals(Boolean.TRUE, status.isFinished());
        assertEquals(Integer.valueOf(0), status.getInteractiveExitCode());
    }

    @Test
    public void listsAndDownloadsFiles() throws IOException {
        PLGridListDirResponse list = PLGridToolbox.listDirectory("KEY", "/people/alice", "cluster.example");
        assertTrue(list.isResponseOK());
        assertTrue(list.getItem("WELVITIX_server").isDirectory());
        assertNotNull(list.getItem("server.tar.bz2"));

        m_file = Files.createTempFile("qsub", ".sh").toFile();
        final long[] seen = { 0 };
        PLGridResponse r = PLGridToolbox.download("KEY", "/people/alice/WELVITIX_server/qsub.sh", m_file, bytes -> {
            seen[0] = bytes;
            return true;
        });
        assertTrue(r.isResponseOK());
        assertEquals("#PBS -q plgrid\nwalltime=02:30:00\n", new String(Files.readAllBytes(m_file.toPath()), StandardCharsets.UTF_8));
        assertEquals(m_file.length(), seen[0]);
    }

    @Test
    public void maintenanceIsToldApart() throws IOException {
        System.setProperty(PLGridToolbox.KEY_REST_URL, "http://127.0.0.1:" + m_server.getAddress().getPort() + "/busy");
        try {
            PLGridToolbox.execute("KEY", PLGridToolbox.createJSON("ls", "cluster.example"), PLGridToolbox.ExecuteType.REGULAR);
            fail("a gateway in maintenance answered");
        } catch (IOException e) {
            int code = PLGridToolbox.getHTTPResponseCode(e);
            assertEquals(503, code);
            assertTrue(PLGridToolbox.isPLGridIssue(code));
            assertFalse(PLGridToolbox.isTemporaryProblem(code));
        }
    }
}
