package com.welvitix.workspace;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Starts a drag of the file of a sample window's document (as a file list), e.g. from the file
 * icon label of the window, so that the file can be dropped on another window or program.
 */
public class FileDragGestureListener implements DragGestureListener {

	private static final Logger logger = LogManager.getLogger(FileDragGestureListener.class);

	private final ChemicalSampleWindow m_window;

	/**
	 * @param window the window whose document file is dragged
	 */
	public FileDragGestureListener(ChemicalSampleWindow window) {
		m_window = window;
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		File file = getFile();
		if (file == null) {
			logger.debug("no file to drag");
			return;
		}
		try {
			dge.startDrag(DragSource.DefaultMoveDrop, new FileTransferable(file));
		} catch (InvalidDnDOperationException ex) {
			logger.warn("drag not started: " + ex.getMessage());
		}
	}

	private File getFile() {
		if (m_window == null || m_window.getParentFrame() == null
				|| m_window.getParentFrame().getDocument() == null) {
			return null;
		}
		return m_window.getParentFrame().getDocument().getFilePath();
	}

	/** Carries one file as a java file list. */
	private static class FileTransferable implements Transferable {
		private final List<File> m_files;

		FileTransferable(File file) {
			m_files = Collections.singletonList(file);
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return m_files;
		}
	}
}
