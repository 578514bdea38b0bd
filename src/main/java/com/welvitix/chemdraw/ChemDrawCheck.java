package com.welvitix.chemdraw;

import java.io.File;

/**
 * ChemDrawCheck tells whether the outside ChemDraw program can be used. Its
 * program is given with the system property CHEMDRAW_PATH or the environment
 * variable of the same name; without one, ChemDraw counts as absent.
 */
public class ChemDrawCheck {

	/** Name of the setting that points at the ChemDraw program. */
	static final String CHEMDRAW_PATH = "CHEMDRAW_PATH";

	private ChemDrawCheck() {
	}

	/**
	 * @return the ChemDraw program, or null when none is configured or it does
	 *         not exist
	 */
	static File getProgram() {
		String path = System.getProperty(CHEMDRAW_PATH);
		if (path == null || path.trim().isEmpty()) {
			path = System.getenv(CHEMDRAW_PATH);
		}
		if (path == null || path.trim().isEmpty()) {
			return null;
		}
		File program = new File(path.trim());
		return program.isFile() ? program : null;
	}

	/**
	 * @return true when the ChemDraw program is available on this machine
	 */
	public static boolean isInstalled() {
		return getProgram() != null;
	}
}
