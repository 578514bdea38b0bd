package com.welvitix.queue.ssh;

import java.util.ArrayList;
import java.util.List;

/**
 * What a command run on a server over SSH gave back: its standard output, its error output and
 * its exit status.
 */
public class ExecResult {

    private final String m_command;
    private final String m_stdout;
    private final String m_stderr;
    private final int m_exitStatus;

    /**
     * @param command the command line
     * @param stdout its standard output
     * @param stderr its error output
     * @param exitStatus its exit status (-1 when the server sent none)
     */
    public ExecResult(String command, String stdout, String stderr, int exitStatus) {
        m_command = command;
        m_stdout = stdout == null ? "" : stdout;
        m_stderr = stderr == null ? "" : stderr;
        m_exitStatus = exitStatus;
    }

    /**
     * A copy, for the results that read more out of the output.
     *
     * @param result a result
     */
    protected ExecResult(ExecResult result) {
        this(result.m_command, result.m_stdout, result.m_stderr, result.m_exitStatus);
    }

    /** @return the command line */
    public String getCommand() {
        return m_command;
    }

    /** @return the standard output */
    public String getStdout() {
        return m_stdout;
    }

    /** @return the error output */
    public String getStderr() {
        return m_stderr;
    }

    /** @return the exit status, 0 for success, -1 when the server sent none */
    public int getExitStatus() {
        return m_exitStatus;
    }

    /** @return true when the command wrote anything, on either output */
    public boolean isAnyOutput() {
        return !m_stdout.trim().isEmpty() || !m_stderr.trim().isEmpty();
    }

    /** @return the lines of the standard output, without line ends */
    public List<String> getStdoutLines() {
        return splitLines(m_stdout);
    }

    /** @return the lines of the error output, without line ends */
    public List<String> getStderrLines() {
        return splitLines(m_stderr);
    }

    static List<String> splitLines(String text) {
        List<String> lines = new ArrayList<String>();
        if (text == null || text.isEmpty()) {
            return lines;
        }
        for (String line : text.split("\r?\n", -1)) {
            lines.add(line);
        }
        if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    @Override
    public String toString() {
        return m_command + " -> " + m_exitStatus;
    }
}
