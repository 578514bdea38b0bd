package com.welvitix.Explorers.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The strings of the explorers. A key missing from the explorers' bundle is looked up in the
 * workspace bundle ({@link com.welvitix.ResourceManager}), which returns the key itself when it has
 * no mapping.
 */
public class ResourceManager {

	private static final Logger logger = LogManager.getLogger(ResourceManager.class);

	/** Base name of the explorers' bundle. */
	public static final String BUNDLE = "com.welvitix.Explorers.ui.resources.Resources";

	private static ResourceBundle m_bundle;

	private static boolean m_loaded = false;

	private ResourceManager() {
	}

	private static synchronized ResourceBundle bundle() {
		if (!m_loaded) {
			m_loaded = true;
			try {
				m_bundle = ResourceBundle.getBundle(BUNDLE);
			} catch (MissingResourceException e) {
				logger.warn("No bundle " + BUNDLE);
			}
		}
		return m_bundle;
	}

	/**
	 * @param key the key
	 * @return its text in the explorers' bundle, else in the workspace bundle, else the key
	 */
	public static String getString(String key) {
		ResourceBundle b = bundle();
		if (b != null && key != null) {
			try {
				return b.getString(key);
			} catch (MissingResourceException e) {
				// looked up in the workspace bundle below
			}
		}
		return com.welvitix.ResourceManager.getResource(key);
	}
}
