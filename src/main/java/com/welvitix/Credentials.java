package com.welvitix;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Credentials are what the workspace needs to reach a calculation server: the
 * protocol, the host, the login and either a password, a private key (with or
 * without a passphrase) or, on PLGrid, a certificate proxy. The server address
 * is &lt;protocol prefix&gt;&lt;login&gt;@&lt;host&gt;, e.g. ssh://alice@cluster.example.org.
 */
public class Credentials {

	/**
	 * How the user authenticates.
	 */
	public enum Type {
		/** SSH with a password. */
		SSH_WITH_PASSWORD("SSH with password"),
		/** SSH with a private key without passphrase. */
		SSH_WITH_PRIVATE_KEY("SSH with private key"),
		/** SSH with a private key and its passphrase. */
		SSH_WITH_PRIVATE_KEY_AND_PASSPHRASE("SSH with private key and passphrase"),
		/** A grid certificate that still has to be retrieved. */
		CERTIFICATE_TO_BE_RETRIEVED("Certificate to be retrieved");

		private final String m_prettyName;

		private Type(String prettyName) {
			m_prettyName = prettyName;
		}

		/** @return the name shown to the user */
		public String getPrettyName() {
			return m_prettyName;
		}
	}

	private final Protocol m_protocol;
	private final String m_hostName;
	private final String m_login;
	private final String m_password;
	private final String m_privateKeyPath;
	private final String m_passphrase;
	private String m_certificateProxy;
	private final boolean m_certificateToBeRetrieved;

	/**
	 * @param protocol the protocol
	 * @param hostName the host
	 * @param login the login
	 * @param password the password (may be null)
	 * @param privateKeyPath the private key file (may be null)
	 * @param passphrase the passphrase of the private key (may be null)
	 * @param certificateProxy the certificate proxy (may be null)
	 * @param certificateToBeRetrieved true when a grid certificate has still to be
	 *            retrieved
	 */
	public Credentials(Protocol protocol, String hostName, String login, String password, String privateKeyPath,
			String passphrase, String certificateProxy, boolean certificateToBeRetrieved) {
		m_protocol = protocol == null ? Protocol.SSH : protocol;
		m_hostName = hostName;
		m_login = login;
		m_password = password;
		m_privateKeyPath = privateKeyPath;
		m_passphrase = passphrase;
		m_certificateProxy = certificateProxy;
		m_certificateToBeRetrieved = certificateToBeRetrieved;
	}

	/** @return the protocol */
	public Protocol getProtocol() {
		return m_protocol;
	}

	/** @return the host */
	public String getHostName() {
		return m_hostName;
	}

	/** @return the login */
	public String getLogin() {
		return m_login;
	}

	/** @return the password, or null */
	public String getPassword() {
		return m_password;
	}

	/** @return the private key file, or null */
	public String getPrivateKeyPath() {
		return m_privateKeyPath;
	}

	/** @return the passphrase of the private key, or null */
	public String getPassphrase() {
		return m_passphrase;
	}

	/** @return the certificate proxy, or null */
	public String getCertificateProxy() {
		return m_certificateProxy;
	}

	/**
	 * Stores the certificate proxy once it has been retrieved (PLGrid).
	 *
	 * @param certificateProxy the certificate proxy (base64), or null
	 */
	public void setCertificateProxy(String certificateProxy) {
		m_certificateProxy = certificateProxy;
	}

	/** @return true when a grid certificate has still to be retrieved */
	public boolean isCertificateToBeRetrieved() {
		return m_certificateToBeRetrieved;
	}

	/**
	 * @return how the user authenticates
	 */
	public Type getType() {
		if (m_certificateToBeRetrieved) {
			return Type.CERTIFICATE_TO_BE_RETRIEVED;
		}
		if (m_privateKeyPath != null && !m_privateKeyPath.isEmpty()) {
			return (m_passphrase != null && !m_passphrase.isEmpty()) ? Type.SSH_WITH_PRIVATE_KEY_AND_PASSPHRASE
					: Type.SSH_WITH_PRIVATE_KEY;
		}
		return Type.SSH_WITH_PASSWORD;
	}

	/**
	 * @return the server address as a URI (protocol prefix, login and host)
	 */
	public URI getURI() {
		try {
			return new URI(toString());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Not a valid server address: " + toString(), e);
		}
	}

	/**
	 * @return the server address, &lt;prefix&gt;&lt;login&gt;@&lt;host&gt;
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(m_protocol.getPrefix());
		if (m_login != null && !m_login.isEmpty()) {
			sb.append(m_login).append('@');
		}
		sb.append(m_hostName == null ? "" : m_hostName);
		return sb.toString();
	}
}
