package com.welvitix.queue.http;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.Protocol;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.queue.ssh.ExecResult;
import com.welvitix.queue.ssh.SSHExec;
import com.welvitix.queue.ssh.SSHSessionManager;
import com.welvitix.queue.ssh.SSHToolbox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Talks to the PLGrid HTTP gateway: commands run on a cluster host (at once or as an interactive
 * process fed with standard input), and the data service that lists, uploads and downloads
 * files. Every request carries the user's proxy certificate (base64) in the PROXY header.
 * <p>
 * The gateway's addresses are settings: {@link #KEY_REST_URL} (commands: POST process,
 * POST iprocesses, PUT and GET iprocesses/&lt;id&gt;) and {@link #KEY_DATA_URL} (files:
 * list/&lt;host&gt;/&lt;path&gt;, download/&lt;path&gt;, upload/&lt;folder&gt;, paths absolute
 * on the user's cluster); a system property of the same name overrides them. Without them no
 * request is made.
 */
public final class PLGridToolbox {

    private static final Logger logger = LogManager.getLogger(PLGridToolbox.class);

    /** setting: base address of the gateway's command service */
    public static final String KEY_REST_URL = "PLGridRestURL";
    /** setting: base address of the gateway's data service */
    public static final String KEY_DATA_URL = "PLGridDataURL";

    private static final String PROXY_HEADER = "PROXY";
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int BUFFER = 65536;
    private static final Pattern HTTP_CODE = Pattern.compile("HTTP response code: (\\d{3})");

    /**
     * How long a command may run.
     */
    public enum ExecuteType {
        /** a short command: the gateway waits up to a few minutes */
        REGULAR(5 * 60 * 1000),
        /** a long command: the gateway waits up to an hour */
        LONG(60 * 60 * 1000);

        private final int m_readTimeout;

        ExecuteType(int readTimeout) {
            m_readTimeout = readTimeout;
        }

        /** @return milliseconds to wait for the answer */
        public int getReadTimeout() {
            return m_readTimeout;
        }
    }

    /**
     * Told the progress of a transfer.
     */
    public interface HTTPTransferListener {
        /**
         * @param bytes bytes sent or received so far
         * @return false to stop the transfer
         */
        boolean transferred(long bytes);
    }

    /**
     * An HTTP failure of the gateway (server errors and time-outs); {@link #getHTTPResponseCode}
     * reads its code.
     */
    public static class HTTPResponseException extends IOException {
        private static final long serialVersionUID = 1L;
        private final int m_code;

        /**
         * @param code the HTTP status
         * @param message what failed
         */
        public HTTPResponseException(int code, String message) {
            super(message + " (HTTP response code: " + code + ")");
            m_code = code;
        }

        /** @return the HTTP status */
        public int getCode() {
            return m_code;
        }
    }

    private PLGridToolbox() {
    }

    // ------------------------------------------------------------------ requests

    /**
     * @param command a command line
     * @param host the cluster host
     * @return the body of a command request
     */
    public static String createJSON(String command, String host) {
        return new JSONObject().put("host", host).put("command", command).toString();
    }

    /**
     * @param stdin text for the standard input of an interactive process (a line end is added)
     * @param host the cluster host
     * @return the body of a standard input request
     */
    public static String createStdinJSON(String stdin, String host) {
        String text = stdin.endsWith("\n") ? stdin : stdin + "\n";
        return new JSONObject().put("host", host).put("standard_input", text).toString();
    }

    /**
     * Runs a command and waits for its end.
     *
     * @param base64Key the proxy certificate
     * @param commandJSON the request, from {@link #createJSON}
     * @param type how long it may run
     * @return the exit code and outputs
     * @throws IOException on a transport failure, a server error or a time-out
     */
    public static PLGridResponse execute(String base64Key, String commandJSON, ExecuteType type) throws IOException {
        return json("POST", rest("process"), base64Key, commandJSON, type.getReadTimeout());
    }

    /**
     * Starts an interactive process.
     *
     * @param base64Key the proxy certificate
     * @param commandJSON the request, from {@link #createJSON}
     * @return the answer with the process id
     * @throws IOException on a transport failure, a server error or a time-out
     */
    public static PLGridResponse startInteractive(String base64Key, String commandJSON) throws IOException {
        return json("POST", rest("iprocesses"), base64Key, commandJSON, ExecuteType.REGULAR.getReadTimeout());
    }

    /**
     * Sends standard input to an interactive process.
     *
     * @param base64Key the proxy certificate
     * @param stdinJSON the request, from {@link #createStdinJSON}
     * @param processID the process
     * @return the answer
     * @throws IOException on a transport failure, a server error or a time-out
     */
    public static PLGridResponse executeInteractive(String base64Key, String stdinJSON, String processID) throws IOException {
        return json("PUT", rest("iprocesses/" + encode(processID)), base64Key, stdinJSON, ExecuteType.REGULAR.getReadTimeout());
    }

    /**
     * @param base64Key the proxy certificate
     * @param processID an interactive process
     * @return its state: new output, whether it finished and its exit code
     * @throws IOException on a transport failure, a server error or a time-out
     */
    public static PLGridResponse getInteractiveStatus(String base64Key, String processID) throws IOException {
        return json("GET", rest("iprocesses/" + encode(processID)), base64Key, null, ExecuteType.REGULAR.getReadTimeout());
    }

    /**
     * Replaces text in a file on the host (sed, basic regular expressions).
     *
     * @param base64Key the proxy certificate
     * @param oldText the text (a basic regular expression) to replace
     * @param newText the replacement (taken literally)
     * @param remotePath the file, relative to the login's home or absolute
     * @param host the cluster host
     * @return the answer; OK only when sed ended well
     * @throws IOException on a transport failure, a server error or a time-out
     */
    public static PLGridResponse updateRemoteFile(String base64Key, String oldText, String newText, String remotePath,
            String host) throws IOException {
        String expression = "s|" + oldText.replace("|", "\\|") + "|"
                + newText.replace("\\", "\\\\").replace("|", "\\|").replace("&", "\\&") + "|";
        String command = "sed -i " + SSHToolbox.quote(expression) + " " + SSHToolbox.quote(remotePath);
        return execute(base64Key, createJSON(command, host), ExecuteType.REGULAR);
    }

    // ------------------------------------------------------------------ files

    /**
     * @param base64Key the proxy certificate
     * @param remoteDir the folder (absolute)
     * @param host the cluster host
     * @return its entries
     * @throws IOException on a transport failure, a server error or a time-out
     */
    public static PLGridListDirResponse listDirectory(String base64Key, String remoteDir, String host) throws IOException {
        HttpURLConnection c = open("GET", data("list", host, remoteDir), base64Key, ExecuteType.REGULAR.getReadTimeout());
        try {
            int code = status(c, "list " + remoteDir);
            return new PLGridListDirResponse(code, read(c, code));
        } finally {
            c.disconnect();
        }
    }

    /**
     * Uploads a file (multipart form, field "file").
     *
     * @param base64Key the proxy certificate
     * @param file the file
     * @param remotePath the folder on the host (absolute)
     * @param targetFileName the name on the host, or null to keep the file's name
     * @param listener told the bytes sent, may be null
     * @return the answer; not OK when the listener stopped the upload
     * @throws IOException on a transport failure, a server error or a time-out
     */
    public static PLGridResponse uploadFile(String base64Key, File file, String remotePath, String targetFileName,
            HTTPTransferListener listener) throws IOException {
        String name = targetFileName != null ? targetFileName : file.getName();
        HttpURLConnection c = open("POST", dataUpload(remotePath), base64Key, ExecuteType.LONG.getReadTimeout());
        String boundary = "----WELVITIX" + UUID.randomUUID().toString().replace("-", "");
        c.setDoOutput(true);
        c.setChunkedStreamingMode(BUFFER);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        boolean stopped = false;
        try {
            try (OutputStream out = c.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + name.replace("\"", "_") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                byte[] buffer = new byte[BUFFER];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (listener != null && !listener.transferred(sent)) {
                        stopped = true;
                        break;
                    }
                }
                if (!stopped) {
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            if (stopped) {
                return new PLGridResponse(499, "CANCELLED", null, null, null, "Upload of " + name + " stopped", null, null);
            }
            int code = status(c, "upload " + name);
            return new PLGridResponse(code, read(c, code));
        } finally {
            c.disconnect();
        }
    }

    /**
     * Downloads a file.
     *
     * @param base64Key the proxy certificate
     * @param remotePath the file on the host (absolute)
     * @param localFile where to put it
     * @param listener told the bytes received, may be null
     * @return the answer; not OK when the listener stopped the download (no partial file is left)
     * @throws IOException on a transport failure, a server error or a time-out
     */
    public static PLGridResponse download(String base64Key, String remotePath, File localFile, HTTPTransferListener listener)
            throws IOException {
        HttpURLConnection c = open("GET", dataDownload(remotePath), base64Key, ExecuteType.LONG.getReadTimeout());
        try {
            int code = status(c, "download " + remotePath);
            if (code < 200 || code >= 300) {
                return new PLGridResponse(code, read(c, code));
            }
            boolean stopped = false;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(localFile)) {
                byte[] buffer = new byte[BUFFER];
                long received = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    received += n;
                    if (listener != null && !listener.transferred(received)) {
                        stopped = true;
                        break;
                    }
                }
            }
            if (stopped) {
                localFile.delete();
                return new PLGridResponse(499, "CANCELLED", null, null, null, "Download of " + remotePath + " stopped", null, null);
            }
            return new PLGridResponse(code, STATUS_OK_JSON);
        } finally {
            c.disconnect();
        }
    }

    private static final String STATUS_OK_JSON = "{\"status\":\"OK\"}";

    // ------------------------------------------------------------------ user proxy

    /**
     * Obtains a user proxy certificate on the host over SSH with the user's credentials
     * (grid-proxy-init with the certificate kept in the account) and stores it with the
     * credentials.
     *
     * @param cr the PLGrid credentials (login, host, password or private key)
     * @return the answer with the proxy
     * @throws IOException when the host cannot be reached
     */
    public static PLGridUserProxyResponse userProxy(Credentials cr) throws IOException {
        Credentials ssh = new Credentials(Protocol.SSH, cr.getHostName(), cr.getLogin(), cr.getPassword(),
                cr.getPrivateKeyPath(), cr.getPassphrase(), null, false);
        SSHSessionManager sessions = new SSHSessionManager(ssh, null, null);
        try {
            Session session = sessions.getSession();
            String command = "f=$(mktemp) && grid-proxy-init -q -out \"$f\" >/dev/null && base64 -w0 \"$f\"; s=$?; rm -f \"$f\"; exit $s";
            ExecResult result = new SSHExec(session).execute(command);
            String proxy = result.getExitStatus() == 0 ? result.getStdout().trim() : null;
            PLGridResponse response = new PLGridResponse(HttpURLConnection.HTTP_OK, result.getExitStatus() == 0 ? "OK" : "ERROR",
                    Integer.valueOf(result.getExitStatus()), null, result.getStderr(), null, null, null);
            if (proxy != null && !proxy.isEmpty()) {
                cr.setCertificateProxy(proxy);
                logger.info("User proxy obtained for " + cr);
            }
            return new PLGridUserProxyResponse(response, proxy);
        } catch (JSchException e) {
            throw new IOException("Cannot reach " + cr.getHostName() + ": " + e.getMessage(), e);
        } finally {
            sessions.disconnect();
        }
    }

    // ------------------------------------------------------------------ errors

    /**
     * @param e a failure of a request
     * @return its HTTP status, or -1 when it was not an HTTP failure
     */
    public static int getHTTPResponseCode(IOException e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof HTTPResponseException) {
                return ((HTTPResponseException) t).getCode();
            }
            if (t.getMessage() != null) {
                Matcher m = HTTP_CODE.matcher(t.getMessage());
                if (m.find()) {
                    return Integer.parseInt(m.group(1));
                }
            }
        }
        return -1;
    }

    /**
     * @param httpCode an HTTP status
     * @return true when it means the gateway itself is down (maintenance)
     */
    public static boolean isPLGridIssue(int httpCode) {
        return httpCode == HttpURLConnection.HTTP_INTERNAL_ERROR || httpCode == HttpURLConnection.HTTP_BAD_GATEWAY
                || httpCode == HttpURLConnection.HTTP_UNAVAILABLE;
    }

    /**
     * @param httpCode an HTTP status
     * @return true when it means a passing problem worth trying again later
     */
    public static boolean isTemporaryProblem(int httpCode) {
        return httpCode == 408 || httpCode == 429 || httpCode == 504;
    }

    // ------------------------------------------------------------------ plumbing

    private static String base(String key) throws IOException {
        String url = System.getProperty(key);
        if (url == null || url.trim().isEmpty()) {
            url = WELVITIXPreferences.getPreference(key, WELVITIXPreferences.USER);
        }
        if (url == null || url.trim().isEmpty()) {
            throw new IOException("The address of the PLGrid gateway is not set (setting " + key + ")");
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static URL rest(String path) throws IOException {
        return toURL(base(KEY_REST_URL) + "/" + path);
    }

    private static URL data(String operation, String host, String path) throws IOException {
        return toURL(base(KEY_DATA_URL) + "/" + operation + "/" + encode(host) + encodePath(path));
    }

    private static URL dataUpload(String folder) throws IOException {
        return toURL(base(KEY_DATA_URL) + "/upload" + encodePath(folder));
    }

    private static URL dataDownload(String path) throws IOException {
        return toURL(base(KEY_DATA_URL) + "/download" + encodePath(path));
    }

    private static URL toURL(String s) throws IOException {
        try {
            return new URI(s).toURL();
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Not a valid address: " + s, e);
        }
    }

    private static String encode(String segment) {
        StringBuilder sb = new StringBuilder();
        for (byte b : segment.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.'
                    || c == '_' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }

    private static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                sb.append('/').append(encode(part));
            }
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String method, URL url, String base64Key, int readTimeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(CONNECT_TIMEOUT);
        c.setReadTimeout(readTimeout);
        c.setRequestProperty("Accept", "application/json");
        if (base64Key != null) {
            c.setRequestProperty(PROXY_HEADER, base64Key.replace("\n", "").replace("\r", ""));
        }
        return c;
    }

    private static PLGridResponse json(String method, URL url, String base64Key, String body, int readTimeout)
            throws IOException {
        HttpURLConnection c = open(method, url, base64Key, readTimeout);
        try {
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = status(c, method + " " + url.getPath());
            return new PLGridResponse(code, read(c, code));
        } finally {
            c.disconnect();
        }
    }

    /** Reads the HTTP status; server errors and time-outs are thrown. */
    private static int status(HttpURLConnection c, String what) throws IOException {
        int code = c.getResponseCode();
        logger.debug(what + ": HTTP " + code);
        if (code >= 500 || isTemporaryProblem(code)) {
            throw new HTTPResponseException(code, "PLGrid gateway failed to " + what);
        }
        return code;
    }

    private static String read(HttpURLConnection c, int code) throws IOException {
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
