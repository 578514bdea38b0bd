/*
 * Records an MDI child window's bounds, maximized state and document path and class, and saves
 * them as a map from project folder to list of placements in "placement.ser" in the user's
 * directory. restoreWindowPlacement reads that map and drops folders that no longer exist.
 * storeWindowPlacement overwrites the file. An I/O failure in either method is logged, and the
 * file is deleted.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.WELVITIXPreferences;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowPlacement implements Serializable {

	private static final Logger logger = LogManager.getLogger(WindowPlacement.class);

	private static final long serialVersionUID = 4834466123789845580L;

	private static final String FILENAME = "placement.ser";

	private int x;
	private int y;
	private int width;
	private int height;
	private boolean maximized;
	private File documentPath;
	/**
	 * The path and class let a caller reopen the same document with the right type before calling
	 * place.
	 */
	private Class<? extends Document> documentClass;

	public WindowPlacement(final MDIChildWindow frame) {
		this.x = frame.getX();
		this.y = frame.getY();
		this.width = frame.getWidth();
		this.height = frame.getHeight();
		this.maximized = frame.isMaximum();
		this.documentPath = frame.getDocument().getFilePath();
		this.documentClass = frame.getDocument().getClass();
	}

	/**
	 * A maximized record leaves the bounds untouched and only maximizes the frame if it is not
	 * already maximized; a normal record first leaves the maximized state, so that the stored
	 * bounds apply to a normal window.
	 */
	public void place(final MDIChildWindow frame) throws PropertyVetoException {
		if (maximized && !frame.isMaximum())
			frame.setMaximum(true);
		else if (!maximized) {
			if (frame.isMaximum())
				frame.setMaximum(false);
			frame.setBounds(x, y, width, height);
		}
	}

	public File getDocumentPath() {
		return documentPath;
	}

	public Class<? extends Document> getDocumentClass() {
		return documentClass;
	}

	public boolean isMaximized() {
		return maximized;
	}

	/**
	 * Returns an empty map when no file exists or the class cannot be resolved, since placement
	 * keeps its initial value unless readObject succeeds; the cast is unchecked.
	 */
	public static HashMap<File, ArrayList<WindowPlacement>> restoreWindowPlacement() {
		HashMap<File, ArrayList<WindowPlacement>> placement = new HashMap<>();
		File placementFile = new File(WELVITIXPreferences.getCACheUserPath(), FILENAME);
		if (!placementFile.exists())
			return placement;

		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			try {
				fis = new FileInputStream(placementFile);
				ois = new ObjectInputStream(fis);
				placement = (HashMap<File, ArrayList<WindowPlacement>>)ois.readObject();
			} finally {
				// Closing the object stream also closes the file stream beneath it; the file
				// stream is closed directly only when the ObjectInputStream constructor failed.
				if (ois != null)
					ois.close();
				else if (fis != null)
					fis.close();
			}
		} catch (ClassNotFoundException cnfe) {
			logger.error("Failed to read placement file", cnfe);
		} catch (IOException ioe) {
			logger.error("Failed to read placement file", ioe);
			// Deleting an unreadable file lets the next start begin with no placements; a
			// ClassNotFoundException leaves the file in place.
			placementFile.delete();
		}

		// The file may hold a serialized null, in which case the stripping is skipped and null is
		// returned.
		if (placement != null) {
			// Strip out projects that no longer exist
			final Iterator<File> projectFileIter = placement.keySet().iterator();
			while (projectFileIter.hasNext()) {
				final File projectFolder = projectFileIter.next();
				if (!projectFolder.exists())
					projectFileIter.remove();
			}
		}

		return placement;
	}

	public static void storeWindowPlacement(final HashMap<File, ArrayList<WindowPlacement>> placement) {
		File placementFile = new File(WELVITIXPreferences.getCACheUserPath(), FILENAME);

		ObjectOutputStream oos = null;
		try {
			try {
				oos = new ObjectOutputStream(new FileOutputStream(placementFile));
				oos.writeObject(placement);
			} finally {
				if (oos != null)
					oos.close();
			}
		} catch (IOException ioe) {
			logger.error("Failed to write placement file", ioe);
			// The delete removes a partly written file so that a later restore does not read it.
			placementFile.delete();
		}
	}
}
