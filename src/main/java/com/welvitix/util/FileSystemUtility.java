package com.welvitix.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;

/**
 * FileSystemUtility holds file helpers: splitting a path into folder, name
 * and extension and back, the temporary folder, and read-only files.
 */
public class FileSystemUtility {

	private static final Logger logger = LogManager.getLogger(FileSystemUtility.class);

	/** Index of the folder in {@link #splitPath(File)}. */
	private static final int FOLDER = 0;

	/** Index of the name without extension in {@link #splitPath(File)}. */
	public static final int FILENAME = 1;

	/** Index of the extension (with its dot, or "") in {@link #splitPath(File)}. */
	public static final int EXTENSION = 2;

	private FileSystemUtility() {
	}

	/**
	 * @param path a path
	 * @return true when a file or folder exists there
	 */
	public static boolean fileExists(String path) {
		return path != null && !path.isEmpty() && new File(path).exists();
	}

	/**
	 * @return the temporary folder of the workspace, ending with a separator
	 *         (created when missing)
	 */
	public static String getTmpFolder() {
		File dir = new File(WELVITIXPreferences.getCACheTmp());
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		String path = dir.getAbsolutePath();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * Splits a path into folder, name and extension ("/a/b.csf" gives "/a",
	 * "b", ".csf"); a name without a dot has the extension "".
	 * 
	 * @param file the file
	 * @return the three parts (see {@link #FOLDER}, {@link #FILENAME},
	 *         {@link #EXTENSION})
	 */
	public static String[] splitPath(File file) {
		String[] parts = new String[3];
		File parent = file.getAbsoluteFile().getParentFile();
		parts[FOLDER] = parent == null ? "" : parent.getPath();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			parts[FILENAME] = name.substring(0, dot);
			parts[EXTENSION] = name.substring(dot);
		} else {
			parts[FILENAME] = name;
			parts[EXTENSION] = "";
		}
		return parts;
	}

	/**
	 * Joins a folder, a name and an extension into a path.
	 * 
	 * @param folder the folder
	 * @param name the name
	 * @param extension the extension (with or without its dot, may be empty)
	 * @return the file
	 */
	public static File makePath(String folder, String name, String extension) {
		String ext = extension == null ? "" : extension;
		if (!ext.isEmpty() && !ext.startsWith(".")) {
			ext = "." + ext;
		}
		return (folder == null || folder.isEmpty()) ? new File(name + ext) : new File(folder, name + ext);
	}

	/**
	 * @param path a path
	 * @return true when the file exists and cannot be written
	 */
	public static boolean isFileReadOnly(String path) {
		File file = new File(path);
		return file.isFile() && !file.canWrite();
	}

	/**
	 * Asks what to do with a read-only file: work on a writable copy in the
	 * temporary folder (its path is returned), open it as it is (its own path
	 * is returned) or give up (null).
	 * 
	 * @param parent the parent of the question
	 * @param path the read-only file
	 * @return the path to open, or null
	 */
	public static String handleReadOnlyFile(Component parent, String path) {
		if (GraphicsEnvironment.isHeadless()) {
			return path;
		}
		Object[] options = { ResourceManager.getResource("READ_ONLY_OPEN_COPY"), ResourceManager.getResource("READ_ONLY_OPEN"),
				ResourceManager.getResource("BUTTON_CANCEL") };
		int choice = JOptionPane.showOptionDialog(parent, ResourceManager.getMessage("READ_ONLY_FILE_MESSAGE", path),
				ResourceManager.getResource("READ_ONLY_FILE_TITLE"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[0]);
		if (choice == 0) {
			File source = new File(path);
			File copy = Util.createUniqueFile(new File(getTmpFolder(), source.getName()));
			try {
				FileUtils.copyFile(source, copy);
				copy.setWritable(true);
				return copy.getAbsolutePath();
			} catch (IOException e) {
				logger.error("Cannot copy " + path, e);
				JOptionPane.showMessageDialog(parent, e.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
						JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		return choice == 1 ? path : null;
	}
}
