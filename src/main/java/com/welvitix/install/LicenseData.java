package com.welvitix.install;

import java.io.File;
import java.net.InetAddress;

/**
 * Where the licence of the workspace comes from: a licence file, an online key, a floating
 * licence server (host and port), or no licence at all (demo mode). Built by the licence source
 * dialog and the scripting API, read by the licence check.
 */
public class LicenseData {

    /** port of a floating licence server when none is given */
    public static final int DEFAULT_SERVER_PORT = 16090;

    private final License.Type m_type;
    private final File m_file;
    private final String m_key;
    private final InetAddress m_server;
    private final int m_port;

    /**
     * A source without data; used for {@link License.Type#NO_LICENSE}.
     *
     * @param type the kind of source
     */
    public LicenseData(License.Type type) {
        this(type, null, null, null, 0);
    }

    /**
     * A licence file.
     *
     * @param type {@link License.Type#LICENSE4J_FILE}
     * @param file the licence file (*.l4j)
     */
    public LicenseData(License.Type type, File file) {
        this(type, file, null, null, 0);
    }

    /**
     * An online licence key.
     *
     * @param type {@link License.Type#LICENSE4J_ONLINE_KEY}
     * @param key the key, XXXXX-XXXXX-XXXXX-XXXXX-XXXXX
     */
    public LicenseData(License.Type type, String key) {
        this(type, null, key == null ? null : key.trim(), null, 0);
    }

    /**
     * A floating licence server.
     *
     * @param type {@link License.Type#LICENSE4J_SERVER}
     * @param server the server
     * @param port its port; 0 or less means {@link #DEFAULT_SERVER_PORT}
     */
    public LicenseData(License.Type type, InetAddress server, int port) {
        this(type, null, null, server, port > 0 ? port : DEFAULT_SERVER_PORT);
    }

    private LicenseData(License.Type type, File file, String key, InetAddress server, int port) {
        m_type = type == null ? License.Type.NO_LICENSE : type;
        m_file = file;
        m_key = key;
        m_server = server;
        m_port = port;
    }

    /** @return the kind of source */
    public License.Type getType() {
        return m_type;
    }

    /** @return the licence file, or null */
    public File getFile() {
        return m_file;
    }

    /** @return the online key, or null */
    public String getKey() {
        return m_key;
    }

    /** @return the floating licence server, or null */
    public InetAddress getServer() {
        return m_server;
    }

    /** @return the port of the floating licence server, 0 for other sources */
    public int getPort() {
        return m_port;
    }

    /**
     * @return the source as shown in messages; an online key shows only its last group
     */
    @Override
    public String toString() {
        switch (m_type) {
        case LICENSE4J_FILE:
            return "license file " + (m_file == null ? "(none)" : m_file.getAbsolutePath());
        case LICENSE4J_ONLINE_KEY:
            if (m_key == null || m_key.length() < 5) {
                return "online key (none)";
            }
            return "online key ...-" + m_key.substring(m_key.length() - 5);
        case LICENSE4J_SERVER:
            return "license server " + (m_server == null ? "(none)" : m_server.getHostName()) + ":" + m_port;
        default:
            return "no license";
        }
    }
}
