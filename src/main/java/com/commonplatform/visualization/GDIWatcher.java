package com.commonplatform.visualization;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Watches the number of GDI objects the process holds (a Windows resource that each GL window
 * uses) through the native library "GDIWatcher", and warns once when it nears the system limit.
 * On systems without the library {@link #getInstance()} throws {@link UnsatisfiedLinkError}, which
 * callers tolerate.
 */
public final class GDIWatcher {

	private static final Logger logger = LogManager.getLogger(GDIWatcher.class);

	/** The per-process GDI object limit of Windows. */
	private static final int GDI_LIMIT = 10000;
	/** Share of the limit at which the user is warned. */
	private static final double WARNING_SHARE = 0.8;

	private static GDIWatcher s_instance;

	private boolean m_warned;

	private GDIWatcher() {
	}

	/**
	 * @return the watcher
	 * @throws UnsatisfiedLinkError when the native library is missing
	 */
	public static synchronized GDIWatcher getInstance() {
		if (s_instance == null) {
			System.loadLibrary("GDIWatcher");
			s_instance = new GDIWatcher();
		}
		return s_instance;
	}

	/** @return the number of GDI objects the process holds */
	private static native int getGDIObjectCount();

	/**
	 * Warns the user (once) when the process holds more than 80% of the GDI objects allowed.
	 * @param parent the component the warning is shown over
	 */
	public void checkGDILevel(Component parent) {
		int count;
		try {
			count = getGDIObjectCount();
		} catch (UnsatisfiedLinkError e) {
			logger.debug("GDI object count unavailable", e);
			return;
		}
		if (count > GDI_LIMIT * WARNING_SHARE && !m_warned) {
			m_warned = true;
			logger.warn("GDI objects in use: " + count);
			JOptionPane.showMessageDialog(parent, "The program uses " + count + " of " + GDI_LIMIT
					+ " graphics resources. Close some 3D windows to avoid display failures.", "Graphics resources",
					JOptionPane.WARNING_MESSAGE);
		} else if (count < GDI_LIMIT * WARNING_SHARE / 2) {
			m_warned = false;
		}
	}
}
