package com.commonplatform.dataio.Project;

import java.io.File;

/**
 * The spreadsheet items of a project. A spreadsheet keeps the samples it creates in an internal
 * folder beside it, named after the spreadsheet with the suffix "_samples" and hidden from the
 * project tree.
 */
public final class ChemicalSpreadsheetItem {

	/** Suffix of an internal folder name. */
	public static final String INTERNAL_FOLDER_SUFFIX = "_samples";

	/** Prefix of an internal folder name (hides it). */
	public static final String INTERNAL_FOLDER_PREFIX = ".";

	private ChemicalSpreadsheetItem() {
	}

	/**
	 * The internal folder of a spreadsheet (or imported file), created when missing.
	 */
	public static File getInternalFolder(File spreadsheet) {
		String name = spreadsheet.getName();
		int dot = name.lastIndexOf('.');
		String core = dot > 0 ? name.substring(0, dot) : name;
		File parent = spreadsheet.getAbsoluteFile().getParentFile();
		File folder = new File(parent, INTERNAL_FOLDER_PREFIX + core + INTERNAL_FOLDER_SUFFIX);
		folder.mkdirs();
		return folder;
	}

	/** True for a spreadsheet internal folder. */
	static boolean isInternalFolder(File folder) {
		String name = folder.getName();
		return folder.isDirectory() && name.startsWith(INTERNAL_FOLDER_PREFIX) && name.endsWith(INTERNAL_FOLDER_SUFFIX);
	}

	/** True when a file lies in a spreadsheet internal folder. */
	public static boolean isLocatedInInternalFolder(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		return parent != null && isInternalFolder(parent);
	}

	/**
	 * The current location of a sample path stored by a spreadsheet whose folder moved: the path
	 * itself when it exists, else the same relative location under the new folder.
	 *
	 * @param path the stored path
	 * @param previousFolder the spreadsheet's former folder
	 * @param folder the spreadsheet's folder now
	 */
	public static File getFixedSampleFile(String path, File previousFolder, File folder) {
		File file = new File(path);
		if (file.exists() || folder == null) {
			return file;
		}
		if (previousFolder != null) {
			String prev = previousFolder.getAbsolutePath();
			String normalized = path.replace('\\', File.separatorChar);
			if (normalized.startsWith(prev + File.separator)) {
				return new File(folder, normalized.substring(prev.length() + 1));
			}
		}
		File internal = file.getParentFile();
		if (internal != null && isInternalFolder(new File(folder, internal.getName()))) {
			return new File(new File(folder, internal.getName()), file.getName());
		}
		return new File(folder, file.getName());
	}
}
