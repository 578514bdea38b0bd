package com.welvitix;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CredentialsManager keeps the credentials of the calculation servers. They are
 * stored in the user folder in the file credentials.dat, encrypted (AES-GCM)
 * with a key derived from the master password; nothing is stored in clear.
 */
public class CredentialsManager {

	private static final Logger logger = LogManager.getLogger(CredentialsManager.class);

	private static final String FILE_NAME = "credentials.dat";
	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final int KEY_ITERATIONS = 65536;
	private static final int FIELD_COUNT = 8;

	private static CredentialsManager m_instance = null;

	private final List<Credentials> m_credentials = new ArrayList<>();

	private String m_masterPassword = null;

	private CredentialsManager() {
	}

	/**
	 * @return the single instance
	 */
	public static synchronized CredentialsManager getInstance() {
		if (m_instance == null) {
			m_instance = new CredentialsManager();
		}
		return m_instance;
	}

	private File getFile() {
		return new File(WELVITIXPreferences.getCACheUserPath(), FILE_NAME);
	}

	/**
	 * Loads the stored credentials with the master password. A wrong password or
	 * an unreadable file leaves the list empty (and is logged).
	 * 
	 * @param masterPassword the master password
	 * @return true when the stored credentials could be read (or there are none)
	 */
	public synchronized boolean loadCredentials(String masterPassword) {
		m_credentials.clear();
		m_masterPassword = masterPassword;
		File file = getFile();
		if (masterPassword == null || !file.isFile()) {
			return masterPassword != null;
		}
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			String text = new String(decrypt(data, masterPassword), StandardCharsets.UTF_8);
			for (String line : text.split("\n")) {
				Credentials cr = decode(line);
				if (cr != null) {
					m_credentials.add(cr);
				}
			}
			return true;
		} catch (IOException | GeneralSecurityException e) {
			logger.error("Cannot read the stored credentials (wrong master password?): " + e.getMessage());
			return false;
		}
	}

	/**
	 * @return the loaded credentials
	 */
	public synchronized List<Credentials> getCredentials() {
		return new ArrayList<>(m_credentials);
	}

	/**
	 * Returns the stored credentials of a server address
	 * (&lt;prefix&gt;&lt;login&gt;@&lt;host&gt;, a trailing path is ignored), or null.
	 * 
	 * @param server the server address
	 * @return the credentials or null
	 */
	public synchronized Credentials forString(String server) {
		Credentials wanted = parse(server);
		if (wanted == null) {
			return null;
		}
		if (m_credentials.isEmpty() && m_masterPassword == null) {
			String password = passwordOfMaster();
			if (password != null) {
				loadCredentials(password);
			}
		}
		for (Credentials cr : m_credentials) {
			if (sameServer(cr, wanted)) {
				return cr;
			}
		}
		return null;
	}

	/**
	 * Returns the credentials of a server, asking for the master password and,
	 * when none with a password or key are stored, for the server password.
	 * Returns null when the user cancels.
	 * 
	 * @param parent the parent of the dialogs
	 * @param server the server address
	 * @return the credentials or null
	 */
	public Credentials getCredentials(Window parent, String server) {
		if (passwordOfMaster() == null) {
			MasterPassword.collectMasterPassword(parent);
		}
		String master = passwordOfMaster();
		if (master == null) {
			return null;
		}
		synchronized (this) {
			if (!master.equals(m_masterPassword)) {
				loadCredentials(master);
			}
		}
		Credentials cr = forString(server);
		if (cr != null && (cr.getPassword() != null || cr.getPrivateKeyPath() != null)) {
			return cr;
		}
		Credentials wanted = parse(server);
		if (wanted == null || GraphicsEnvironment.isHeadless()) {
			return null;
		}
		JPasswordField field = new JPasswordField(20);
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.add(new JLabel(ResourceManager.getMessage("SERVER_PASSWORD_PROMPT", wanted.toString())));
		panel.add(field);
		int answer = JOptionPane.showConfirmDialog(parent, panel, ResourceManager.getResource("SERVER_PASSWORD_TITLE"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer != JOptionPane.OK_OPTION) {
			return null;
		}
		cr = new Credentials(wanted.getProtocol(), wanted.getHostName(), wanted.getLogin(), new String(field.getPassword()),
				null, null, null, false);
		saveCredentialByLoginHostname(cr);
		return cr;
	}

	/**
	 * Makes and stores credentials (replacing those of the same login and host).
	 * 
	 * @param protocol the protocol
	 * @param login the login
	 * @param hostName the host
	 * @param password the password (may be null)
	 * @param privateKeyPath the private key (may be null)
	 * @param passphrase the passphrase of the key (may be null)
	 * @param certificateToBeRetrieved true when a grid certificate has to be
	 *            retrieved
	 * @return the credentials, or null without a host
	 */
	public Credentials getCredentials(Protocol protocol, String login, String hostName, String password,
			String privateKeyPath, String passphrase, boolean certificateToBeRetrieved) {
		if (hostName == null || hostName.trim().isEmpty()) {
			return null;
		}
		Credentials cr = new Credentials(protocol, hostName.trim(), login == null ? null : login.trim(), password,
				privateKeyPath, passphrase, null, certificateToBeRetrieved);
		saveCredentialByLoginHostname(cr);
		return cr;
	}

	/**
	 * Stores credentials, replacing those with the same protocol, login and host.
	 * They are written to disk when a master password is known.
	 * 
	 * @param cr the credentials
	 */
	public synchronized void saveCredentialByLoginHostname(Credentials cr) {
		m_credentials.removeIf(existing -> sameServer(existing, cr));
		m_credentials.add(cr);
		String master = m_masterPassword != null ? m_masterPassword : passwordOfMaster();
		if (master == null) {
			logger.info("No master password: credentials of " + cr + " are kept for this session only");
			return;
		}
		m_masterPassword = master;
		StringBuilder sb = new StringBuilder();
		for (Credentials c : m_credentials) {
			sb.append(encode(c)).append('\n');
		}
		try {
			File file = getFile();
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), encrypt(sb.toString().getBytes(StandardCharsets.UTF_8), master));
		} catch (IOException | GeneralSecurityException e) {
			logger.error("Cannot store the credentials", e);
		}
	}

	/**
	 * Forgets a password that its server refused, so that it is asked again; stored
	 * credentials of the server with another password are kept.
	 * 
	 * @param refused the credentials the server refused
	 */
	public synchronized void forgetRefusedPassword(Credentials refused) {
		Credentials stored = forString(refused.toString());
		if (stored != null && stored.getPassword() != null && stored.getPassword().equals(refused.getPassword())) {
			saveCredentialByLoginHostname(new Credentials(stored.getProtocol(), stored.getHostName(), stored.getLogin(),
					null, stored.getPrivateKeyPath(), stored.getPassphrase(), stored.getCertificateProxy(),
					stored.isCertificateToBeRetrieved()));
		}
	}

	private static String passwordOfMaster() {
		return MasterPassword.getPassword();
	}

	private static boolean sameServer(Credentials a, Credentials b) {
		return a.getProtocol() == b.getProtocol() && equalsIgnoreCase(a.getHostName(), b.getHostName())
				&& (b.getLogin() == null || b.getLogin().equals(a.getLogin()));
	}

	private static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Reads a server address into credentials without secrets, or null. */
	static Credentials parse(String server) {
		if (server == null) {
			return null;
		}
		Protocol protocol = Protocol.forPrefix(server);
		if (protocol == null) {
			return null;
		}
		String rest = server.trim().substring(protocol.getPrefix().length());
		int slash = rest.indexOf('/');
		if (slash >= 0) {
			rest = rest.substring(0, slash);
		}
		String login = null;
		int at = rest.lastIndexOf('@');
		if (at >= 0) {
			login = rest.substring(0, at);
			rest = rest.substring(at + 1);
		}
		if (rest.isEmpty()) {
			return null;
		}
		return new Credentials(protocol, rest, login, null, null, null, null, false);
	}

	private static String encode(Credentials c) {
		String[] fields = { c.getProtocol().name(), c.getHostName(), c.getLogin(), c.getPassword(), c.getPrivateKeyPath(),
				c.getPassphrase(), c.getCertificateProxy(), Boolean.toString(c.isCertificateToBeRetrieved()) };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(fields[i] == null ? "-" : "+" + URLEncoder.encode(fields[i], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private static Credentials decode(String line) {
		String[] parts = line.split("\t", -1);
		if (parts.length != FIELD_COUNT) {
			return null;
		}
		String[] f = new String[FIELD_COUNT];
		for (int i = 0; i < FIELD_COUNT; i++) {
			f[i] = parts[i].startsWith("+") ? URLDecoder.decode(parts[i].substring(1), StandardCharsets.UTF_8) : null;
		}
		try {
			return new Credentials(Protocol.valueOf(f[0]), f[1], f[2], f[3], f[4], f[5], f[6], Boolean.parseBoolean(f[7]));
		} catch (IllegalArgumentException | NullPointerException e) {
			logger.warn("Skipping unreadable stored credentials");
			return null;
		}
	}

	private static SecretKeySpec key(String password, byte[] salt) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, 256);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	/** Encrypts: salt, IV, then the AES-GCM cipher text. */
	static byte[] encrypt(byte[] plain, String password) throws GeneralSecurityException {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[SALT_LENGTH];
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(salt);
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
		byte[] body = cipher.doFinal(plain);
		byte[] out = new byte[SALT_LENGTH + IV_LENGTH + body.length];
		System.arraycopy(salt, 0, out, 0, SALT_LENGTH);
		System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
		System.arraycopy(body, 0, out, SALT_LENGTH + IV_LENGTH, body.length);
		return out;
	}

	/** Decrypts what {@link #encrypt(byte[], String)} wrote; a wrong password fails. */
	static byte[] decrypt(byte[] data, String password) throws GeneralSecurityException {
		if (data.length < SALT_LENGTH + IV_LENGTH) {
			throw new GeneralSecurityException("Credentials file too short");
		}
		byte[] salt = Arrays.copyOfRange(data, 0, SALT_LENGTH);
		byte[] iv = Arrays.copyOfRange(data, SALT_LENGTH, SALT_LENGTH + IV_LENGTH);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
		return cipher.doFinal(data, SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
	}
}
