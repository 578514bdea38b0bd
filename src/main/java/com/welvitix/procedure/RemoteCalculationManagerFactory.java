package com.welvitix.procedure;

import com.commonplatform.iplugin.IRemoteCalculationManager;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.Protocol;
import com.welvitix.queue.ssh.SSHSessionManager;
import com.welvitix.queue.ssh.WELVITIXOverSSHCalculationManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gives the calculation manager of a server address: the one the dispatcher already knows, or a
 * new one made from the stored credentials of the server.
 */
public class RemoteCalculationManagerFactory {

    private static final Logger logger = LogManager.getLogger(RemoteCalculationManagerFactory.class);

    /** seconds to wait for an SSH connection */
    private static final int CONNECT_TIMEOUT = 10;

    private RemoteCalculationManagerFactory() {
    }

    /**
     * @param url a server address
     * @return its calculation manager, or null when the address cannot be handled (unknown
     *         protocol, no stored credentials)
     */
    public static IRemoteCalculationManager get(String url) {
        IRemoteCalculationManager known = ProcedureDispatcher.getInstance().getRemote(url);
        if (known != null) {
            return known;
        }
        Protocol protocol = Protocol.forPrefix(url);
        if (protocol == null || protocol == Protocol.PLGRID) {
            logger.warn("No calculation manager for " + url);
            return null;
        }
        try {
            Credentials credentials = CredentialsManager.getInstance().forString(url);
            if (credentials == null) {
                logger.warn("No credentials stored for " + url);
                return null;
            }
            SSHSessionManager sessions = new SSHSessionManager(credentials, null, Integer.valueOf(CONNECT_TIMEOUT));
            return new WELVITIXOverSSHCalculationManager(credentials.getURI(), sessions);
        } catch (Exception e) {
            logger.error("Cannot make a calculation manager for " + url, e);
            return null;
        }
    }
}
