package com.welvitix.workspace.md;

import com.welvitix.Util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Utility methods for renaming, duplicating, moving and deleting {@link Library}.
 * 
 */
public class PersonalLibraryUtil {

	/**
	 * Rename given {@link Library}.
	 * 
	 * @param library
	 *            {@link Library} to rename
	 * @param newName
	 *            New name.
	 * @return Error string or null if renamed.
	 */
	public static String rename(Library library, String newName) {

		
		File potLibDirectory = library.getPath();
		
		if (!potLibDirectory.exists()) {
			return "Potential library folder does not exist: "
					+ potLibDirectory.getAbsolutePath();
		}

		// A library is a folder plus a sibling description file named after it. For example,
		// folder "Lib1" pairs with "Lib1.txt" in the same parent folder.
		File potLibDescription = new File(potLibDirectory.getParentFile(),
				potLibDirectory.getName() + ".txt");

		if (!potLibDescription.exists()) {
			return "Potential description file does not exist: "
					+ potLibDescription.getAbsolutePath();
		}

		File newPotLibDirName = new File(potLibDirectory.getParentFile(),
				newName);

		// The folder is renamed before the description, so a failure here leaves both files under
		// their old names.
		boolean directoryRenamed = potLibDirectory.renameTo(newPotLibDirName);
		if (!directoryRenamed) {
			return "Failed to rename folder " + potLibDirectory.getAbsolutePath();
		}

		boolean descriptionRenamed = potLibDescription.renameTo(new File(
				potLibDescription.getParentFile(), newName + ".txt"));
		// If the description rename fails, the folder rename is reverted so that the folder and
		// description keep matching names.
		if (!descriptionRenamed) {
			//flip folder name back to original
			newPotLibDirName.renameTo(library.getPath());

			return "Failed to rename description file " + potLibDescription.getAbsolutePath();
		}

		//everything is good, update library 
		library.rename(newName);

		// The Library object is renamed only after both files on disk have been renamed.
		return null;
	}

	/**
	 * Duplicate given {@link Library}, saves as new location.
	 * 
	 * @param library
	 *            {@link Library} to duplicate
	 * @param targetFolder
	 *            Target folder to place duplicated library.
	 * @param newName
	 *            New name for the duplicated library.
	 * @return Duplicated {@link Library} object. 
	 * @throws IOException
	 */
	public static Library duplicate(Library library, File targetFolder, String newName)
			throws IOException {

		File potLibDirectory = library.getPath();

		if (!potLibDirectory.exists()) {
			throw new IOException("Potential library folder does not exist: "
					+ potLibDirectory.getAbsolutePath());
		}

		File potLibDescription = new File(potLibDirectory.getParentFile(),
				potLibDirectory.getName() + ".txt");

		if (!potLibDescription.exists()) {
			throw new IOException("Potential description file does not exist: "
					+ potLibDescription.getAbsolutePath());
		}

		// A null target folder places the copy next to the original, in the same parent folder.
		if (targetFolder == null) {
			targetFolder = library.getPath().getParentFile();
		}

		File newPotLibDirName = new File(targetFolder, newName);
		// An existing target is refused rather than merged, so the copy does not mix with another
		// library's files.
		if (newPotLibDirName.exists()) {
			throw new IOException("Potential library folder already exist: "
					+ newPotLibDirName.getAbsolutePath());
		}

		boolean dirCreated = newPotLibDirName.mkdirs();
		if (!dirCreated) {
			throw new IOException("Failed to create folder "
					+ newPotLibDirName.getAbsolutePath());
		}

		// Each entry of the library folder is copied as a single file into the new folder.
		for (File potential : potLibDirectory.listFiles()) {
			FileUtils.copyFileToDirectory(potential, newPotLibDirName);
		}

		// The description goes into the target folder beside the new library folder and takes the
		// new name.
		FileUtils.copyFile(potLibDescription, new File(targetFolder, newName
				+ ".txt"));

		return new Library(newPotLibDirName, newName, library.isPersonal(),
				library.getAvailablePotential());
	}

	/**
	 * Move given {@link Library} to new location.
	 * 
	 * @param library
	 *            {@link Library} to move.
	 * @param targetFolder
	 *            Target location.
	 * @throws IOException
	 */
	public static void move(Library library, File targetFolder) throws IOException {
		File potLibDirectory = library.getPath();

		if (!potLibDirectory.exists()) {
			throw new IOException("Potential library folder does not exist: "
					+ potLibDirectory.getAbsolutePath());
		}

		File potLibDescription = new File(potLibDirectory.getParentFile(),
				potLibDirectory.getName() + ".txt");

		if (!potLibDescription.exists()) {
			throw new IOException("Potential description file does not exist: "
					+ potLibDescription.getAbsolutePath());
		}

		// The false flag means targetFolder must already exist. The folder moves before the
		// description.
		FileUtils.moveDirectoryToDirectory(potLibDirectory, targetFolder, false);

		FileUtils
				.moveFileToDirectory(potLibDescription, targetFolder, false);

		// The path is rebuilt from targetFolder and library.toString().
		library.setPath(new File(targetFolder, library.toString()));
	}

	/**
	 * Delete {@link Library} folder and .txt description file.
	 * @param library {@link Library} to delete.
	 * @return Error message or null if deleted.
	 */
	public static String delete(Library library) {

		Util.deleteDirectory(library.getPath());

		// Success is judged by whether the folder is gone afterwards, not by the delete call
		// itself.
		if (library.getPath().exists()) {
			return "Could not delete directory: "
					+ library.getPath().getAbsolutePath();
		} else {
			// try to delete description file
			File potLibDescription = new File(library.getPath()
					.getParentFile(), library.toString() + ".txt");
			// The description is removed only once the folder is gone. The method returns null
			// whether or not this delete succeeds.
			potLibDescription.delete();
		}

		return null;
	}

}
