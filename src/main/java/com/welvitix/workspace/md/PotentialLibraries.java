package com.welvitix.workspace.md;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Sets of potential function libraries.
 * 
 */
public class PotentialLibraries {

	/**
	 * Sets of libraries.
	 */
	public enum PotentialSet {
		STANDARD, //standard libraries
		PERSONAL
	}

	/** Single instance of this class. */
	private static PotentialLibraries instance;

	/** Map of standard libraries by name. */
	private Map<String, Library> standardLibraries;

	/** Map of personal libraries by name. */
	private Map<String, Library> personalLibraries;

	/** List of leaf folders without libraries in the standard libraries directory. */
	private List<File> foldersStandard;

	/** List of leaf folders without libraries in the personal libraries directory. */
	private List<File> foldersPersonal;

	/** Personal libraries folder. */
	public static final File PERSONAL_LIBRARIES_FOLDER = new File(
			WELVITIXPreferences.getCACheUserPath() + Util.FILE_SEPARATOR
					+ "PotLib");

	/**
	 * Get single instance of this class.
	 * 
	 * @param commonSourceFolder
	 *            Top most location of potential function libraries.
	 * @return Single instance of this class.
	 * @throws IOException
	 */
	public static synchronized PotentialLibraries getInstance(
			File commonSourceFolder) throws IOException {
		// Once the instance exists, the folder passed on later calls is ignored. Use reload() to
		// rescan a different folder.
		if (instance == null) {
			instance = new PotentialLibraries(commonSourceFolder);
		}
		return instance;
	}

	/**
	 * Default constructor.
	 */
	private PotentialLibraries() {

	}

	/**
	 * Sole constructor.
	 * 
	 * @param commonSourceFolder
	 *            Top most location of regular function libraries.
	 * @throws IOException
	 */
	private PotentialLibraries(File commonSourceFolder) throws IOException {
		this();
		personalLibraries = new LinkedHashMap<String, Library>();
		standardLibraries = new LinkedHashMap<String, Library>();

		foldersStandard = new ArrayList<File>();
		foldersPersonal = new ArrayList<File>();

		// The maps and lists must exist before reload(), because reload() clears them first.
		reload(commonSourceFolder);
	
	}

	/**
	 * Reload potential function libraries.
	 * 
	 * @param commonSourceFolder
	 *            Common source folder for libraries.
	 * @throws IOException
	 */
	public void reload(File commonSourceFolder) throws IOException {
		// All four collections are cleared, so a rescan drops libraries whose folders were removed
		// or renamed.
		standardLibraries.clear();
		personalLibraries.clear();
		foldersStandard.clear();
		foldersPersonal.clear();

		// Standard libraries are scanned first. The personal folder is scanned only if it already
		// exists and is not created here.
		populateNode(commonSourceFolder, commonSourceFolder, false);

		if (PERSONAL_LIBRARIES_FOLDER.exists()) {
			populateNode(PERSONAL_LIBRARIES_FOLDER,
					PERSONAL_LIBRARIES_FOLDER, true);
		}
	}

	/**
	 * Populate node in the node tree with potential function items.
	 * 
	 * @param topFolder
	 *            Top location of all the libraries.
	 * @param currLevelFolderFolder
	 *            Current folder location in the tree of folders.
	 * @param personal
	 *            Are the libraries personal or standard.
	 * @throws IOException
	 */
	private void populateNode(File topFolder, File currLevelFolderFolder,
			boolean personal) throws IOException {

		FileFilter directoryOnlyFileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		};

		File[] directories = currLevelFolderFolder
				.listFiles(directoryOnlyFileFilter);

		if (directories != null) {

			for (File directory : directories) {
				File[] subDirectories = directory
						.listFiles(directoryOnlyFileFilter);
				// Only leaf folders, which have no subfolders, can be libraries. A folder with
				// subfolders is descended into and never counts as a library itself, even if it
				// holds .ppf files.
				if (subDirectories != null && subDirectories.length > 0) {
					populateNode(topFolder, directory, personal);
				} else {

					if (isLibrary(directory)) {

						AvailablePotential avail = new AvailablePotential(
								topFolder, directory);

						Library library = new Library(directory,
								directory.getName(), personal, avail);

						// Keys are folder names, so two leaf folders with the same name at
						// different depths share a key. The one scanned later replaces the earlier
						// one.
						Map<String, Library> libraries = personal ? personalLibraries
								: standardLibraries;
						libraries.put(directory.getName(), library);

					} else {
						// Leaf folders without .ppf files are kept so they can be listed as
						// folders holding no libraries.
						List<File> folders = personal ? foldersPersonal
								: foldersStandard;

						folders.add(directory);
					}

				}
			}
		}

	}

	/**
	 * Get library specified by library name.
	 * 
	 * @param name
	 *            Library name.
	 * @return Library object, or null if non-existent.
	 */
	public Library getLibrary(String name) {
		// When a name exists in both sets, the standard library is returned.
		Library library = standardLibraries.get(name);

		if (library == null) {
			library = personalLibraries.get(name);
		}

		return library;
	}
	
	/**
	 * Returns the Library object associated with the input libName
	 * as stored in this.standardLibraries. If there is no mapping
	 * for libName in standardLibraries, null will be returned.
	 * 
	 * @param libName	input library name.
	 * 
	 * @return	The mapped Library object associated with input libName.
	 * null is returned if no mapping exists.
	 */
	public Library getStandardLibrary(String libName) {
		Library sLibrary = standardLibraries.get(libName);
		
		return sLibrary;
	}

	/**
	 * Iterate over all the standard libraries.
	 * 
	 * @return {@link Library} objects.
	 */
	public Iterable<Library> getStandardLibraries() {
		// This returns a live view of the map values in scan order, so later reloads and saves
		// show through it.
		return standardLibraries.values();
	}

	/**
	 * Iterate over all the personal libraries.
	 * 
	 * @return {@link Library} objects.
	 */
	public Iterable<Library> getPersonalLibraries() {
		return personalLibraries.values();
	}

	
	/**
	 * Get potential function libraries given set type.
	 * @param set Sets of potential function libraries.
	 * @return List of {@link Library} objects.
	 */
	public Iterable<Library> getLibraries (PotentialSet set) {
		switch (set) {
		case STANDARD:
			return standardLibraries.values();
		case PERSONAL:
			return personalLibraries.values();
		}
		
		// A null set throws NullPointerException at the switch before this line is reached.
		throw new IllegalArgumentException();
	}
	
	/**
	 * Iterate over all the folders without libraries in the common source
	 * directory.
	 * 
	 * @return {@link File} folders.
	 */
	public Iterable<File> getCommonFolders() {
		// This returns the internal list, which reload() clears and refills.
		return foldersStandard;
	}
	
	/**
	 * Iterate over all the personal folder with no potential function
	 * libraries.
	 * 
	 * @return {@link File} folders.
	 */
	public Iterable<File> getPersonalFolders() {
		return foldersPersonal;
	}
	

	/**
	 * Save presently loaded library as personal library.
	 * 
	 * @param library
	 *            Library to save.
	 * @param newName
	 *            New library name.
	 * @param newDescription
	 *            New description.
	 * @throws IOException
	 */
	public void savePersonalLibrary(Library library, String newName,
			String newDescription) throws IOException {

		// create personal libraries folder
		if (!PERSONAL_LIBRARIES_FOLDER.exists()) {
			PERSONAL_LIBRARIES_FOLDER.mkdirs();
		}

		// create library folder
		File libFolder = new File(PERSONAL_LIBRARIES_FOLDER, newName);

		if (libFolder.exists()) {
			// An existing folder with the same name is emptied, so the saved library replaces its
			// contents entirely.
			FileUtils.cleanDirectory(libFolder);
		} else {
			libFolder.mkdir();
		}

		for (LibraryFunction function : library.getItems()) {

			// Each function is saved under its own name inside the library folder.
			File funcLocation = new File(libFolder, function.getName());

			function.save(funcLocation);

		}

		// save description
		File descrFile = new File(PERSONAL_LIBRARIES_FOLDER, newName + ".txt");

		PrintWriter pw = null;

		// The writer is closed in finally, so the description file is released even when an
		// exception occurs.
		try {
			pw = new PrintWriter(new FileWriter(descrFile));
			pw.print(newDescription);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}

		Library personalLibrary = new Library(libFolder, libFolder.getName(),
				true, library.getAvailablePotential());

		personalLibrary.grabItems(library);

		// Saving under a key that already exists replaces the previous in-memory entry.
		personalLibraries.put(personalLibrary.toString(), personalLibrary);

	}

	/**
	 * Delete personal library.
	 * 
	 * @param personalLibrary
	 *            Library to delete.
	 * @throws IOException
	 */
	public void deletePersonalLibrary(Library personalLibrary)
			throws IOException {

		// These calls throw IOException if the folder cannot be removed, which leaves the map
		// entry in place.
		FileUtils.cleanDirectory(personalLibrary.getPath());

		FileUtils.deleteDirectory(personalLibrary.getPath());

		// The description sits next to the folder. For example, ".../Lib1" gives ".../Lib1.txt".
		File descrFile = new File(personalLibrary.getPath().getPath() + ".txt");

		if (descrFile.exists()) {
			descrFile.delete();
		}

		personalLibraries.remove(personalLibrary.toString());
	}

	/**
	 * Does given folder represent functions library.
	 * 
	 * @param folder
	 *            Folder to test.
	 * @return True if it's a library.
	 */
	private boolean isLibrary(File folder) {
		if (!folder.isDirectory()) {
			return false;
		}

		boolean isLibrary = false;

		// A folder is a library if any direct entry ends with ".ppf". The check is case-sensitive,
		// so ".PPF" does not match.
		for (String item : folder.list()) {
			if (item.endsWith(".ppf")) {
				isLibrary = true;
				break;
			}
		}

		return isLibrary;
	}
}
