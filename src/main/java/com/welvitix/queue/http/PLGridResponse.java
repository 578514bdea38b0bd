package com.welvitix.queue.http;

import org.json.JSONObject;

/**
 * The answer of the PLGrid HTTP gateway to a request: the HTTP status, the gateway's status
 * ("OK" or "ERROR"), and for commands their exit code, outputs and, for interactive processes,
 * the process id and whether it finished.
 */
public class PLGridResponse {

    /** the gateway's status of a request it carried out */
    public static final String STATUS_OK = "OK";

    private final int m_httpCode;
    private final String m_status;
    private final Integer m_exitCode;
    private final String m_stdout;
    private final String m_stderr;
    private final String m_errorMessage;
    private final String m_processID;
    private final Boolean m_finished;

    /**
     * @param httpCode the HTTP status
     * @param status the gateway's status
     * @param exitCode the exit code of the command, or null
     * @param stdout its standard output, or null
     * @param stderr its error output, or null
     * @param errorMessage the gateway's error message, or null
     * @param processID the id of an interactive process, or null
     * @param finished whether an interactive process finished, or null
     */
    public PLGridResponse(int httpCode, String status, Integer exitCode, String stdout, String stderr,
            String errorMessage, String processID, Boolean finished) {
        m_httpCode = httpCode;
        m_status = status;
        m_exitCode = exitCode;
        m_stdout = stdout;
        m_stderr = stderr;
        m_errorMessage = errorMessage;
        m_processID = processID;
        m_finished = finished;
    }

    /**
     * Reads the gateway's JSON answer (fields status, exit_code, standard_output, error_output,
     * error_message, process_id, finished); an answer that is not JSON is kept as output.
     *
     * @param httpCode the HTTP status
     * @param body the body of the answer
     */
    public PLGridResponse(int httpCode, String body) {
        this(httpCode, parse(body));
    }

    /**
     * A copy, for the answers that read more out of the body.
     *
     * @param response an answer
     */
    protected PLGridResponse(PLGridResponse response) {
        this(response.m_httpCode, response.m_status, response.m_exitCode, response.m_stdout, response.m_stderr,
                response.m_errorMessage, response.m_processID, response.m_finished);
    }

    private PLGridResponse(int httpCode, Object[] f) {
        this(httpCode, (String) f[0], (Integer) f[1], (String) f[2], (String) f[3], (String) f[4], (String) f[5],
                (Boolean) f[6]);
    }

    private static Object[] parse(String body) {
        Object[] f = new Object[7];
        String text = body == null ? "" : body.trim();
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                f[0] = json.optString("status", null);
                f[1] = json.has("exit_code") && !json.isNull("exit_code") ? Integer.valueOf(json.getInt("exit_code")) : null;
                f[2] = json.isNull("standard_output") ? null : json.optString("standard_output", null);
                f[3] = json.isNull("error_output") ? null : json.optString("error_output", null);
                f[4] = json.isNull("error_message") ? null : json.optString("error_message", null);
                f[5] = json.isNull("process_id") ? null : json.optString("process_id", null);
                f[6] = json.has("finished") && !json.isNull("finished") ? Boolean.valueOf(json.getBoolean("finished")) : null;
                return f;
            } catch (RuntimeException e) {
                // not the gateway's JSON: kept as output below
            }
        }
        f[2] = text;
        return f;
    }

    /**
     * @return true when the request was carried out: HTTP success, the gateway's OK (when it sent
     *         a status) and a zero exit code (when it sent one)
     */
    public boolean isResponseOK() {
        return m_httpCode >= 200 && m_httpCode < 300 && (m_status == null || STATUS_OK.equalsIgnoreCase(m_status))
                && (m_exitCode == null || m_exitCode.intValue() == 0);
    }

    /** @return the HTTP status */
    public int getHTTPCode() {
        return m_httpCode;
    }

    /** @return the gateway's status, or null */
    public String getStatus() {
        return m_status;
    }

    /** @return the exit code of the command, -1 when there is none */
    public int getExitCode() {
        return m_exitCode == null ? -1 : m_exitCode.intValue();
    }

    /** @return the exit code of an interactive process, or null while it has none */
    public Integer getInteractiveExitCode() {
        return m_exitCode;
    }

    /** @return the id of an interactive process, or null */
    public String getProcessID() {
        return m_processID;
    }

    /** @return whether an interactive process finished, or null when not told */
    public Boolean isFinished() {
        return m_finished;
    }

    /** @return the standard output, or an empty text */
    public String getStandardOutput() {
        return m_stdout == null ? "" : m_stdout;
    }

    /**
     * @return the standard output, the error output and the gateway's error message, one after
     *         the other (an empty text when there is none)
     */
    public String getCombinedOutput() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { m_stdout, m_stderr, m_errorMessage }) {
            if (part != null && !part.trim().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(part.trim());
            }
        }
        if (sb.length() == 0 && !(m_httpCode >= 200 && m_httpCode < 300)) {
            sb.append("HTTP error code: ").append(m_httpCode);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "HTTP " + m_httpCode + " " + m_status + (m_exitCode != null ? " exit " + m_exitCode : "");
    }
}
