package com.welvitix.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.WELVITIXPreferences;

/**
 * RecoverableFileDeleteManager handles the workspace trash: files deleted
 * from projects are moved to the folder Trash in the user folder, from which
 * they can be recovered until the program ends and empties it.
 */
public class RecoverableFileDeleteManager {

	private static final Logger logger = LogManager.getLogger(RecoverableFileDeleteManager.class);

	private static final String TRASH_FOLDER = "Trash";

	private RecoverableFileDeleteManager() {
	}

	/**
	 * @return the trash folder
	 */
	private static File getTrashFolder() {
		return new File(WELVITIXPreferences.getCACheUserPath(), TRASH_FOLDER);
	}

	/**
	 * Empties the trash; files that cannot be deleted are logged.
	 */
	public static void clearTrash() {
		File trash = getTrashFolder();
		if (!trash.isDirectory()) {
			return;
		}
		try {
			FileUtils.cleanDirectory(trash);
		} catch (IOException | IllegalArgumentException e) {
			logger.warn("Could not empty the trash " + trash + ": " + e.getMessage());
		}
	}
}
