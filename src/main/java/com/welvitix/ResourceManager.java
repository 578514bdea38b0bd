package com.welvitix;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ResourceManager gives access to the workspace string bundle. A key without a
 * mapping is returned unchanged, a single '&amp;' in a value marks the mnemonic
 * character and is dropped from the text ("&amp;&amp;" stands for one '&amp;'), and
 * messages take MessageFormat arguments ({0}, {1}, ...).
 */
public class ResourceManager {

	private static final Logger logger = LogManager.getLogger(ResourceManager.class);

	/** Base name of the string bundle. */
	public static final String BUNDLE = "com.welvitix.resources.Resources";

	/** Separator of the items of a list value (getResourceList). */
	private static final String LIST_SEPARATOR = "|";

	private static ResourceBundle m_resourceBundle = null;

	private static Locale m_locale = null;

	private static boolean m_failureLogged = false;

	/**
	 * Loads the bundle for the given locale. The first locale that loads wins;
	 * later calls do nothing.
	 * 
	 * @param locale the locale
	 */
	public static synchronized void initialize(Locale locale) {
		if (m_resourceBundle != null) {
			return;
		}
		m_locale = (locale == null) ? Locale.getDefault() : locale;
		try {
			m_resourceBundle = ResourceBundle.getBundle(BUNDLE, m_locale);
		} catch (MissingResourceException ex) {
			if (!m_failureLogged) {
				m_failureLogged = true;
				logger.error("Could not resolve PropertyBundle for name " + BUNDLE + " and locale " + m_locale);
			}
		}
	}

	/**
	 * Returns the locale of the loaded bundle.
	 * 
	 * @return the locale
	 */
	public static Locale getLocale() {
		initialize(Locale.getDefault());
		return m_locale;
	}

	/**
	 * Returns the raw value of a key (with its mnemonic marks), or null when there
	 * is none.
	 */
	private static String getRawValue(String key) {
		initialize(Locale.getDefault());
		if (key == null || m_resourceBundle == null) {
			return null;
		}
		try {
			return m_resourceBundle.getString(key);
		} catch (MissingResourceException mre) {
			return null;
		}
	}

	/**
	 * Removes the mnemonic marks: a single '&amp;' is dropped and "&amp;&amp;" gives one '&amp;'.
	 */
	private static String stripMnemonic(String value) {
		if (value == null || value.indexOf('&') < 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&') {
				if (i + 1 < value.length() && value.charAt(i + 1) == '&') {
					sb.append('&');
					i++;
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the text of a key. A key without a mapping is returned itself; a
	 * missing key such as "Name[2]" falls back to "Name" and keeps the suffix.
	 * 
	 * @param key the key
	 * @return the text
	 */
	public static String getResource(String key) {
		if (key == null) {
			return null;
		}
		String value = getRawValue(key);
		if (value == null) {
			int index = key.indexOf('[');
			if (index > 0) {
				String base = getRawValue(key.substring(0, index));
				if (base != null) {
					value = base + key.substring(index);
				}
			}
		}
		if (value == null) {
			logger.debug("No resource for key " + key);
			return key;
		}
		return stripMnemonic(value);
	}

	/**
	 * Returns the text of a key (same as {@link #getResource(String)}).
	 * 
	 * @param key the key
	 * @return the text, or the key when it has no mapping
	 */
	public static String getString(String key) {
		return getResource(key);
	}

	/**
	 * Returns the message of a key formatted with MessageFormat and the given
	 * arguments. A key without a mapping is used as the pattern itself.
	 * 
	 * @param key the key (or a pattern)
	 * @param args the arguments for {0}, {1}, ...
	 * @return the formatted message
	 */
	public static String getMessage(String key, Object... args) {
		String pattern = getRawValue(key);
		if (pattern == null) {
			pattern = key;
		}
		pattern = stripMnemonic(pattern);
		if (pattern == null) {
			return null;
		}
		try {
			return new MessageFormat(pattern, getLocale()).format(args == null ? new Object[0] : args);
		} catch (IllegalArgumentException iae) {
			logger.warn("Bad message pattern for key " + key + ": " + iae.getMessage());
			return pattern;
		}
	}

	/**
	 * Returns the mnemonic character of a key: the character after the single
	 * '&amp;' in its value, or null when the value has none.
	 * 
	 * @param key the key
	 * @return the mnemonic character or null
	 */
	public static Character getMnemonicChar(String key) {
		String value = getRawValue(key);
		if (value == null) {
			return null;
		}
		for (int i = 0; i < value.length() - 1; i++) {
			if (value.charAt(i) == '&') {
				if (value.charAt(i + 1) == '&') {
					i++;
				} else {
					return Character.valueOf(value.charAt(i + 1));
				}
			}
		}
		return null;
	}

	/**
	 * Returns the items of a list value; the items are separated by '|' (or, when
	 * there is none, by ','). A key without a mapping gives an empty list.
	 * 
	 * @param key the key
	 * @param sorted true to sort the items
	 * @return the items
	 */
	public static String[] getResourceList(String key, boolean sorted) {
		String value = getRawValue(key);
		if (value == null || value.isEmpty()) {
			logger.warn("No resource list for key " + key);
			return new String[0];
		}
		String sep = value.contains(LIST_SEPARATOR) ? "\\|" : ",";
		String[] items = value.split(sep);
		for (int i = 0; i < items.length; i++) {
			items[i] = stripMnemonic(items[i].trim());
		}
		if (sorted) {
			java.util.Arrays.sort(items);
		}
		return items;
	}
}
