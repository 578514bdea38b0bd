/*
 * Resolves a path relative to a stored base directory and opens the file with an external system
 * command. openFile first calls validateOrFixPath, which checks the joined path. If that path is
 * missing, it asks the user to locate the file and may save a new base directory in the
 * preferences so later lookups succeed. isPathValid is the existence test used at both steps.
 */
package com.welvitix.workspace.util;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.dialog.MissingFileChooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtil {

	private static Logger m_log = LogManager
			.getLogger(FileUtil.class);
	/**
	 * True for an existing file or directory. A null path throws NullPointerException when the
	 * File is built.
	 */
	public static boolean isPathValid(final String path) {
		boolean result = false;
		File f = new File(path);
		if (f.exists()) {
			result = true;
		}
		return result;
	}
	public static String validateOrFixPath(final String relativePath) {
		String basePath = WELVITIXPreferences.getCAChePath();
		// This is plain concatenation, so a separator must already end basePath or begin
		// relativePath.
		String testPath	= basePath + relativePath;
		String finalPath = "";
		if (FileUtil.isPathValid(testPath)) {
			finalPath = testPath;
		} else {
			MissingFileChooser chooser = new MissingFileChooser(basePath, testPath);
			chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
			chooser.showOpenDialog(null);
			File chosenOne = chooser.getSelectedFile();
			if (chosenOne != null) {
				finalPath = chosenOne.getAbsolutePath();
				// For example, choosing /data/run/a.txt with relative path run/a.txt gives split
				// 6, and the new base becomes /data/.
				int split = finalPath.indexOf(relativePath);
				// Only derive a new base path when the chosen file ends in the expected relative path
				if (split >= 0) {
					basePath = finalPath.substring(0, split);
					m_log.debug("Setting the CAChePath to " + basePath + " from " + WELVITIXPreferences.getCAChePath());
					WELVITIXPreferences.setCAChePath(basePath);
				}
			}
		}
		// Returns the empty string when the user picks no file.
		return finalPath;
	}
	public static void openFile(final String filePath) throws CACheException {
		if (m_log.isDebugEnabled()) {
			m_log.debug("Trying to open file at "+filePath);
		}
		String pathToFile = FileUtil.validateOrFixPath(filePath);
		if (FileUtil.isPathValid(pathToFile)) {
			String[] commandStrings = null;
			Process proc = null;
			try {
				// test for OS X
				if ((System.getProperty("mrj.version")) != null) { // this is a Mac
					commandStrings = new String[2];
					commandStrings[0] = "/usr/bin/open";
					commandStrings[1] = pathToFile;
					proc = Runtime.getRuntime().exec(commandStrings);
				} else { // Windows
					String cmd = new String("rundll32 url.dll,FileProtocolHandler "+pathToFile);
					proc = Runtime.getRuntime().exec(cmd);
				}
				// The process is not waited for; its three streams are closed right away.
				proc.getOutputStream().close();
				proc.getInputStream().close();
				proc.getErrorStream().close();
			} catch (Exception e) {
				// Any exception, including an IOException from exec, is logged and shown as a
				// message dialog instead of being rethrown.
				m_log.error("failed loading file: " + e.getMessage(), e);
				JOptionPane.showMessageDialog(null, ResourceManager.getResource("FILE_NOT_FOUND_MSG"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}
		} else {
			m_log.error("Path "+filePath+" was not valid.");
		}
	}

}
