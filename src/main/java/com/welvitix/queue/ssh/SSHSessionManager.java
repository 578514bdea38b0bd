package com.welvitix.queue.ssh;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.Protocol;
import com.welvitix.WELVITIXPreferences;

import java.awt.Window;
import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps one SSH session to a calculation server open and opens it again when it was dropped.
 * The credentials are given, or looked up in the stored credentials (which need the master
 * password) when the session is first opened; the password is asked when none is stored, and
 * a password the server refuses is forgotten.
 */
public class SSHSessionManager {

    private static final Logger logger = LogManager.getLogger(SSHSessionManager.class);

    /** name of the known hosts file in the user folder */
    public static final String KNOWN_HOSTS_FILE = "known_hosts.txt";

    private final Protocol m_protocol;
    private final String m_login;
    private final String m_host;
    private final File m_knownHosts;
    private final int m_timeoutMillis;
    private Credentials m_credentials;
    private Session m_session;

    /**
     * @param credentials the credentials of the server
     * @param knownHosts the known hosts file, or null for the one in the user folder
     * @param timeout how long to wait for a connection: milliseconds (values under 1000 are
     *            taken as seconds); null for the default
     */
    public SSHSessionManager(Credentials credentials, File knownHosts, Integer timeout) {
        m_credentials = credentials;
        m_protocol = credentials.getProtocol();
        m_login = credentials.getLogin();
        m_host = credentials.getHostName();
        m_knownHosts = knownHosts != null ? knownHosts : defaultKnownHosts();
        m_timeoutMillis = toMillis(timeout);
    }

    /**
     * The credentials are looked up in the stored ones when the session is opened.
     *
     * @param protocol the protocol of the server
     * @param login the login
     * @param host the host
     * @param knownHosts the known hosts file, or null for the one in the user folder
     */
    public SSHSessionManager(Protocol protocol, String login, String host, File knownHosts) {
        m_protocol = protocol;
        m_login = login;
        m_host = host;
        m_knownHosts = knownHosts != null ? knownHosts : defaultKnownHosts();
        m_timeoutMillis = SSHToolbox.DEFAULT_CONNECT_TIMEOUT;
    }

    private static File defaultKnownHosts() {
        return new File(WELVITIXPreferences.getCACheUserPath(), KNOWN_HOSTS_FILE);
    }

    private static int toMillis(Integer timeout) {
        if (timeout == null || timeout.intValue() <= 0) {
            return SSHToolbox.DEFAULT_CONNECT_TIMEOUT;
        }
        return timeout.intValue() < 1000 ? timeout.intValue() * 1000 : timeout.intValue();
    }

    /**
     * @return the open session; a dropped or closed one is opened again
     * @throws JSchException when no credentials are known or the connection fails
     */
    public synchronized Session getSession() throws JSchException {
        if (m_session != null && m_session.isConnected()) {
            return m_session;
        }
        Credentials cr = getCredentials();
        try {
            m_session = SSHToolbox.createSession(m_protocol, cr.getLogin(), cr.getHostName(), cr.getPassword(),
                    cr.getPrivateKeyPath(), cr.getPassphrase(), m_knownHosts, m_timeoutMillis);
        } catch (JSchException e) {
            // an OpenSSH server that saw the password too often ends with this message instead
            if ("Auth fail".equals(e.getMessage()) || String.valueOf(e.getMessage()).contains("Too many authentication failures")) {
                CredentialsManager.getInstance().forgetRefusedPassword(cr);
                m_credentials = null;
            }
            throw e;
        }
        logger.info("SSH session open to " + cr);
        return m_session;
    }

    /**
     * @return the credentials of the server (the password is asked when none is given or stored)
     * @throws JSchException when none are given, stored or typed
     */
    public synchronized Credentials getCredentials() throws JSchException {
        if (m_credentials == null || m_credentials.getPassword() == null && m_credentials.getPrivateKeyPath() == null) {
            String server = (m_protocol == null ? Protocol.SSH : m_protocol).getPrefix()
                    + (m_login == null || m_login.isEmpty() ? "" : m_login + "@") + m_host;
            m_credentials = CredentialsManager.getInstance().forString(server);
            if (m_credentials == null || m_credentials.getPassword() == null && m_credentials.getPrivateKeyPath() == null) {
                m_credentials = CredentialsManager.getInstance().getCredentials((Window) null, server);
            }
            if (m_credentials == null) {
                throw new JSchException("No stored credentials for " + server);
            }
        }
        return m_credentials;
    }

    /** @return the protocol of the server */
    public Protocol getProtocol() {
        return m_protocol;
    }

    /** @return the login */
    public String getLogin() {
        return m_login;
    }

    /** @return the host */
    public String getHost() {
        return m_host;
    }

    /**
     * Closes the session.
     */
    public synchronized void disconnect() {
        if (m_session != null) {
            m_session.disconnect();
            m_session = null;
        }
    }
}
