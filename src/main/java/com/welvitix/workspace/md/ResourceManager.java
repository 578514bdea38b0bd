package com.welvitix.workspace.md;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ResourceManager manages the system properties files. The Properties object is
 * retrieved from the central Resource manager rather than referencing the
 * properties files directly.
 * 
 */
public class ResourceManager {

	private static Logger m_log = LogManager.getLogger(ResourceManager.class);

	private static ResourceBundle m_ResourceBundle = null;

	private static Locale m_locale = null;

	private static final String BUNDLE = "com.welvitix.workspace.md.resources.Resources";
	
	public static void initialize(Locale locale)  {

		// The first loaded locale wins, and later calls with another locale do nothing. If loading
		// fails, the bundle stays null and the next call tries again.
		if( (m_ResourceBundle != null)) { return;}
		try {
			m_locale = locale;

			m_ResourceBundle = ResourceBundle.getBundle(BUNDLE, m_locale);
		}catch (Exception ex) {
			m_log.error("Could not resolve PropertyBundle for name " +
					BUNDLE + " and locale " + m_locale.toString());
		}
	}

	/**
	 * Retrieves the resources string based on the labelKey passed in.
	 * If the labelKey is not found, then the key is returned. LabelKey
	 * can also contain one substitutional parameter, in format LabelKey[0] 
	 * where the index can be any integer.
	 * 
	 * @param	labelKey	A string referencing the key in the Resources
	 * file. 
	 * 
	 * @return	labelKey if there is no mapping, if mapping exists, then
	 * it is returned.
	 */
	public static String getString(String labelKey) {
		// Each lookup initialises lazily with the default locale, so callers need not call
		// initialize() first.
		initialize(Locale.getDefault());
		return getResourceValue(m_ResourceBundle, labelKey);
	}
	
	public static String getString(String labelKey, String substitution) {
		initialize(Locale.getDefault());
		return getSubstitutedMessage(m_ResourceBundle, labelKey, new String[]{substitution});
	}
	
	public static String getString(String labelKey, String[] substitutions) {
		initialize(Locale.getDefault());
		return getSubstitutedMessage(m_ResourceBundle, labelKey, substitutions);
	}
	
	/**
	 * Returns the value of <i>labelKey</i> from <i>resources</i>
	 * 
	 * @param resources
	 *            the resource bundle
	 * @param labelKey
	 *            the key
	 * @return the resource value, or the key if there is no mapping
	 */
	private static String getResourceValue(ResourceBundle resources,
			String labelKey) {
		// The key itself is returned when there is no mapping or no bundle.
		String value = labelKey; // default value is the labelKey
		if (resources != null && value != null) {
			try {
				value = resources.getString(labelKey);
			} catch (MissingResourceException mre) {
				// A missing key like "Name[2]" falls back to "Name" and appends the bracket
				// suffix. With Name=Title, the result is "Title[2]".
				int index = labelKey.indexOf("[");
				if (index > -1) {
					String newKey = labelKey.substring(0, index);
					try {
						value = resources.getString(newKey);
						value += labelKey.substring(index);
					} catch (Exception e) {
						value = labelKey;
					}
				} else {
					value = labelKey;
				}
			}
			// A single '&' is dropped and "&&" becomes one '&'. For example, "Save && &Exit" gives
			// "Save & Exit".
			if (value.indexOf("&") > -1) {
				// remove the duplicate
				StringBuffer newString = new StringBuffer();
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (c == '&') {
						if (i + 1 < value.length() && value.charAt(i + 1) == '&') {
							newString.append('&');
						}
					} else {
						newString.append(c);
					}
				}
				value = newString.toString();
			}
		} else {
			m_log
					.error("The ResourceManager has not been properly initialized!!!");
		}
		return value;
	}

	/**
	 * Returns the value of <i>labelKey</i> from <i>resources</i>, formatted
	 * with the given substitutions.
	 * 
	 * @param resources
	 *            the resource bundle
	 * @param labelKey
	 *            the key
	 * @param substitutions
	 *            the values substituted into the message
	 * @return the formatted message
	 */
	private static String getSubstitutedMessage(ResourceBundle resources,
			String labelKey, String[] substitutions) {
		String value = labelKey;
		if (resources != null) {
			try {
				value = resources.getString(labelKey);
			} catch (MissingResourceException mre) {
				value = labelKey;
			}
			// This applies the same '&' rule as getResourceValue, before formatting.
			if (value.indexOf("&") > -1) {
				// remove the duplicate
				StringBuffer newString = new StringBuffer();
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (c == '&') {
						if (i + 1 < value.length() && value.charAt(i + 1) == '&') {
							newString.append('&');
						}
					} else {
						newString.append(c);
					}
				}
				value = newString.toString();
			}
		} else {
			m_log
					.error("The ResourceManager has not been properly initialized!!!");
		}
		// MessageFormat replaces {0}, {1}, ... with the substitutions and treats single quotes as
		// escapes. A missing key is itself used as the pattern.
		MessageFormat formatter = new MessageFormat("");
		formatter.applyPattern(value);
		value = formatter.format(substitutions);
		return value;
	}

}
