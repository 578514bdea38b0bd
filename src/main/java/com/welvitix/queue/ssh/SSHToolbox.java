package com.welvitix.queue.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.welvitix.Protocol;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helpers for the calculation servers reached over SSH: opening a session, asking the server
 * folder for its engines, listing the queue, and turning command results into messages.
 */
public final class SSHToolbox {

    private static final Logger logger = LogManager.getLogger(SSHToolbox.class);

    /** the folder of the WELVITIX server in the login's home */
    public static final String SERVER_FOLDER = "WELVITIX_server";

    /** the command of the server, run in its folder */
    public static final String SERVER_COMMAND = "./welvitix";

    /** milliseconds to wait for a connection when nothing else is asked */
    public static final int DEFAULT_CONNECT_TIMEOUT = 30000;

    /** port of SSH when the host names none */
    public static final int DEFAULT_PORT = 22;

    private SSHToolbox() {
    }

    /**
     * Opens a session with a password or a private key (without passphrase).
     *
     * @param protocol the protocol of the server (SSH, QUEUE or STRICTQUEUE)
     * @param login the login
     * @param host the host, optionally with ":port"
     * @param password the password, or null
     * @param privateKeyPath the private key file, or null
     * @param knownHosts the known hosts file (created when missing)
     * @return the connected session
     * @throws JSchException when the connection or the authentication fails
     */
    public static Session createSession(Protocol protocol, String login, String host, String password,
            String privateKeyPath, File knownHosts) throws JSchException {
        return createSession(protocol, login, host, password, privateKeyPath, null, knownHosts, DEFAULT_CONNECT_TIMEOUT);
    }

    /**
     * Opens a session. The host key is checked against the known hosts file: a host seen for the
     * first time is added to it, a host whose key changed is refused.
     *
     * @param protocol the protocol of the server; SSH is used whatever it is (a PLGrid account's
     *            host is reached over SSH too when the server is installed)
     * @param login the login
     * @param host the host, optionally with ":port"
     * @param password the password, or null
     * @param privateKeyPath the private key file, or null
     * @param passphrase the passphrase of the private key, or null
     * @param knownHosts the known hosts file (created when missing), or null for none kept
     * @param timeoutMillis milliseconds to wait for the connection
     * @return the connected session
     * @throws JSchException when the connection or the authentication fails
     */
    public static Session createSession(Protocol protocol, String login, String host, String password,
            String privateKeyPath, String passphrase, File knownHosts, int timeoutMillis) throws JSchException {
        if (host == null || host.trim().isEmpty()) {
            throw new JSchException("No host given");
        }
        String hostName = host.trim();
        int port = DEFAULT_PORT;
        int colon = hostName.lastIndexOf(':');
        if (colon > 0 && hostName.indexOf(':') == colon) {
            try {
                port = Integer.parseInt(hostName.substring(colon + 1));
                hostName = hostName.substring(0, colon);
            } catch (NumberFormatException e) {
                throw new JSchException("Not a port number in " + host);
            }
        }
        JSch jsch = new JSch();
        if (knownHosts != null) {
            try {
                if (knownHosts.getParentFile() != null) {
                    knownHosts.getParentFile().mkdirs();
                }
                knownHosts.createNewFile();
            } catch (IOException e) {
                throw new JSchException("Cannot create " + knownHosts + ": " + e.getMessage());
            }
            jsch.setKnownHosts(knownHosts.getAbsolutePath());
        }
        if (privateKeyPath != null && !privateKeyPath.isEmpty()) {
            jsch.addIdentity(privateKeyPath, passphrase != null && !passphrase.isEmpty() ? passphrase : null);
        }
        Session session = jsch.getSession(login, hostName, port);
        if (password != null) {
            session.setPassword(password);
        }
        session.setConfig("StrictHostKeyChecking", knownHosts != null ? "ask" : "no");
        session.setConfig("PreferredAuthentications", "publickey,keyboard-interactive,password");
        session.setUserInfo(new HostKeyUserInfo(password, passphrase));
        session.setServerAliveInterval(60000);
        logger.info("Connecting to " + login + "@" + hostName + ":" + port + " (" + protocol + ")");
        session.connect(timeoutMillis);
        return session;
    }

    /**
     * Asks the server folder which engines it offers.
     *
     * @param session an open session
     * @param serverFolder the folder of the server in the login's home
     * @param all true to list the engines the server's licence does not grant too
     * @return the engines and the command's outputs
     * @throws JSchException when the command cannot be run
     * @throws IOException when its outputs cannot be read
     */
    public static QueryEnginesResult queryAvailableEngines(Session session, String serverFolder, boolean all)
            throws JSchException, IOException {
        String command = "cd " + quote(serverFolder) + " && " + SERVER_COMMAND + " engines" + (all ? " --all" : "");
        return new QueryEnginesResult(new SSHExec(session).execute(command));
    }

    /**
     * Lists the queue of the cluster with the server's qstat.sh (or the plain qstat when the
     * server has none).
     *
     * @param session an open session
     * @return the jobs and the command's outputs
     * @throws JSchException when the command cannot be run
     * @throws IOException when its outputs cannot be read
     */
    public static QStatResult qstat(Session session) throws JSchException, IOException {
        String command = "cd " + SERVER_FOLDER + " 2>/dev/null; if [ -x ./qstat.sh ]; then ./qstat.sh; else qstat; fi";
        return new QStatResult(new SSHExec(session).execute(command));
    }

    /**
     * @param result the result of a command
     * @param labelled true to label the outputs and add the exit status
     * @return the outputs of the command as one text
     */
    public static String aggregateMessages(ExecResult result, boolean labelled) {
        StringBuilder sb = new StringBuilder();
        String out = trimEnd(result.getStdout());
        String err = trimEnd(result.getStderr());
        if (!out.isEmpty()) {
            sb.append(labelled ? "output:\n" : "").append(out);
        }
        if (!err.isEmpty()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(labelled ? "errors:\n" : "").append(err);
        }
        if (labelled) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append("exit status ").append(result.getExitStatus());
        }
        return sb.toString();
    }

    /**
     * @param result the result of a failed command
     * @param header what failed
     * @return a message with the header, the exit status and the error output
     */
    public static String aggregateErrorMessages(ExecResult result, String header) {
        StringBuilder sb = new StringBuilder(header).append(" (exit status ").append(result.getExitStatus()).append(')');
        String err = trimEnd(result.getStderr());
        if (!err.isEmpty()) {
            sb.append(":\n").append(err);
        }
        return sb.toString();
    }

    /**
     * @param text a text
     * @return the text quoted for a POSIX shell
     */
    public static String quote(String text) {
        return "'" + text.replace("'", "'\\''") + "'";
    }

    private static String trimEnd(String s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * Answers JSch's questions without a dialog: the password and passphrase given, yes to
     * adding a host seen for the first time, no to anything else (a changed host key).
     */
    private static class HostKeyUserInfo implements UserInfo {
        private final String m_password;
        private final String m_passphrase;

        HostKeyUserInfo(String password, String passphrase) {
            m_password = password;
            m_passphrase = passphrase;
        }

        @Override
        public String getPassphrase() {
            return m_passphrase;
        }

        @Override
        public String getPassword() {
            return m_password;
        }

        @Override
        public boolean promptPassword(String message) {
            return m_password != null;
        }

        @Override
        public boolean promptPassphrase(String message) {
            return m_passphrase != null;
        }

        @Override
        public boolean promptYesNo(String message) {
            boolean newHost = message != null && message.contains("can't be established");
            logger.info((newHost ? "Accepting new host: " : "Refusing: ") + message);
            return newHost;
        }

        @Override
        public void showMessage(String message) {
            logger.info(message);
        }
    }
}
