package com.commonplatform.dataio.Project;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheException;
import com.welvitix.WELVITIXPreferences;

/**
 * The fragment library: a project of fragments, solvents, solvent boxes and functional groups.
 * The reference copy ships in the install folder; on first run it is restored into the user
 * folder, and later runs copy into the user copy the reference files that are newer.
 */
public class FragmentLibrary extends Project {

	private static final Logger logger = LogManager.getLogger(FragmentLibrary.class);

	/** Name of the library folder. */
	public static final String LIBRARY_NAME = "FragmentLibrary";

	/** The user's copy of the library. */
	public static final File LIBRARY_PROJECT = new File(WELVITIXPreferences.getCACheUserPath(), LIBRARY_NAME);

	/** The reference library in the install folder. */
	public static final File REFERENCE_LIBRARY_PROJECT = new File(WELVITIXPreferences.getCAChePath(), LIBRARY_NAME);

	/** @param folder the library folder */
	protected FragmentLibrary(File folder) {
		super(folder);
	}

	/**
	 * Opens a library folder.
	 *
	 * @throws CACheException when the folder does not exist
	 */
	public static FragmentLibrary open(String path) {
		File folder = new File(path);
		if (!folder.isDirectory()) {
			throw new CACheException("No fragment library at " + path);
		}
		FragmentLibrary library = new FragmentLibrary(folder);
		library.readIndex();
		return library;
	}

	/**
	 * Copies the whole library into a folder.
	 *
	 * @throws IOException when a file cannot be copied
	 */
	public void restore(File target) throws IOException {
		copyTree(m_file.toPath(), target.toPath(), false);
	}

	/**
	 * Copies into the user library the reference files it lacks or that are newer than its copies.
	 */
	public void applyUpdates() {
		if (m_file.getAbsoluteFile().equals(REFERENCE_LIBRARY_PROJECT.getAbsoluteFile()) || !REFERENCE_LIBRARY_PROJECT.isDirectory()) {
			return;
		}
		try {
			copyTree(REFERENCE_LIBRARY_PROJECT.toPath(), m_file.toPath(), true);
		} catch (IOException ioe) {
			logger.error("Cannot update the fragment library", ioe);
		}
	}

	private static void copyTree(Path source, Path target, boolean onlyNewer) throws IOException {
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path dest = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(dest);
				} else if (!onlyNewer || !Files.exists(dest)
						|| Files.getLastModifiedTime(p).compareTo(Files.getLastModifiedTime(dest)) > 0) {
					Files.createDirectories(dest.getParent());
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
	}
}
