package com.welvitix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * WELVITIXPreferences is the static store of the workspace settings. Values
 * are kept with java.util.prefs in two scopes: the user scope (2, the
 * default) and the system scope (0, settings shared by every user of the
 * installation, such as the licence server). An installation may enforce
 * values with the file EnforcedPreferences.properties in its folder (see
 * {@link #parseEnforcedPreferences(JFrame)}); enforced values win over stored
 * ones.
 * <p>
 * The install folder comes from the CACHE_PATH setting (set at start); the
 * user folder is a stored setting whose default is the system property
 * CACHE_USER_PATH, or WELVITIX in the home folder.
 */
public class WELVITIXPreferences {

	private static final Logger logger = LogManager.getLogger(WELVITIXPreferences.class);

	/** Scope of the settings shared by all users of the installation. */
	public static final int SYSTEM = 0;

	/** Scope of the settings of the current user. */
	public static final int USER = 2;

	/** Name of the file of enforced settings in the install folder. */
	private static final String ENFORCED_PREFERENCES_FILE = "EnforcedPreferences.properties";

	/** Name of the file holding the build description in the install folder. */
	private static final String BUILD_FILE = "build.txt";

	private static final String NODE = "com/welvitix/workspace";

	private static final String SYSTEM_NODE = "com/welvitix/system";

	private static final String KEY_CACHE_PATH = "CAChePath";
	private static final String KEY_CACHE_USER_PATH = "CACheUserPath";
	private static final String KEY_CACHE_OPEN_FROM_PATH = "CACheOpenFromPath";
	private static final String KEY_CACHE_TMP = "CACheTmp";
	private static final String KEY_EDITION = "Edition";
	private static final String KEY_TESTING_MODE = "TestingMode";
	private static final String KEY_DEVELOPMENT = "DevelopmentEnvironment";
	private static final String KEY_CURRENT_SERVER = "CurrentCalculationServer";
	private static final String KEY_SIMILAR_SETTINGS = "SelectSimilarSettings";
	private static final String KEY_L4J_FILE = "L4JFile";
	private static final String KEY_L4J_ONLINE_KEY = "L4JOnlineKey";
	private static final String KEY_L4J_SERVER = "L4JServer";
	private static final String KEY_L4J_PORT = "L4JPort";

	/** The license server port used when none is set. */
	private static final int DEFAULT_L4J_PORT = 15055;

	/** The local server name. */
	private static final String LOCALHOST = "localhost";

	/** The select-similar options: element, hybridization, charge, ... (1 = on). */
	private static final int[] DEFAULT_SIMILAR_SETTINGS = { 1, 1, 0, 0, 0, 0, 0 };

	/** Defaults of settings read through the generic access (key to value). */
	private static final Map<String, String> DEFAULTS = new HashMap<>();

	static {
		DEFAULTS.put("tipOfTheDayWidth", "460");
		DEFAULTS.put("tipOfTheDayHeight", "340");
		DEFAULTS.put("ShowTips", "true");
		DEFAULTS.put("TipCounter", "0");
	}

	/** Values enforced by the installation (key to value). */
	private static final Map<String, String> m_enforced = new HashMap<>();

	/** The install folder set at start for this run. */
	private static String m_cachePath = null;

	/** The user folder set during this run (wins over the CACHE_USER_PATH property). */
	private static String m_userPath = null;

	private WELVITIXPreferences() {
	}

	// ------------------------------------------------------------------ storage

	private static Preferences node(int scope) {
		return Preferences.userRoot().node(scope == SYSTEM ? SYSTEM_NODE : NODE);
	}

	private static void flush(Preferences prefs) {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			logger.warn("Could not store the preferences: " + e.getMessage());
		}
	}

	/**
	 * Returns a stored value: an enforced value first, then the value of the
	 * scope, then (for the user scope) the system value.
	 */
	private static String lookup(String key, int scope) {
		synchronized (m_enforced) {
			if (m_enforced.containsKey(key)) {
				return m_enforced.get(key);
			}
		}
		String value = node(scope).get(key, null);
		if (value == null && scope != SYSTEM) {
			value = node(SYSTEM).get(key, null);
		}
		return value;
	}

	private static String getString(String key, String def) {
		String value = lookup(key, USER);
		return value == null ? def : value;
	}

	private static boolean getBool(String key, boolean def) {
		String value = lookup(key, USER);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	private static int getInt(String key, int def) {
		String value = lookup(key, USER);
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			logger.warn("Preference " + key + " is not a number: " + value);
			return def;
		}
	}

	private static double getDouble(String key, double def) {
		String value = lookup(key, USER);
		try {
			return value == null ? def : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			logger.warn("Preference " + key + " is not a number: " + value);
			return def;
		}
	}

	private static void put(String key, String value, int scope) {
		Preferences prefs = node(scope);
		if (value == null) {
			prefs.remove(key);
		} else {
			prefs.put(key, value);
		}
		flush(prefs);
	}

	private static void putString(String key, String value) {
		put(key, value, USER);
	}

	private static void putBool(String key, boolean value) {
		put(key, Boolean.toString(value), USER);
	}

	private static void putInt(String key, int value) {
		put(key, Integer.toString(value), USER);
	}

	private static void putDouble(String key, double value) {
		put(key, Double.toString(value), USER);
	}

	// ------------------------------------------------------------------ generic access

	/**
	 * Returns a stored text, or its default (null when it has none).
	 * 
	 * @param key the key
	 * @param scope {@link #SYSTEM} or {@link #USER}
	 * @return the value or null
	 */
	public static String getPreference(String key, int scope) {
		String value = lookup(key, scope);
		return value != null ? value : DEFAULTS.get(key);
	}

	/**
	 * Stores a text (null removes it).
	 * 
	 * @param key the key
	 * @param value the value
	 * @param scope {@link #SYSTEM} or {@link #USER}
	 */
	public static void setPreference(String key, String value, int scope) {
		put(key, value, scope);
	}

	/**
	 * Returns a stored number, or its default (0 when it has none).
	 * 
	 * @param key the key
	 * @param scope {@link #SYSTEM} or {@link #USER}
	 * @return the value
	 */
	public static int getIntPreference(String key, int scope) {
		String value = getPreference(key, scope);
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Stores a number.
	 * 
	 * @param key the key
	 * @param value the value
	 * @param scope {@link #SYSTEM} or {@link #USER}
	 */
	public static void setIntPreference(String key, int value, int scope) {
		put(key, Integer.toString(value), scope);
	}

	/**
	 * Returns a stored flag, or its default (false when it has none).
	 * 
	 * @param key the key
	 * @param scope {@link #SYSTEM} or {@link #USER}
	 * @return the value
	 */
	public static boolean getBooleanPreference(String key, int scope) {
		String value = getPreference(key, scope);
		return value != null && Boolean.parseBoolean(value.trim());
	}

	/**
	 * Stores a flag.
	 * 
	 * @param key the key
	 * @param value the value
	 * @param scope {@link #SYSTEM} or {@link #USER}
	 */
	public static void setBooleanPreference(String key, boolean value, int scope) {
		put(key, Boolean.toString(value), scope);
	}

	/**
	 * Reads the settings that the installation enforces, from
	 * EnforcedPreferences.properties in the install folder (key=value, the keys
	 * of the stored settings). A missing file enforces nothing; an unreadable one
	 * is reported over the frame.
	 * 
	 * @param frame the parent of the error message
	 */
	public static void parseEnforcedPreferences(JFrame frame) {
		File file = new File(getCAChePath(), ENFORCED_PREFERENCES_FILE);
		synchronized (m_enforced) {
			m_enforced.clear();
		}
		if (!file.isFile()) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException | IllegalArgumentException e) {
			logger.error("Cannot read " + file, e);
			if (frame != null && !java.awt.GraphicsEnvironment.isHeadless()) {
				JOptionPane.showMessageDialog(frame, ResourceManager.getMessage("ENFORCED_PREFERENCES_ERROR", file.getPath(), e.getMessage()),
						ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		synchronized (m_enforced) {
			for (String key : props.stringPropertyNames()) {
				m_enforced.put(key, props.getProperty(key).trim());
			}
		}
		logger.info("Enforced preferences: " + props.stringPropertyNames());
	}

	// ------------------------------------------------------------------ folders

	/**
	 * Returns the install folder: the folder set at start (CACHE_PATH), else the
	 * stored one, else the system property CACHE_PATH, else the working folder.
	 * 
	 * @return the install folder
	 */
	public static String getCAChePath() {
		if (m_cachePath != null) {
			return m_cachePath;
		}
		String stored = lookup(KEY_CACHE_PATH, USER);
		if (stored != null && !stored.isEmpty()) {
			return stored;
		}
		return System.getProperty("CACHE_PATH", System.getProperty("user.dir"));
	}

	/**
	 * Sets and stores the install folder.
	 * 
	 * @param path the install folder
	 */
	public static void setCAChePath(String path) {
		m_cachePath = path;
		putString(KEY_CACHE_PATH, path);
		Util.updatePaths();
	}

	/**
	 * Returns the default user folder: the system property CACHE_USER_PATH, or
	 * WELVITIX in the home folder.
	 * 
	 * @return the default user folder
	 */
	public static String getDefaultCACheUserPath() {
		String path = System.getProperty("CACHE_USER_PATH");
		if (path != null && !path.trim().isEmpty()) {
			return new File(path.trim()).getAbsolutePath();
		}
		return System.getProperty("user.home") + File.separator + "WELVITIX";
	}

	/**
	 * Returns the user folder (projects, experiments, messages, temporary files):
	 * the folder set during this run, else the system property CACHE_USER_PATH,
	 * else the stored one, else the default.
	 * 
	 * @return the user folder
	 */
	public static String getCACheUserPath() {
		if (m_userPath != null) {
			return m_userPath;
		}
		String path = System.getProperty("CACHE_USER_PATH");
		if (path != null && !path.trim().isEmpty()) {
			return new File(path.trim()).getAbsolutePath();
		}
		return getString(KEY_CACHE_USER_PATH, getDefaultCACheUserPath());
	}

	/**
	 * Stores the user folder.
	 * 
	 * @param path the user folder
	 */
	public static void setCACheUserPath(String path) {
		m_userPath = (path == null || path.trim().isEmpty()) ? null : path;
		putString(KEY_CACHE_USER_PATH, m_userPath);
		Util.updatePaths();
	}

	/**
	 * Returns the folder of the user's log and message files.
	 * 
	 * @return the messages folder
	 */
	public static File getCACheUserMessagesFolder() {
		return new File(getCACheUserPath(), "Messages");
	}

	/**
	 * Returns the folder of temporary files (set at start).
	 * 
	 * @return the temporary folder
	 */
	public static String getCACheTmp() {
		return getString(KEY_CACHE_TMP, getCACheUserPath() + File.separator + "cachetmp");
	}

	/**
	 * Stores the folder of temporary files.
	 * 
	 * @param path the folder
	 */
	public static void setCACheTmp(String path) {
		putString(KEY_CACHE_TMP, path);
	}

	/**
	 * Returns the folder last used to open files.
	 * 
	 * @return the folder
	 */
	public static String getCACheOpenFromPath() {
		return getString(KEY_CACHE_OPEN_FROM_PATH, getCACheUserPath());
	}

	/**
	 * Stores the folder last used to open files.
	 * 
	 * @param path the folder
	 */
	public static void setCACheOpenFromPath(String path) {
		putString(KEY_CACHE_OPEN_FROM_PATH, path);
	}

	/**
	 * Stores the folder last used to open files.
	 * 
	 * @param dir the folder
	 */
	public static void setCACheOpenFromPath(File dir) {
		putString(KEY_CACHE_OPEN_FROM_PATH, dir == null ? null : dir.getAbsolutePath());
	}

	/**
	 * Returns the docking layout file shipped with the installation.
	 * 
	 * @return the layout file path
	 */
	public static String getDefaultLayoutPath() {
		return getCAChePath() + File.separator + "Layouts" + File.separator + "default.layout";
	}

	/**
	 * Returns the description of the running build, read from build.txt in the
	 * install folder (or the implementation version of the program).
	 * 
	 * @return the build description
	 */
	public static String getCurrent_build() {
		File file = new File(getCAChePath(), BUILD_FILE);
		if (file.isFile()) {
			try {
				return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8).trim();
			} catch (IOException e) {
				logger.warn("Cannot read " + file);
			}
		}
		String version = WELVITIXPreferences.class.getPackage().getImplementationVersion();
		return version == null ? "development build" : version;
	}

	// ------------------------------------------------------------------ modes, edition

	/**
	 * Returns the edition of the installation: the system property
	 * WELVITIX_EDITION or the stored setting (EU or JP), EU by default.
	 * 
	 * @return the edition
	 */
	public static Edition getEdition() {
		String value = System.getProperty("WELVITIX_EDITION", getString(KEY_EDITION, Edition.EU.name()));
		try {
			return Edition.valueOf(value.trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			logger.warn("Unknown edition " + value + ", using " + Edition.EU);
			return Edition.EU;
		}
	}

	/**
	 * Tells whether the program runs in its development environment (system
	 * property WELVITIX_DEVELOPMENT=true, or the stored setting).
	 * 
	 * @return true in development
	 */
	public static boolean isDevelopmentEnvironment() {
		return Boolean.getBoolean("WELVITIX_DEVELOPMENT") || getBool(KEY_DEVELOPMENT, false);
	}

	/**
	 * Tells whether the program runs under automatic tests (system property
	 * WELVITIX_TESTING=true, or the stored setting); interactive notices are then
	 * skipped.
	 * 
	 * @return true in testing mode
	 */
	public static boolean isTestingMode() {
		return Boolean.getBoolean("WELVITIX_TESTING") || getBool(KEY_TESTING_MODE, false);
	}

	// ------------------------------------------------------------------ servers

	/**
	 * Returns the server that runs calculations ("localhost" by default).
	 * 
	 * @return the server
	 */
	public static String getCurrentCalculationServer() {
		String server = getString(KEY_CURRENT_SERVER, LOCALHOST);
		return server.trim().isEmpty() ? LOCALHOST : server;
	}

	/**
	 * Returns a server as shown to the user: the local machine as
	 * "localhost (this computer)", others unchanged.
	 * 
	 * @param server the server
	 * @return the decorated name
	 */
	public static String getServerNameDecorated(String server) {
		if (server == null || server.trim().isEmpty() || Util.isLocalAddress(server)) {
			return LOCALHOST + " (" + ResourceManager.getResource("THIS_COMPUTER") + ")";
		}
		return server;
	}

	/**
	 * Returns the server of a decorated name (see
	 * {@link #getServerNameDecorated(String)}).
	 * 
	 * @param decorated the decorated name
	 * @param hostOnly true to drop the protocol and the login (leaving the host)
	 * @return the server
	 */
	public static String getServerName(String decorated, boolean hostOnly) {
		if (decorated == null || decorated.trim().isEmpty()) {
			return LOCALHOST;
		}
		String name = decorated.trim();
		if (name.startsWith(LOCALHOST + " (")) {
			return LOCALHOST;
		}
		if (hostOnly) {
			int scheme = name.indexOf("://");
			if (scheme >= 0) {
				name = name.substring(scheme + 3);
			}
			int at = name.lastIndexOf('@');
			if (at >= 0) {
				name = name.substring(at + 1);
			}
		}
		return name;
	}

	/**
	 * Returns the select-similar options (7 flags, 1 = on).
	 * 
	 * @return the options
	 */
	public static int[] getSimilarSettings() {
		int[] result = DEFAULT_SIMILAR_SETTINGS.clone();
		String value = getString(KEY_SIMILAR_SETTINGS, null);
		if (value != null) {
			String[] parts = value.split(",");
			for (int i = 0; i < Math.min(parts.length, result.length); i++) {
				try {
					result[i] = Integer.parseInt(parts[i].trim());
				} catch (NumberFormatException e) {
					logger.warn("Bad select-similar setting: " + value);
				}
			}
		}
		return result;
	}

	/**
	 * Stores the select-similar options.
	 * 
	 * @param options the options
	 */
	public static void setSelectSimilarSettings(int[] options) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < options.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(options[i]);
		}
		putString(KEY_SIMILAR_SETTINGS, sb.toString());
	}

	// ------------------------------------------------------------------ licence sources

	/**
	 * Returns the licence file chosen by the user, or null.
	 * 
	 * @return the licence file path
	 */
	public static String getL4JFile() {
		return emptyToNull(lookup(KEY_L4J_FILE, USER));
	}

	/**
	 * Stores the licence file (null removes it).
	 * 
	 * @param path the licence file path
	 */
	public static void setL4JFile(String path) {
		put(KEY_L4J_FILE, path, USER);
	}

	/**
	 * Returns the online licence key of the user, or with global true the one of
	 * the installation; null when none.
	 * 
	 * @param global true for the installation's key
	 * @return the key or null
	 */
	public static String getL4JOnlineKey(boolean global) {
		return emptyToNull(global ? lookup(KEY_L4J_ONLINE_KEY, SYSTEM) : node(USER).get(KEY_L4J_ONLINE_KEY, null));
	}

	/**
	 * Stores the user's online licence key (null removes it).
	 * 
	 * @param key the key
	 */
	public static void setL4JOnlineKey(String key) {
		put(KEY_L4J_ONLINE_KEY, key, USER);
	}

	/**
	 * Returns the licence server host of the user, or with global true the one of
	 * the installation; null when none.
	 * 
	 * @param global true for the installation's server
	 * @return the host or null
	 */
	public static String getL4JServer(boolean global) {
		return emptyToNull(global ? lookup(KEY_L4J_SERVER, SYSTEM) : node(USER).get(KEY_L4J_SERVER, null));
	}

	/**
	 * Stores the user's licence server host (null removes it).
	 * 
	 * @param host the host
	 */
	public static void setL4JServer(String host) {
		put(KEY_L4J_SERVER, host, USER);
	}

	/**
	 * Returns the licence server port of the user, or with global true the one of
	 * the installation.
	 * 
	 * @param global true for the installation's port
	 * @return the port
	 */
	public static int getL4JPort(boolean global) {
		String value = global ? lookup(KEY_L4J_PORT, SYSTEM) : node(USER).get(KEY_L4J_PORT, null);
		try {
			return value == null ? DEFAULT_L4J_PORT : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_L4J_PORT;
		}
	}

	/**
	 * Stores the user's licence server port.
	 * 
	 * @param port the port
	 */
	public static void setL4JPort(int port) {
		put(KEY_L4J_PORT, Integer.toString(port), USER);
	}

	private static String emptyToNull(String value) {
		return (value == null || value.trim().isEmpty()) ? null : value;
	}

	// ------------------------------------------------------------------ program folder checks

	private static boolean hasProgram(File dir, String... names) {
		for (String name : names) {
			for (String candidate : new String[] { name, name + ".exe", name + ".bat", name + ".sh" }) {
				if (new File(dir, candidate).isFile()) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isProgram(File file) {
		return file != null && file.isFile() && (Util.isWindowsPlatform() ? file.getName().toLowerCase(Locale.ROOT).endsWith(".exe") : file.canExecute());
	}

	/**
	 * Tells whether a folder is an ADF installation (its bin folder holds adf).
	 * 
	 * @param dir the folder
	 * @return true when valid
	 */
	public static boolean isADFWindowsHomeValid(File dir) {
		return dir != null && dir.isDirectory() && hasProgram(new File(dir, "bin"), "adf", "ams");
	}

	/**
	 * Tells whether a folder is a LAMMPS installation (lmp in it or in its bin
	 * folder).
	 * 
	 * @param dir the folder
	 * @return true when valid
	 */
	public static boolean isLAMMPSHomeValid(File dir) {
		return dir != null && dir.isDirectory()
				&& (hasProgram(dir, "lmp", "lmp_serial", "lmp_mpi") || hasProgram(new File(dir, "bin"), "lmp", "lmp_serial", "lmp_mpi"));
	}

	/**
	 * Tells whether a file is a GAMESS program.
	 * 
	 * @param file the file
	 * @return true when valid
	 */
	public static boolean isGAMESSExePathValid(File file) {
		return isProgram(file) || (file != null && file.isFile() && file.getName().toLowerCase(Locale.ROOT).startsWith("rungms"));
	}

	/**
	 * Tells whether a folder holds AutoDockTools (prepare_receptor4.py, possibly in
	 * Utilities24).
	 * 
	 * @param dir the folder
	 * @return true when valid
	 */
	public static boolean isAutoDockToolsDirPathValid(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		return new File(dir, "prepare_receptor4.py").isFile() || new File(new File(dir, "Utilities24"), "prepare_receptor4.py").isFile();
	}

	/**
	 * Tells whether a file is the AutoDock Vina program.
	 * 
	 * @param file the file
	 * @return true when valid
	 */
	public static boolean isAutoDockVinaExePathValid(File file) {
		return isProgram(file) && file.getName().toLowerCase(Locale.ROOT).startsWith("vina");
	}

	/**
	 * Tells whether a folder is an MPICH2 installation (mpiexec in its bin folder).
	 * 
	 * @param dir the folder
	 * @return true when valid
	 */
	public static boolean isMPICH2PathValid(File dir) {
		return dir != null && dir.isDirectory() && (hasProgram(new File(dir, "bin"), "mpiexec") || hasProgram(dir, "mpiexec"));
	}

	/**
	 * Tells whether a folder is a Gaussian installation (g03, g09 or g16 in it).
	 * 
	 * @param dir the folder
	 * @return true when valid
	 */
	public static boolean isGaussianWindowsHomeValid(File dir) {
		return dir != null && dir.isDirectory() && hasProgram(dir, "g03", "g09", "g16");
	}

	// ------------------------------------------------------------------ plain settings

	/** Preference key: hydrogens are hidden in the 3D views. */
	private static final String KEY_SUPPRESS_HYDROGENS = "SuppressHydrogens";

	/**
	 * @return true when hydrogens are hidden in the 3D views
	 */
	public static boolean isSuppressHydrogens() {
		return getBool(KEY_SUPPRESS_HYDROGENS, false);
	}

	/**
	 * Stores the preference SuppressHydrogens: hydrogens are hidden in the 3D views.
	 * 
	 * @param value the new value
	 */
	public static void setSuppressHydrogens(boolean value) {
		putBool(KEY_SUPPRESS_HYDROGENS, value);
	}

	/** Preference key: the save warning about unsatisfied valences is suppressed. */
	private static final String KEY_DONT_SHOW_SAVE_WARN_ON_UNSATISFIED_VALENCE = "DontShowSaveWarnOnUnsatisfiedValence";

	/**
	 * @return true when the save warning about unsatisfied valences is suppressed
	 */
	public static boolean isDontShowSaveWarnOnUnsatisfiedValence() {
		return getBool(KEY_DONT_SHOW_SAVE_WARN_ON_UNSATISFIED_VALENCE, false);
	}

	/**
	 * Stores the preference DontShowSaveWarnOnUnsatisfiedValence: the save warning about unsatisfied valences is suppressed.
	 * 
	 * @param value the new value
	 */
	public static void setDontShowSaveWarnOnUnsatisfiedValence(boolean value) {
		putBool(KEY_DONT_SHOW_SAVE_WARN_ON_UNSATISFIED_VALENCE, value);
	}

	/** Preference key: the window toolbars are shown. */
	private static final String KEY_SHOW_TOOLBAR = "ShowToolbar";

	/**
	 * @return true when the window toolbars are shown
	 */
	public static boolean isShowToolbar() {
		return getBool(KEY_SHOW_TOOLBAR, true);
	}

	/**
	 * Stores the preference ShowToolbar: the window toolbars are shown.
	 * 
	 * @param value the new value
	 */
	public static void setShowToolbar(boolean value) {
		putBool(KEY_SHOW_TOOLBAR, value);
	}

	/** Preference key: drawn atoms are beautified (sprouted) automatically. */
	private static final String KEY_AUTO_SPROUT_TOOL_ENABLED = "AutoSproutToolEnabled";

	/**
	 * @return true when drawn atoms are beautified (sprouted) automatically
	 */
	public static boolean isAutoSproutToolEnabled() {
		return getBool(KEY_AUTO_SPROUT_TOOL_ENABLED, true);
	}

	/**
	 * Stores the preference AutoSproutToolEnabled: drawn atoms are beautified (sprouted) automatically.
	 * 
	 * @param value the new value
	 */
	public static void setAutoSproutToolEnabled(boolean value) {
		putBool(KEY_AUTO_SPROUT_TOOL_ENABLED, value);
	}

	/** Preference key: the structure microscope is shown. */
	private static final String KEY_SHOW_MICROSCOPE = "ShowMicroscope";

	/**
	 * @return true when the structure microscope is shown
	 */
	public static boolean isShowMicroscope() {
		return getBool(KEY_SHOW_MICROSCOPE, false);
	}

	/**
	 * Stores the preference ShowMicroscope: the structure microscope is shown.
	 * 
	 * @param value the new value
	 */
	public static void setShowMicroscope(boolean value) {
		putBool(KEY_SHOW_MICROSCOPE, value);
	}

	/** Preference key: LAMMPS runs in a Docker container. */
	private static final String KEY_LAMMPSIN_DOCKER = "LAMMPSinDocker";

	/**
	 * @return true when LAMMPS runs in a Docker container
	 */
	public static boolean isLAMMPSinDocker() {
		return getBool(KEY_LAMMPSIN_DOCKER, false);
	}

	/**
	 * Stores the preference LAMMPSinDocker: LAMMPS runs in a Docker container.
	 * 
	 * @param value the new value
	 */
	public static void setLAMMPSinDocker(boolean value) {
		putBool(KEY_LAMMPSIN_DOCKER, value);
	}

	/** Preference key: LAMMPS runs under WSL (Windows). */
	private static final String KEY_LAMMPSON_WSL = "LAMMPSonWSL";

	/**
	 * @return true when LAMMPS runs under WSL (Windows)
	 */
	public static boolean isLAMMPSonWSL() {
		return getBool(KEY_LAMMPSON_WSL, false);
	}

	/**
	 * Stores the preference LAMMPSonWSL: LAMMPS runs under WSL (Windows).
	 * 
	 * @param value the new value
	 */
	public static void setLAMMPSonWSL(boolean value) {
		putBool(KEY_LAMMPSON_WSL, value);
	}

	/**
	 * Debug mode (kept work folders, detailed logs) for this run. It is not stored: the loggers are
	 * switched to DEBUG only in the run that turned it on, and the Help menu item that turns it on
	 * stays locked for the rest of that run only.
	 */
	private static volatile boolean m_debugModeEnabled = false;

	/**
	 * @return true when debug mode (kept work folders, detailed logs) is on in this run
	 */
	public static boolean isDebugModeEnabled() {
		return m_debugModeEnabled;
	}

	/**
	 * Turns debug mode (kept work folders, detailed logs) on or off for this run.
	 * 
	 * @param value the new value
	 */
	public static void setDebugModeEnabled(boolean value) {
		m_debugModeEnabled = value;
	}

	/** Preference key: status windows close automatically. */
	private static final String KEY_CLOSE_STATUS_AUTO = "CloseStatusAuto";

	/**
	 * @return true when status windows close automatically
	 */
	public static boolean isCloseStatusAuto() {
		return getBool(KEY_CLOSE_STATUS_AUTO, false);
	}

	/**
	 * Stores the preference CloseStatusAuto: status windows close automatically.
	 * 
	 * @param value the new value
	 */
	public static void setCloseStatusAuto(boolean value) {
		putBool(KEY_CLOSE_STATUS_AUTO, value);
	}

	/** Preference key: spectra are drawn as discrete peaks. */
	private static final String KEY_DISCRETE_SPECTRA_PEAKS = "DiscreteSpectraPeaks";

	/**
	 * @return true when spectra are drawn as discrete peaks
	 */
	public static boolean isDiscreteSpectraPeaks() {
		return getBool(KEY_DISCRETE_SPECTRA_PEAKS, false);
	}

	/**
	 * Stores the preference DiscreteSpectraPeaks: spectra are drawn as discrete peaks.
	 * 
	 * @param value the new value
	 */
	public static void setDiscreteSpectraPeaks(boolean value) {
		putBool(KEY_DISCRETE_SPECTRA_PEAKS, value);
	}

	/** Preference key: the save-as-CSF question is asked. */
	private static final String KEY_SHOW_SAVE_AS_CSFDIALOG = "ShowSaveAsCSFDialog";

	/**
	 * @return true when the save-as-CSF question is asked
	 */
	public static boolean getShowSaveAsCSFDialog() {
		return getBool(KEY_SHOW_SAVE_AS_CSFDIALOG, true);
	}

	/**
	 * Stores the preference ShowSaveAsCSFDialog: the save-as-CSF question is asked.
	 * 
	 * @param value the new value
	 */
	public static void setShowSaveAsCSFDialog(boolean value) {
		putBool(KEY_SHOW_SAVE_AS_CSFDIALOG, value);
	}

	/** Preference key: spreadsheet calculations run one after another. */
	private static final String KEY_ALL_SPREADSHEET_CALCULATIONS_SERIAL = "AllSpreadsheetCalculationsSerial";

	/**
	 * @return true when spreadsheet calculations run one after another
	 */
	public static boolean isAllSpreadsheetCalculationsSerial() {
		return getBool(KEY_ALL_SPREADSHEET_CALCULATIONS_SERIAL, false);
	}

	/**
	 * Stores the preference AllSpreadsheetCalculationsSerial: spreadsheet calculations run one after another.
	 * 
	 * @param value the new value
	 */
	public static void setAllSpreadsheetCalculationsSerial(boolean value) {
		putBool(KEY_ALL_SPREADSHEET_CALCULATIONS_SERIAL, value);
	}

	/** Preference key: the start-up dialog is not shown. */
	private static final String KEY_DONT_SHOW_STARTUP_DIALOG = "DontShowStartupDialog";

	/**
	 * @return true when the start-up dialog is not shown
	 */
	public static boolean isDontShowStartupDialog() {
		return getBool(KEY_DONT_SHOW_STARTUP_DIALOG, false);
	}

	/**
	 * Stores the preference DontShowStartupDialog: the start-up dialog is not shown.
	 * 
	 * @param value the new value
	 */
	public static void setDontShowStartupDialog(boolean value) {
		putBool(KEY_DONT_SHOW_STARTUP_DIALOG, value);
	}

	/** Preference key: the experimental ambient occlusion is offered. */
	private static final String KEY_EXPERIMENTAL_AMBIENT_OCCLUSION_AVAILABLE = "ExperimentalAmbientOcclusionAvailable";

	/**
	 * @return true when the experimental ambient occlusion is offered
	 */
	public static boolean isExperimentalAmbientOcclusionAvailable() {
		return getBool(KEY_EXPERIMENTAL_AMBIENT_OCCLUSION_AVAILABLE, false);
	}

	/**
	 * Stores the preference ExperimentalAmbientOcclusionAvailable: the experimental ambient occlusion is offered.
	 * 
	 * @param value the new value
	 */
	public static void setExperimentalAmbientOcclusionAvailable(boolean value) {
		putBool(KEY_EXPERIMENTAL_AMBIENT_OCCLUSION_AVAILABLE, value);
	}

	/** Preference key: spreadsheets show the extended header. */
	private static final String KEY_SPREADSHEET_EXTENDED_HEADER = "SpreadsheetExtendedHeader";

	/**
	 * @return true when spreadsheets show the extended header
	 */
	public static boolean isSpreadsheetExtendedHeader() {
		return getBool(KEY_SPREADSHEET_EXTENDED_HEADER, false);
	}

	/**
	 * Stores the preference SpreadsheetExtendedHeader: spreadsheets show the extended header.
	 * 
	 * @param value the new value
	 */
	public static void setSpreadsheetExtendedHeader(boolean value) {
		putBool(KEY_SPREADSHEET_EXTENDED_HEADER, value);
	}

	/** Preference key: Quantum ESPRESSO runs under WSL. */
	private static final String KEY_USE_WSLQUANTUM_ESPRESSO = "UseWSLQuantumESPRESSO";

	/**
	 * @return true when Quantum ESPRESSO runs under WSL
	 */
	public static boolean isUseWSLQuantumESPRESSO() {
		return getBool(KEY_USE_WSLQUANTUM_ESPRESSO, false);
	}

	/**
	 * Stores the preference UseWSLQuantumESPRESSO: Quantum ESPRESSO runs under WSL.
	 * 
	 * @param value the new value
	 */
	public static void setUseWSLQuantumESPRESSO(boolean value) {
		putBool(KEY_USE_WSLQUANTUM_ESPRESSO, value);
	}

	/** Preference key: quick QSAR includes Gasteiger charges. */
	private static final String KEY_INCLUDE_GASTEIGER_CHARGES_IN_QUICK_QSAR = "IncludeGasteigerChargesInQuickQSAR";

	/**
	 * @return true when quick QSAR includes Gasteiger charges
	 */
	public static boolean getIncludeGasteigerChargesInQuickQSAR() {
		return getBool(KEY_INCLUDE_GASTEIGER_CHARGES_IN_QUICK_QSAR, false);
	}

	/**
	 * Stores the preference IncludeGasteigerChargesInQuickQSAR: quick QSAR includes Gasteiger charges.
	 * 
	 * @param value the new value
	 */
	public static void setIncludeGasteigerChargesInQuickQSAR(boolean value) {
		putBool(KEY_INCLUDE_GASTEIGER_CHARGES_IN_QUICK_QSAR, value);
	}

	/** Preference key: hit lists are imported as spreadsheets after asking. */
	private static final String KEY_SHOW_HIT_LIST_IMPORT_DIALOG = "ShowHitListImportDialog";

	/**
	 * @return true when hit lists are imported as spreadsheets after asking
	 */
	public static boolean getShowHitListImportDialog() {
		return getBool(KEY_SHOW_HIT_LIST_IMPORT_DIALOG, true);
	}

	/**
	 * Stores the preference ShowHitListImportDialog: hit lists are imported as spreadsheets after asking.
	 * 
	 * @param value the new value
	 */
	public static void setShowHitListImportDialog(boolean value) {
		putBool(KEY_SHOW_HIT_LIST_IMPORT_DIALOG, value);
	}

	/** Preference key: atom numbers are shown. */
	private static final String KEY_SHOW_ATOM_NUMBERS = "ShowAtomNumbers";

	/**
	 * @return true when atom numbers are shown
	 */
	public static boolean getShowAtomNumbers() {
		return getBool(KEY_SHOW_ATOM_NUMBERS, false);
	}

	/**
	 * Stores the preference ShowAtomNumbers: atom numbers are shown.
	 * 
	 * @param value the new value
	 */
	public static void setShowAtomNumbers(boolean value) {
		putBool(KEY_SHOW_ATOM_NUMBERS, value);
	}

	/** Preference key: the new-window dialog is shown. */
	private static final String KEY_SHOW_NEW_WINDOW_DIALOG = "ShowNewWindowDialog";

	/**
	 * @return true when the new-window dialog is shown
	 */
	public static boolean getShowNewWindowDialog() {
		return getBool(KEY_SHOW_NEW_WINDOW_DIALOG, true);
	}

	/**
	 * Stores the preference ShowNewWindowDialog: the new-window dialog is shown.
	 * 
	 * @param value the new value
	 */
	public static void setShowNewWindowDialog(boolean value) {
		putBool(KEY_SHOW_NEW_WINDOW_DIALOG, value);
	}

	/** Preference key: every engine is offered in spreadsheets. */
	private static final String KEY_ALL_ENGINES_AVAILABLE_IN_SPREADSHEET = "AllEnginesAvailableInSpreadsheet";

	/**
	 * @return true when every engine is offered in spreadsheets
	 */
	public static boolean isAllEnginesAvailableInSpreadsheet() {
		return getBool(KEY_ALL_ENGINES_AVAILABLE_IN_SPREADSHEET, false);
	}

	/**
	 * Stores the preference AllEnginesAvailableInSpreadsheet: every engine is offered in spreadsheets.
	 * 
	 * @param value the new value
	 */
	public static void setAllEnginesAvailableInSpreadsheet(boolean value) {
		putBool(KEY_ALL_ENGINES_AVAILABLE_IN_SPREADSHEET, value);
	}

	/** Preference key: periodic boundaries are applied to simulation maps. */
	private static final String KEY_APPLY_PBC2_SIM = "ApplyPBC2SIM";

	/**
	 * @return true when periodic boundaries are applied to simulation maps
	 */
	public static boolean isApplyPBC2SIM() {
		return getBool(KEY_APPLY_PBC2_SIM, false);
	}

	/**
	 * Stores the preference ApplyPBC2SIM: periodic boundaries are applied to simulation maps.
	 * 
	 * @param value the new value
	 */
	public static void setApplyPBC2SIM(boolean value) {
		putBool(KEY_APPLY_PBC2_SIM, value);
	}

	/** Preference key: OpenGL anti-aliasing is on. */
	private static final String KEY_HIGH_QUALITY_RENDERING = "HighQualityRendering";

	/**
	 * @return true when OpenGL anti-aliasing is on
	 */
	public static boolean isHighQualityRendering() {
		return getBool(KEY_HIGH_QUALITY_RENDERING, false);
	}

	/**
	 * Stores the preference HighQualityRendering: OpenGL anti-aliasing is on.
	 * 
	 * @param value the new value
	 */
	public static void setHighQualityRendering(boolean value) {
		putBool(KEY_HIGH_QUALITY_RENDERING, value);
	}

	/** Preference key: rotation is about the centre of the selection. */
	private static final String KEY_ROTATE_ABOUT_SELECTION_CENTER = "RotateAboutSelectionCenter";

	/**
	 * @return true when rotation is about the centre of the selection
	 */
	public static boolean isRotateAboutSelectionCenter() {
		return getBool(KEY_ROTATE_ABOUT_SELECTION_CENTER, false);
	}

	/**
	 * Stores the preference RotateAboutSelectionCenter: rotation is about the centre of the selection.
	 * 
	 * @param value the new value
	 */
	public static void setRotateAboutSelectionCenter(boolean value) {
		putBool(KEY_ROTATE_ABOUT_SELECTION_CENTER, value);
	}

	/** Preference key: electrons of unsatisfied valences are shown. */
	private static final String KEY_SHOW_ELECTRONS_FOR_UNSATISFIED_VALENCE = "ShowElectronsForUnsatisfiedValence";

	/**
	 * @return true when electrons of unsatisfied valences are shown
	 */
	public static boolean isShowElectronsForUnsatisfiedValence() {
		return getBool(KEY_SHOW_ELECTRONS_FOR_UNSATISFIED_VALENCE, false);
	}

	/**
	 * Stores the preference ShowElectronsForUnsatisfiedValence: electrons of unsatisfied valences are shown.
	 * 
	 * @param value the new value
	 */
	public static void setShowElectronsForUnsatisfiedValence(boolean value) {
		putBool(KEY_SHOW_ELECTRONS_FOR_UNSATISFIED_VALENCE, value);
	}

	/** Preference key: locked atoms and atoms of unsatisfied valence are marked. */
	private static final String KEY_SHOW_LOCKED_AND_UNSATISFIED_VALENCE_ATOMS = "ShowLockedAndUnsatisfiedValenceAtoms";

	/**
	 * @return true when locked atoms and atoms of unsatisfied valence are marked
	 */
	public static boolean isShowLockedAndUnsatisfiedValenceAtoms() {
		return getBool(KEY_SHOW_LOCKED_AND_UNSATISFIED_VALENCE_ATOMS, false);
	}

	/**
	 * Stores the preference ShowLockedAndUnsatisfiedValenceAtoms: locked atoms and atoms of unsatisfied valence are marked.
	 * 
	 * @param value the new value
	 */
	public static void setShowLockedAndUnsatisfiedValenceAtoms(boolean value) {
		putBool(KEY_SHOW_LOCKED_AND_UNSATISFIED_VALENCE_ATOMS, value);
	}

	/** Preference key: spectra show a legend. */
	private static final String KEY_SHOW_SPECTRA_LEGEND = "ShowSpectraLegend";

	/**
	 * @return true when spectra show a legend
	 */
	public static boolean isShowSpectraLegend() {
		return getBool(KEY_SHOW_SPECTRA_LEGEND, true);
	}

	/**
	 * Stores the preference ShowSpectraLegend: spectra show a legend.
	 * 
	 * @param value the new value
	 */
	public static void setShowSpectraLegend(boolean value) {
		putBool(KEY_SHOW_SPECTRA_LEGEND, value);
	}

	/** Preference key: only hydrogens bonded to carbon are hidden. */
	private static final String KEY_SUPPRESS_ONLY_HYDROGENS_BONDED_TO_CARBON = "SuppressOnlyHydrogensBondedToCarbon";

	/**
	 * @return true when only hydrogens bonded to carbon are hidden
	 */
	public static boolean isSuppressOnlyHydrogensBondedToCarbon() {
		return getBool(KEY_SUPPRESS_ONLY_HYDROGENS_BONDED_TO_CARBON, false);
	}

	/**
	 * Stores the preference SuppressOnlyHydrogensBondedToCarbon: only hydrogens bonded to carbon are hidden.
	 * 
	 * @param value the new value
	 */
	public static void setSuppressOnlyHydrogensBondedToCarbon(boolean value) {
		putBool(KEY_SUPPRESS_ONLY_HYDROGENS_BONDED_TO_CARBON, value);
	}

	/** Preference key: labels use a bold font. */
	private static final String KEY_USE_BOLD_FONT = "UseBoldFont";

	/**
	 * @return true when labels use a bold font
	 */
	public static boolean isUseBoldFont() {
		return getBool(KEY_USE_BOLD_FONT, false);
	}

	/**
	 * Stores the preference UseBoldFont: labels use a bold font.
	 * 
	 * @param value the new value
	 */
	public static void setUseBoldFont(boolean value) {
		putBool(KEY_USE_BOLD_FONT, value);
	}

	/** Preference key: depth cueing (fog) is on. */
	private static final String KEY_USES_FOG = "UsesFog";

	/**
	 * @return true when depth cueing (fog) is on
	 */
	public static boolean isUsesFog() {
		return getBool(KEY_USES_FOG, false);
	}

	/**
	 * Stores the preference UsesFog: depth cueing (fog) is on.
	 * 
	 * @param value the new value
	 */
	public static void setUsesFog(boolean value) {
		putBool(KEY_USES_FOG, value);
	}

	/** Preference key: perspective projection is used. */
	private static final String KEY_USES_PERSPECTIVE = "UsesPerspective";

	/**
	 * @return true when perspective projection is used
	 */
	public static boolean isUsesPerspective() {
		return getBool(KEY_USES_PERSPECTIVE, true);
	}

	/**
	 * Stores the preference UsesPerspective: perspective projection is used.
	 * 
	 * @param value the new value
	 */
	public static void setUsesPerspective(boolean value) {
		putBool(KEY_USES_PERSPECTIVE, value);
	}

	/** Preference key: system properties are shown in spreadsheets. */
	private static final String KEY_SHOW_SYSTEM_PROPERTIES = "ShowSystemProperties";

	/**
	 * @return true when system properties are shown in spreadsheets
	 */
	public static boolean isShowSystemProperties() {
		return getBool(KEY_SHOW_SYSTEM_PROPERTIES, false);
	}

	/** Preference key: the default keyboard shortcuts are used. */
	private static final String KEY_DEFAULT_KEYBOARD_SHORTCUTS = "DefaultKeyboardShortcuts";

	/**
	 * @return true when the default keyboard shortcuts are used
	 */
	public static boolean isDefaultKeyboardShortcuts() {
		return getBool(KEY_DEFAULT_KEYBOARD_SHORTCUTS, true);
	}

	/** Preference key: the number of concurrent compute threads. */
	private static final String KEY_MAXIMUM_NUMBER_OF_CONCURRENT_COMPUTE_THREADS = "MaximumNumberOfConcurrentComputeThreads";

	/**
	 * @return the number of concurrent compute threads
	 */
	public static int getMaximumNumberOfConcurrentComputeThreads() {
		return getInt(KEY_MAXIMUM_NUMBER_OF_CONCURRENT_COMPUTE_THREADS, Math.max(1, Runtime.getRuntime().availableProcessors()));
	}

	/**
	 * Stores the preference MaximumNumberOfConcurrentComputeThreads: the number of concurrent compute threads.
	 * 
	 * @param value the new value
	 */
	public static void setMaximumNumberOfConcurrentComputeThreads(int value) {
		putInt(KEY_MAXIMUM_NUMBER_OF_CONCURRENT_COMPUTE_THREADS, value);
	}

	/** Preference key: the number of processes of a calculation. */
	private static final String KEY_PARALLELIZATION_LEVEL = "ParallelizationLevel";

	/**
	 * @return the number of processes of a calculation
	 */
	public static int getParallelizationLevel() {
		return getInt(KEY_PARALLELIZATION_LEVEL, 1);
	}

	/**
	 * Stores the preference ParallelizationLevel: the number of processes of a calculation.
	 * 
	 * @param value the new value
	 */
	public static void setParallelizationLevel(int value) {
		putInt(KEY_PARALLELIZATION_LEVEL, value);
	}

	/** Preference key: the number of intervals of XY analysis charts. */
	private static final String KEY_ANALYSIS_XYINTERVAL_COUNT = "AnalysisXYIntervalCount";

	/**
	 * @return the number of intervals of XY analysis charts
	 */
	public static int getAnalysisXYIntervalCount() {
		return getInt(KEY_ANALYSIS_XYINTERVAL_COUNT, 100);
	}

	/**
	 * Stores the preference AnalysisXYIntervalCount: the number of intervals of XY analysis charts.
	 * 
	 * @param value the new value
	 */
	public static void setAnalysisXYIntervalCount(int value) {
		putInt(KEY_ANALYSIS_XYINTERVAL_COUNT, value);
	}

	/** Preference key: the number of GPUs given to LAMMPS (0 for none). */
	private static final String KEY_LAMMPSGPUCOUNT = "LAMMPSGPUCount";

	/**
	 * @return the number of GPUs given to LAMMPS (0 for none)
	 */
	public static int getLAMMPSGPUCount() {
		return getInt(KEY_LAMMPSGPUCOUNT, 0);
	}

	/**
	 * Stores the preference LAMMPSGPUCount: the number of GPUs given to LAMMPS (0 for none).
	 * 
	 * @param value the new value
	 */
	public static void setLAMMPSGPUCount(int value) {
		putInt(KEY_LAMMPSGPUCOUNT, value);
	}

	/** Preference key: the line width multiplier of the 3D views. */
	private static final String KEY_LINE_WIDTH_MULTIPLIER = "LineWidthMultiplier";

	/**
	 * @return the line width multiplier of the 3D views
	 */
	public static int getLineWidthMultiplier() {
		return getInt(KEY_LINE_WIDTH_MULTIPLIER, 1);
	}

	/**
	 * Stores the preference LineWidthMultiplier: the line width multiplier of the 3D views.
	 * 
	 * @param value the new value
	 */
	public static void setLineWidthMultiplier(int value) {
		putInt(KEY_LINE_WIDTH_MULTIPLIER, value);
	}

	/** Preference key: the length of the most recently used file list. */
	private static final String KEY_MRULIMIT = "MRULimit";

	/**
	 * @return the length of the most recently used file list
	 */
	public static int getMRULimit() {
		return getInt(KEY_MRULIMIT, 10);
	}

	/** Preference key: the number of other QSARs kept. */
	private static final String KEY_NUMBER_OF_OTHER_QSARS = "NumberOfOtherQSARS";

	/**
	 * @return the number of other QSARs kept
	 */
	public static int getNumberOfOtherQSARS() {
		return getInt(KEY_NUMBER_OF_OTHER_QSARS, 25);
	}

	/**
	 * Stores the preference NumberOfOtherQSARS: the number of other QSARs kept.
	 * 
	 * @param value the new value
	 */
	public static void setNumberOfOtherQSARS(int value) {
		putInt(KEY_NUMBER_OF_OTHER_QSARS, value);
	}

	/** Preference key: the fixed random seed of QSAR searches. */
	private static final String KEY_QSARFIXED_SEED = "QSARFixedSeed";

	/**
	 * @return the fixed random seed of QSAR searches
	 */
	public static int getQSARFixedSeed() {
		return getInt(KEY_QSARFIXED_SEED, 1);
	}

	/**
	 * Stores the preference QSARFixedSeed: the fixed random seed of QSAR searches.
	 * 
	 * @param value the new value
	 */
	public static void setQSARFixedSeed(int value) {
		putInt(KEY_QSARFIXED_SEED, value);
	}

	/** Preference key: the QSAR test sampling frequency. */
	private static final String KEY_QSARTEST_SAMPLING_FREQUENCY = "QSARTestSamplingFrequency";

	/**
	 * @return the QSAR test sampling frequency
	 */
	public static int getQSARSamplingFrequency() {
		return getInt(KEY_QSARTEST_SAMPLING_FREQUENCY, 5);
	}

	/**
	 * Stores the preference QSARTestSamplingFrequency: the QSAR test sampling frequency.
	 * 
	 * @param value the new value
	 */
	public static void setQSARTestSamplingFrequency(int value) {
		putInt(KEY_QSARTEST_SAMPLING_FREQUENCY, value);
	}

	/** Preference key: the sample count from which QSARs are tested. */
	private static final String KEY_THRESHOLD_FOR_QSARTEST = "ThresholdForQSARTest";

	/**
	 * @return the sample count from which QSARs are tested
	 */
	public static int getThresholdForQSARTest() {
		return getInt(KEY_THRESHOLD_FOR_QSARTEST, 25);
	}

	/**
	 * Stores the preference ThresholdForQSARTest: the sample count from which QSARs are tested.
	 * 
	 * @param value the new value
	 */
	public static void setThresholdForQSARTest(int value) {
		putInt(KEY_THRESHOLD_FOR_QSARTEST, value);
	}

	/** Preference key: the NMR peak width. */
	private static final String KEY_NMRPEAK_WIDTH = "NMRPeakWidth";

	/**
	 * @return the NMR peak width
	 */
	public static double getNMRPeakWidth() {
		return getDouble(KEY_NMRPEAK_WIDTH, 1.0);
	}

	/**
	 * Stores the preference NMRPeakWidth: the NMR peak width.
	 * 
	 * @param value the new value
	 */
	public static void setNMRPeakWidth(double value) {
		putDouble(KEY_NMRPEAK_WIDTH, value);
	}

	/** Preference key: the largest acceptable correlation between QSAR descriptors. */
	private static final String KEY_QSARACCEPTABLE_CORRELATION_MAXIMUM = "QSARAcceptableCorrelationMaximum";

	/**
	 * @return the largest acceptable correlation between QSAR descriptors
	 */
	public static double getQSARAcceptableCorrelationMaximum() {
		return getDouble(KEY_QSARACCEPTABLE_CORRELATION_MAXIMUM, 0.93);
	}

	/**
	 * Stores the preference QSARAcceptableCorrelationMaximum: the largest acceptable correlation between QSAR descriptors.
	 * 
	 * @param value the new value
	 */
	public static void setAcceptableCorrelationMaximum(double value) {
		putDouble(KEY_QSARACCEPTABLE_CORRELATION_MAXIMUM, value);
	}

	/** Preference key: the Python interpreter of DeePMD. */
	private static final String KEY_DEE_PMDPYTHON_PATH = "DeePMDPythonPath";

	/**
	 * @return the Python interpreter of DeePMD
	 */
	public static String getDeePMDPythonPath() {
		return getString(KEY_DEE_PMDPYTHON_PATH, "python3");
	}

	/**
	 * Stores the preference DeePMDPythonPath: the Python interpreter of DeePMD.
	 * 
	 * @param value the new value
	 */
	public static void setDeePMDPythonPath(String value) {
		putString(KEY_DEE_PMDPYTHON_PATH, value);
	}

	/** Preference key: the Quantum ESPRESSO pseudopotential folder. */
	private static final String KEY_QEPSEUDO_POTENTIALS_PATH = "QEPseudoPotentialsPath";

	/**
	 * @return the Quantum ESPRESSO pseudopotential folder
	 */
	public static String getQEPseudoPotentialsPath() {
		return getString(KEY_QEPSEUDO_POTENTIALS_PATH, null);
	}

	/**
	 * Stores the preference QEPseudoPotentialsPath: the Quantum ESPRESSO pseudopotential folder.
	 * 
	 * @param value the new value
	 */
	public static void setQEPseudoPotentialsPath(String value) {
		putString(KEY_QEPSEUDO_POTENTIALS_PATH, value);
	}

	/** Preference key: the Docker image of LAMMPS. */
	private static final String KEY_LAMMPSDOCKER_IMAGE_NAME = "LAMMPSDockerImageName";

	/**
	 * @return the Docker image of LAMMPS
	 */
	public static String getLAMMPSDockerImageName() {
		return getString(KEY_LAMMPSDOCKER_IMAGE_NAME, "lammps/lammps");
	}

	/**
	 * Stores the preference LAMMPSDockerImageName: the Docker image of LAMMPS.
	 * 
	 * @param value the new value
	 */
	public static void setLAMMPSDockerImageName(String value) {
		putString(KEY_LAMMPSDOCKER_IMAGE_NAME, value);
	}

	/** Preference key: the Docker image of DeePMD. */
	private static final String KEY_DEE_PMDDOCKER_IMAGE_NAME = "DeePMDDockerImageName";

	/**
	 * @return the Docker image of DeePMD
	 */
	public static String getDeePMDDockerImageName() {
		return getString(KEY_DEE_PMDDOCKER_IMAGE_NAME, null);
	}

	/**
	 * Stores the preference DeePMDDockerImageName: the Docker image of DeePMD.
	 * 
	 * @param value the new value
	 */
	public static void setDeePMDDockerImageName(String value) {
		putString(KEY_DEE_PMDDOCKER_IMAGE_NAME, value);
	}

	/** Preference key: the external text editor. */
	private static final String KEY_EXTERNAL_EDITOR_PATH = "ExternalEditorPath";

	/**
	 * @return the external text editor
	 */
	public static String getExternalEditorPath() {
		return getString(KEY_EXTERNAL_EDITOR_PATH, null);
	}

	/**
	 * Stores the preference ExternalEditorPath: the external text editor.
	 * 
	 * @param value the new value
	 */
	public static void setExternalEditorPath(String value) {
		putString(KEY_EXTERNAL_EDITOR_PATH, value);
	}

	/** Preference key: the 2D editor (JCHEMPAINT or CHEMDRAW). */
	private static final String KEY_2_DEDITOR = "2DEditor";

	/**
	 * @return the 2D editor (JCHEMPAINT or CHEMDRAW)
	 */
	public static String get2DEditor() {
		return getString(KEY_2_DEDITOR, "JCHEMPAINT");
	}

	/**
	 * Stores the preference 2DEditor: the 2D editor (JCHEMPAINT or CHEMDRAW).
	 * 
	 * @param value the new value
	 */
	public static void set2DEditor(String value) {
		putString(KEY_2_DEDITOR, value);
	}

	/** Preference key: the ADF installation folder. */
	private static final String KEY_ADFWINDOWS_HOME_PATH = "ADFWindowsHomePath";

	/**
	 * @return the ADF installation folder
	 */
	public static String getADFWindowsHomePath() {
		return getString(KEY_ADFWINDOWS_HOME_PATH, "");
	}

	/**
	 * Stores the preference ADFWindowsHomePath: the ADF installation folder.
	 * 
	 * @param value the new value
	 */
	public static void setADFWindowsHomePath(String value) {
		putString(KEY_ADFWINDOWS_HOME_PATH, value);
	}

	/** Preference key: the AutoDockTools folder. */
	private static final String KEY_AUTO_DOCK_TOOLS_DIR_PATH = "AutoDockToolsDirPath";

	/**
	 * @return the AutoDockTools folder
	 */
	public static String getAutoDockToolsDirPath() {
		return getString(KEY_AUTO_DOCK_TOOLS_DIR_PATH, "");
	}

	/**
	 * Stores the preference AutoDockToolsDirPath: the AutoDockTools folder.
	 * 
	 * @param value the new value
	 */
	public static void setAutoDockToolsDirPath(String value) {
		putString(KEY_AUTO_DOCK_TOOLS_DIR_PATH, value);
	}

	/** Preference key: the AutoDock Vina program. */
	private static final String KEY_AUTO_DOCK_VINA_EXE_PATH = "AutoDockVinaExePath";

	/**
	 * @return the AutoDock Vina program
	 */
	public static String getAutoDockVinaExePath() {
		return getString(KEY_AUTO_DOCK_VINA_EXE_PATH, "");
	}

	/**
	 * Stores the preference AutoDockVinaExePath: the AutoDock Vina program.
	 * 
	 * @param value the new value
	 */
	public static void setAutoDockVinaExePath(String value) {
		putString(KEY_AUTO_DOCK_VINA_EXE_PATH, value);
	}

	/** Preference key: the default folder of new projects. */
	private static final String KEY_DEFAULT_PROJECTS_PATH = "DefaultProjectsPath";

	/**
	 * @return the default folder of new projects
	 */
	public static String getDefaultProjectsPath() {
		return getString(KEY_DEFAULT_PROJECTS_PATH, getCACheUserPath() + File.separator + "Projects");
	}

	/**
	 * Stores the preference DefaultProjectsPath: the default folder of new projects.
	 * 
	 * @param value the new value
	 */
	public static void setDefaultProjectsPath(String value) {
		putString(KEY_DEFAULT_PROJECTS_PATH, value);
	}

	/** Preference key: the size and place of the dock-into-active-site dialog. */
	private static final String KEY_DOCK_INTO_ACTIVE_SITE_DIALOG_SIZE_SETTINGS = "DockIntoActiveSiteDialogSizeSettings";

	/**
	 * @return the size and place of the dock-into-active-site dialog
	 */
	public static String getDockIntoActiveSiteDialogSizeSettings() {
		return getString(KEY_DOCK_INTO_ACTIVE_SITE_DIALOG_SIZE_SETTINGS, "x=10;y=10;width=640;height=545;");
	}

	/**
	 * Stores the preference DockIntoActiveSiteDialogSizeSettings: the size and place of the dock-into-active-site dialog.
	 * 
	 * @param value the new value
	 */
	public static void setDockIntoActiveSiteDialogSizeSettings(String value) {
		putString(KEY_DOCK_INTO_ACTIVE_SITE_DIALOG_SIZE_SETTINGS, value);
	}

	/** Preference key: the FastDock settings. */
	private static final String KEY_FAST_DOCK_SETTINGS = "FastDockSettings";

	/**
	 * @return the FastDock settings
	 */
	public static String getFastDockSettings() {
		return getString(KEY_FAST_DOCK_SETTINGS, null);
	}

	/**
	 * Stores the preference FastDockSettings: the FastDock settings.
	 * 
	 * @param value the new value
	 */
	public static void setFastDockSettings(String value) {
		putString(KEY_FAST_DOCK_SETTINGS, value);
	}

	/** Preference key: the GAMESS program. */
	private static final String KEY_GAMESSEXE_PATH = "GAMESSExePath";

	/**
	 * @return the GAMESS program
	 */
	public static String getGAMESSExePath() {
		return getString(KEY_GAMESSEXE_PATH, "");
	}

	/**
	 * Stores the preference GAMESSExePath: the GAMESS program.
	 * 
	 * @param value the new value
	 */
	public static void setGAMESSExePath(String value) {
		putString(KEY_GAMESSEXE_PATH, value);
	}

	/** Preference key: the Gaussian installation folder. */
	private static final String KEY_GAUSSIAN_HOME_PATH = "GaussianHomePath";

	/**
	 * @return the Gaussian installation folder
	 */
	public static String getGaussianWindowsHomePath() {
		return getString(KEY_GAUSSIAN_HOME_PATH, "");
	}

	/**
	 * Stores the preference GaussianHomePath: the Gaussian installation folder.
	 * 
	 * @param value the new value
	 */
	public static void setGaussianHomePath(String value) {
		putString(KEY_GAUSSIAN_HOME_PATH, value);
	}

	/** Preference key: the LAMMPS installation folder. */
	private static final String KEY_LAMMPSHOME_PATH = "LAMMPSHomePath";

	/**
	 * @return the LAMMPS installation folder
	 */
	public static String getLAMMPSHomePath() {
		return getString(KEY_LAMMPSHOME_PATH, "");
	}

	/**
	 * Stores the preference LAMMPSHomePath: the LAMMPS installation folder.
	 * 
	 * @param value the new value
	 */
	public static void setLAMMPSHomePath(String value) {
		putString(KEY_LAMMPSHOME_PATH, value);
	}

	/** Preference key: the MPICH2 installation folder. */
	private static final String KEY_MPICH2_PATH = "MPICH2Path";

	/**
	 * @return the MPICH2 installation folder
	 */
	public static String getMPICH2Path() {
		return getString(KEY_MPICH2_PATH, "");
	}

	/**
	 * Stores the preference MPICH2Path: the MPICH2 installation folder.
	 * 
	 * @param value the new value
	 */
	public static void setMPICH2Path(String value) {
		putString(KEY_MPICH2_PATH, value);
	}

	/** Preference key: the mpiexec program chosen by the user. */
	private static final String KEY_MPI_EXEC_USER_PATH = "MpiExecUserPath";

	/**
	 * @return the mpiexec program chosen by the user
	 */
	public static String getMpiExecUserPath() {
		return getString(KEY_MPI_EXEC_USER_PATH, "");
	}

	/**
	 * Stores the preference MpiExecUserPath: the mpiexec program chosen by the user.
	 * 
	 * @param value the new value
	 */
	public static void setMpiExecUserPath(String value) {
		putString(KEY_MPI_EXEC_USER_PATH, value);
	}

	/** Preference key: the Python home used by Jep. */
	private static final String KEY_PYTHON_HOME = "PythonHome";

	/**
	 * @return the Python home used by Jep
	 */
	public static String getPythonHome() {
		return getString(KEY_PYTHON_HOME, "");
	}

	/**
	 * Stores the preference PythonHome: the Python home used by Jep.
	 * 
	 * @param value the new value
	 */
	public static void setPythonHome(String value) {
		putString(KEY_PYTHON_HOME, value);
	}

	/** Preference key: the quantum model of QSAR descriptors. */
	private static final String KEY_QSARQMMODEL = "QSARQMModel";

	/**
	 * @return the quantum model of QSAR descriptors
	 */
	public static String getQSARQMModel() {
		return getString(KEY_QSARQMMODEL, "PM6");
	}

	/**
	 * Stores the preference QSARQMModel: the quantum model of QSAR descriptors.
	 * 
	 * @param value the new value
	 */
	public static void setQSARQMModel(String value) {
		putString(KEY_QSARQMMODEL, value);
	}

	/** Preference key: the last Quantum ESPRESSO calculation type. */
	private static final String KEY_RECENT_QECALC_TYPE = "RecentQECalcType";

	/**
	 * @return the last Quantum ESPRESSO calculation type
	 */
	public static String getRecentQECalcType() {
		return getString(KEY_RECENT_QECALC_TYPE, null);
	}

	/**
	 * Stores the preference RecentQECalcType: the last Quantum ESPRESSO calculation type.
	 * 
	 * @param value the new value
	 */
	public static void setRecentQECalcType(String value) {
		putString(KEY_RECENT_QECALC_TYPE, value);
	}

	/** Preference key: the UFF program. */
	private static final String KEY_UFFEXECUTABLE_PATH = "UFFExecutablePath";

	/**
	 * @return the UFF program
	 */
	public static String getUFFExecutablePath() {
		return getString(KEY_UFFEXECUTABLE_PATH, "");
	}

	/**
	 * Stores the preference UFFExecutablePath: the UFF program.
	 * 
	 * @param value the new value
	 */
	public static void setUFFExecutablePath(String value) {
		putString(KEY_UFFEXECUTABLE_PATH, value);
	}

	/** Preference key: the default atom attributes. */
	private static final String KEY_ATOM_ATTRIBUTES = "AtomAttributes";

	/**
	 * @return the default atom attributes
	 */
	public static String getAtomAttributes() {
		return getString(KEY_ATOM_ATTRIBUTES, null);
	}

	/**
	 * Stores the preference AtomAttributes: the default atom attributes.
	 * 
	 * @param value the new value
	 */
	public static void setAtomAttributes(String value) {
		putString(KEY_ATOM_ATTRIBUTES, value);
	}

	/** Preference key: the default bond attributes. */
	private static final String KEY_BOND_ATTRIBUTES = "BondAttributes";

	/**
	 * @return the default bond attributes
	 */
	public static String getBondAttributes() {
		return getString(KEY_BOND_ATTRIBUTES, null);
	}

	/**
	 * Stores the preference BondAttributes: the default bond attributes.
	 * 
	 * @param value the new value
	 */
	public static void setBondAttributes(String value) {
		putString(KEY_BOND_ATTRIBUTES, value);
	}

	/** Preference key: the default group attributes. */
	private static final String KEY_GROUP_ATTRIBUTES = "GroupAttributes";

	/**
	 * @return the default group attributes
	 */
	public static String getGroupAttributes() {
		return getString(KEY_GROUP_ATTRIBUTES, null);
	}

	/**
	 * Stores the preference GroupAttributes: the default group attributes.
	 * 
	 * @param value the new value
	 */
	public static void setGroupAttributes(String value) {
		putString(KEY_GROUP_ATTRIBUTES, value);
	}

	/** Preference key: the default geometry label attributes. */
	private static final String KEY_LABEL_ATTRIBUTES = "LabelAttributes";

	/**
	 * @return the default geometry label attributes
	 */
	public static String getLabelAttributes() {
		return getString(KEY_LABEL_ATTRIBUTES, null);
	}

	/**
	 * Stores the preference LabelAttributes: the default geometry label attributes.
	 * 
	 * @param value the new value
	 */
	public static void setLabelAttributes(String value) {
		putString(KEY_LABEL_ATTRIBUTES, value);
	}

	/** Preference key: the default surface attributes. */
	private static final String KEY_SURFACE_ATTRIBUTES = "SurfaceAttributes";

	/**
	 * @return the default surface attributes
	 */
	public static String getSurfaceAttributes() {
		return getString(KEY_SURFACE_ATTRIBUTES, null);
	}

	/**
	 * Stores the preference SurfaceAttributes: the default surface attributes.
	 * 
	 * @param value the new value
	 */
	public static void setSurfaceAttributes(String value) {
		putString(KEY_SURFACE_ATTRIBUTES, value);
	}

	/** Preference key: a pending change of the user folder (applied at the next start). */
	private static final String KEY_CACHE_USER_PATH_CHANGE_REQUESTED = "CACheUserPathChangeRequested";

	/**
	 * @return a pending change of the user folder (applied at the next start)
	 */
	public static String getCACheUserPathChangeRequested() {
		return getString(KEY_CACHE_USER_PATH_CHANGE_REQUESTED, null);
	}

	/**
	 * Stores the preference CACheUserPathChangeRequested: a pending change of the user folder (applied at the next start).
	 * 
	 * @param value the new value
	 */
	public static void setCACheUserPathChangeReqested(String value) {
		putString(KEY_CACHE_USER_PATH_CHANGE_REQUESTED, value);
	}

	/** Preference key: the QSAR preconditioning procedure (an XPath). */
	private static final String KEY_QSARPRECONDITIONING_PROCEDURE = "QSARPreconditioningProcedure";

	/**
	 * Stores the preference QSARPreconditioningProcedure: the QSAR preconditioning procedure (an XPath).
	 * 
	 * @param value the new value
	 */
	public static void setQSARPreconditioningProcedure(String value) {
		putString(KEY_QSARPRECONDITIONING_PROCEDURE, value);
	}

	/** Preference key: the country of the default locale. */
	private static final String KEY_CACHE_LOCALE = "CACheLocale";

	/**
	 * Stores the preference CACheLocale: the country of the default locale.
	 * 
	 * @param value the new value
	 */
	public static void setCACheLocale(String value) {
		putString(KEY_CACHE_LOCALE, value);
	}
}
