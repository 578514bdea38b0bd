package com.welvitix.modelbuilders;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The model builders' own strings (bundle com.welvitix.modelbuilders.resources.Resources). A key
 * without a value is returned as it is.
 */
public class ResourceManager {
	private static final Logger logger = LogManager.getLogger(ResourceManager.class);

	/** Base name of the builders' bundle. */
	public static final String BUNDLE = "com.welvitix.modelbuilders.resources.Resources";

	private static ResourceBundle m_bundle = null;
	private static boolean m_failed = false;

	private ResourceManager() {
	}

	private static synchronized ResourceBundle bundle() {
		if (m_bundle == null && !m_failed) {
			try {
				m_bundle = ResourceBundle.getBundle(BUNDLE, Locale.getDefault());
			} catch (MissingResourceException e) {
				m_failed = true;
				logger.error("Could not resolve the bundle " + BUNDLE);
			}
		}
		return m_bundle;
	}

	/**
	 * Returns the string of a key, or the key itself when the bundle has none.
	 */
	public static String getString(String key) {
		ResourceBundle b = bundle();
		if (key == null || b == null) {
			return key;
		}
		try {
			return b.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
