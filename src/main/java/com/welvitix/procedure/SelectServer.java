package com.welvitix.procedure;

import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.commonplatform.plugin.EngineInfo;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.MasterPassword;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog that picks the calculation server: this computer or a server address
 * (<code>ssh://login@host</code>, ...). Choosing a server connects to it, asks for its engines
 * and makes it the current calculation server; a listener is told the outcome.
 */
public class SelectServer extends JDialog implements ServerConnectionListener {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogManager.getLogger(SelectServer.class);

    /** the preference node and key of the current calculation server */
    private static final String PREFS_NODE = "com/welvitix/workspace";
    private static final String KEY_CURRENT_SERVER = "CurrentCalculationServer";
    /** key of the servers used before, one a line */
    private static final String KEY_KNOWN_SERVERS = "KnownCalculationServers";
    /** milliseconds to wait for a server */
    private static final long CONNECT_TIMEOUT = 60000;

    private static Map<String, EngineInfo> s_localEngines = new HashMap<String, EngineInfo>();

    private final ServerConnectionListener m_listener;
    private final boolean m_allowLocal;
    private final JComboBox<String> m_servers = new JComboBox<String>();
    private final JLabel m_status = new JLabel(" ");
    private final JButton m_ok = new JButton("OK");
    private boolean m_successful;
    private boolean m_displayEngineInfoMessage = true;
    private String m_selectedUrl;

    /**
     * @param parent the parent window
     * @param allowLocal true to offer this computer too
     */
    public SelectServer(Window parent, boolean allowLocal) {
        this(parent, null, allowLocal);
    }

    /**
     * @param parent the parent window
     * @param listener told how connecting ended, may be null
     * @param allowLocal true to offer this computer too
     */
    public SelectServer(Window parent, ServerConnectionListener listener, boolean allowLocal) {
        super(parent, "Select Server", ModalityType.APPLICATION_MODAL);
        m_listener = listener;
        m_allowLocal = allowLocal;
        m_servers.setEditable(true);
        for (String server : getKnownServers()) {
            if (allowLocal || !Util.isLocalAddress(server)) {
                m_servers.addItem(server);
            }
        }
        String current = WELVITIXPreferences.getCurrentCalculationServer();
        if (allowLocal || !Util.isLocalAddress(current)) {
            m_servers.setSelectedItem(current);
        }
        JPanel main = new JPanel(new BorderLayout(5, 5));
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        main.add(new JLabel("Calculation server (localhost or ssh://login@host, queue://login@host):"),
                BorderLayout.NORTH);
        main.add(m_servers, BorderLayout.CENTER);
        main.add(m_status, BorderLayout.SOUTH);
        JButton cancel = new JButton("Cancel");
        m_ok.addActionListener(e -> connect());
        cancel.addActionListener(e -> {
            dispose();
            if (m_listener != null) {
                m_listener.cancelled();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(m_ok);
        buttons.add(cancel);
        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(m_ok);
        pack();
        setLocationRelativeTo(parent);
    }

    private static List<String> getKnownServers() {
        Set<String> servers = new LinkedHashSet<String>();
        servers.add(ProcedureDispatcher.LOCALHOST);
        String stored = Preferences.userRoot().node(PREFS_NODE).get(KEY_KNOWN_SERVERS, "");
        for (String s : stored.split("\n")) {
            if (!s.trim().isEmpty()) {
                servers.add(s.trim());
            }
        }
        return new ArrayList<String>(servers);
    }

    /**
     * Makes a server the current calculation server and remembers it.
     */
    private static void storeCurrentServer(String url) {
        Preferences prefs = Preferences.userRoot().node(PREFS_NODE);
        prefs.put(KEY_CURRENT_SERVER, url);
        List<String> known = getKnownServers();
        if (!known.contains(url)) {
            known.add(url);
        }
        known.remove(ProcedureDispatcher.LOCALHOST);
        prefs.put(KEY_KNOWN_SERVERS, String.join("\n", known));
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            logger.warn("Cannot store the calculation server", e);
        }
    }

    private void connect() {
        Object item = m_servers.getEditor().getItem();
        String url = item == null ? "" : item.toString().trim();
        if (url.isEmpty()) {
            return;
        }
        if (Util.isLocalAddress(url) && !m_allowLocal) {
            m_status.setText("This computer cannot be used here");
            return;
        }
        if (!Util.isLocalAddress(url) && url.indexOf("://") < 0) {
            m_status.setText("Give the server as <protocol>://login@host");
            return;
        }
        if (!Util.isLocalAddress(url) && ProcedureDispatcher.getInstance().getRemote(url) == null) {
            Credentials cr = CredentialsManager.getInstance().getCredentials(this, url);
            if (cr == null) {
                return;
            }
        }
        m_selectedUrl = Util.isLocalAddress(url) ? ProcedureDispatcher.LOCALHOST : url;
        m_ok.setEnabled(false);
        m_status.setText("Connecting to " + m_selectedUrl + " ...");
        retrieveEngineNames(m_selectedUrl, null, this, this, false);
    }

    /** @return true when a server was chosen and reached */
    public boolean isSuccessfull() {
        return m_successful;
    }

    /**
     * @param decorated true for the name shown to the user
     * @return the chosen server, or null
     */
    public String getSelectedUrl(boolean decorated) {
        if (m_selectedUrl == null) {
            return null;
        }
        return decorated ? WELVITIXPreferences.getServerNameDecorated(m_selectedUrl) : m_selectedUrl;
    }

    /** @param display true to list the engines of the server after connecting */
    public void setDisplayEngineInfoMessage(boolean display) {
        m_displayEngineInfoMessage = display;
    }

    @Override
    public void connected(Map<String, EngineInfo> availableEngines) {
        Map<String, EngineInfo> engines = availableEngines != null ? availableEngines : getAvailableEngines(m_selectedUrl);
        SwingUtilities.invokeLater(() -> {
            m_successful = true;
            storeCurrentServer(m_selectedUrl);
            dispose();
            if (m_displayEngineInfoMessage) {
                StringBuilder sb = new StringBuilder("Engines on " + m_selectedUrl + ":");
                for (EngineInfo info : engines.values()) {
                    sb.append("\n  ").append(info.getEngineName()).append(" (up to ").append(info.getMaxProcesses())
                            .append(" processes)");
                }
                JOptionPane.showMessageDialog(getOwner(), sb.toString(), "Select Server",
                        JOptionPane.INFORMATION_MESSAGE);
            }
            if (m_listener != null) {
                m_listener.connected(engines);
            }
        });
    }

    @Override
    public void failed(Exception ex) {
        SwingUtilities.invokeLater(() -> {
            m_ok.setEnabled(true);
            m_status.setText("Cannot connect: " + ex.getMessage());
            if (m_listener != null) {
                m_listener.failed(ex);
            }
        });
    }

    @Override
    public void cancelled() {
        SwingUtilities.invokeLater(() -> {
            m_ok.setEnabled(true);
            m_status.setText("The server offers no engines");
            if (m_listener != null) {
                m_listener.cancelled();
            }
        });
    }

    @Override
    public void timeouted() {
        SwingUtilities.invokeLater(() -> {
            m_ok.setEnabled(true);
            m_status.setText("The server did not answer");
            if (m_listener != null) {
                m_listener.timeouted();
            }
        });
    }

    /**
     * Asks a server for its engines on a separate thread and tells the listener the outcome.
     *
     * @param url the server (localhost for this computer)
     * @param credentials credentials to use, null for the stored ones (the master password is asked
     *            first when it is not known and the call is not quiet)
     * @param listener told the outcome
     * @param parent the component that waits (for messages)
     * @param quiet true to show no message when connecting fails
     */
    public static void retrieveEngineNames(final String url, final Credentials credentials,
            final ServerConnectionListener listener, final Component parent, final boolean quiet) {
        if (url == null || Util.isLocalAddress(url)) {
            listener.connected(getAvailableLocalEngines());
            return;
        }
        if (!quiet && parent != null && ProcedureDispatcher.getInstance().getRemote(url) == null) {
            // the stored credentials of the server open with the master password
            MasterPassword.collectMasterPassword(parent);
        }
        final AtomicBoolean answered = new AtomicBoolean(false);
        Thread worker = new Thread(() -> {
            try {
                IRemoteCalculationManager rcm = RemoteCalculationManagerFactory.get(url);
                if (rcm == null) {
                    throw new RemoteException("Cannot handle the server " + url);
                }
                EngineInfo[] infos = rcm.getEnginesInfo();
                if (answered.getAndSet(true)) {
                    return;
                }
                if (infos == null || infos.length == 0) {
                    listener.cancelled();
                    return;
                }
                ProcedureDispatcher.getInstance().addRemote(url, rcm);
                listener.connected(toMap(infos));
            } catch (Exception e) {
                logger.warn("Cannot connect to " + url, e);
                if (!answered.getAndSet(true)) {
                    if (!quiet && parent != null) {
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parent,
                                "Cannot connect to " + url + ": " + e.getMessage(), "Select Server",
                                JOptionPane.ERROR_MESSAGE));
                    }
                    listener.failed(e);
                }
            }
        }, "Connect to " + url);
        worker.setDaemon(true);
        worker.start();
        Thread watcher = new Thread(() -> {
            try {
                worker.join(CONNECT_TIMEOUT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!answered.getAndSet(true)) {
                listener.timeouted();
            }
        }, "Connect watcher " + url);
        watcher.setDaemon(true);
        watcher.start();
    }

    private static Map<String, EngineInfo> toMap(EngineInfo[] infos) {
        Map<String, EngineInfo> map = new HashMap<String, EngineInfo>();
        for (EngineInfo info : infos) {
            map.put(info.getEngineName(), info);
        }
        return map;
    }

    /**
     * @param url a server
     * @return its engines by name: the local ones, or those of a connected server (empty when
     *         the server is not connected or does not answer)
     */
    public static Map<String, EngineInfo> getAvailableEngines(String url) {
        if (url == null || Util.isLocalAddress(url)) {
            return getAvailableLocalEngines();
        }
        IRemoteCalculationManager rcm = ProcedureDispatcher.getInstance().getRemote(url);
        if (rcm != null) {
            try {
                return toMap(rcm.getEnginesInfo());
            } catch (RemoteException e) {
                logger.warn("Cannot get the engines of " + url, e);
            }
        }
        return new HashMap<String, EngineInfo>();
    }

    /** @return the engines of this computer by name */
    public static synchronized Map<String, EngineInfo> getAvailableLocalEngines() {
        return new HashMap<String, EngineInfo>(s_localEngines);
    }

    /** @param engines the engines of this computer */
    public static synchronized void setAvailableLocalEngines(EngineInfo[] engines) {
        s_localEngines = toMap(engines);
    }
}
