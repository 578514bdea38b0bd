package com.welvitix;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Chooses the proxy of the program's network connections (licence server, web services,
 * HTTP gateways). The user's settings come first: an HTTP proxy (host and port) with hosts
 * reached directly; without them the choice of the Java platform (system properties, system
 * proxies) applies. Local addresses are always reached directly. A proxy that cannot be reached
 * is told to the user once.
 */
public class WELVITIXProxySelector extends ProxySelector {

    private static final Logger logger = LogManager.getLogger(WELVITIXProxySelector.class);

    /** setting: host of the HTTP proxy */
    public static final String KEY_PROXY_HOST = "ProxyHost";
    /** setting: port of the HTTP proxy */
    public static final String KEY_PROXY_PORT = "ProxyPort";
    /** setting: hosts reached directly, separated by commas or '|', '*' as a wildcard prefix */
    public static final String KEY_NO_PROXY = "ProxyExceptions";

    private static final int DEFAULT_PROXY_PORT = 8080;

    private final JFrame m_frame;
    private final ProxySelector m_platform;
    private final Set<SocketAddress> m_failed = Collections.synchronizedSet(new HashSet<SocketAddress>());

    /**
     * @param frame the frame a proxy failure is shown on (may be null)
     */
    public WELVITIXProxySelector(JFrame frame) {
        m_frame = frame;
        ProxySelector current = ProxySelector.getDefault();
        m_platform = current instanceof WELVITIXProxySelector ? ((WELVITIXProxySelector) current).m_platform : current;
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("No URI");
        }
        String host = uri.getHost();
        List<Proxy> proxies = new ArrayList<Proxy>();
        if (host == null || isLocal(host) || isException(host)) {
            proxies.add(Proxy.NO_PROXY);
            return proxies;
        }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        Proxy configured = getConfiguredProxy();
        if (configured != null && (scheme.equals("http") || scheme.equals("https"))) {
            proxies.add(configured);
            proxies.add(Proxy.NO_PROXY);
            return proxies;
        }
        if (m_platform != null) {
            List<Proxy> platform = m_platform.select(uri);
            if (platform != null && !platform.isEmpty()) {
                return platform;
            }
        }
        proxies.add(Proxy.NO_PROXY);
        return proxies;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        logger.warn("Cannot connect to " + uri + " through proxy " + sa + ": " + (ioe == null ? "" : ioe.getMessage()));
        if (m_platform != null) {
            m_platform.connectFailed(uri, sa, ioe);
        }
        if (sa != null && m_failed.add(sa) && m_frame != null) {
            final String message = "The proxy " + sa + " cannot be reached; connections go without it.";
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(m_frame, message, "Proxy",
                    JOptionPane.WARNING_MESSAGE));
        }
    }

    /** @return the proxy of the user's settings, or null when none is set */
    private static Proxy getConfiguredProxy() {
        String host = WELVITIXPreferences.getPreference(KEY_PROXY_HOST, WELVITIXPreferences.USER);
        if (host == null || host.trim().isEmpty()) {
            return null;
        }
        int port = DEFAULT_PROXY_PORT;
        String p = WELVITIXPreferences.getPreference(KEY_PROXY_PORT, WELVITIXPreferences.USER);
        if (p != null && !p.trim().isEmpty()) {
            try {
                port = Integer.parseInt(p.trim());
            } catch (NumberFormatException e) {
                logger.warn("Proxy port is not a number: " + p);
            }
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host.trim(), port));
    }

    private static boolean isException(String host) {
        String list = WELVITIXPreferences.getPreference(KEY_NO_PROXY, WELVITIXPreferences.USER);
        if (list == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        for (String entry : list.split("[,|;\\s]+")) {
            String e = entry.trim().toLowerCase(Locale.ROOT);
            if (e.isEmpty()) {
                continue;
            }
            if (e.startsWith("*") ? h.endsWith(e.substring(1)) : (h.equals(e) || h.endsWith("." + e))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLocal(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        if (h.equals("localhost") || h.startsWith("127.") || h.equals("[::1]") || h.equals("::1")) {
            return true;
        }
        if (!h.matches("[0-9.]+|\\[?[0-9a-f:]+\\]?")) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(h);
            return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
