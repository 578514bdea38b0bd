package com.welvitix;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DesktopUtility opens files with the program that the desktop associates with
 * them (the external editor for text files, when one is set).
 */
public class DesktopUtility {

	private static final Logger logger = LogManager.getLogger(DesktopUtility.class);

	private static DesktopUtility m_instance = null;

	private DesktopUtility() {
	}

	/**
	 * @return the single instance
	 */
	public static synchronized DesktopUtility getInstance() {
		if (m_instance == null) {
			m_instance = new DesktopUtility();
		}
		return m_instance;
	}

	/**
	 * Opens a file with its associated program.
	 * 
	 * @param file the file
	 * @throws IOException when the file is missing or no program can open it
	 */
	public void openFile(File file) throws IOException {
		if (file == null || !file.exists()) {
			throw new IOException("File not found: " + file);
		}
		String editor = WELVITIXPreferences.getExternalEditorPath();
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			try {
				Desktop.getDesktop().open(file);
				return;
			} catch (IOException e) {
				if (editor == null || editor.isEmpty()) {
					throw e;
				}
				logger.debug("Desktop cannot open " + file + ", trying the external editor");
			}
		}
		if (editor != null && !editor.isEmpty() && file.isFile()) {
			new ProcessBuilder(editor, file.getAbsolutePath()).start();
			return;
		}
		String opener = Util.isMacOSXPlatform() ? "open" : (Util.isWindowsPlatform() ? null : "xdg-open");
		if (opener == null) {
			throw new IOException("No program to open " + file);
		}
		new ProcessBuilder(opener, file.getAbsolutePath()).start();
	}
}
