package com.welvitix;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * MoleculeTransferable puts a molecule on the clipboard both as text (an MDL
 * molfile) and as a picture.
 */
public class MoleculeTransferable implements Transferable {

	private final String m_text;

	private final Image m_image;

	/**
	 * @param text the molecule as text
	 * @param image the molecule as a picture (may be null)
	 */
	public MoleculeTransferable(String text, Image image) {
		m_text = text;
		m_image = image;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		if (m_image == null) {
			return new DataFlavor[] { DataFlavor.stringFlavor };
		}
		return new DataFlavor[] { DataFlavor.stringFlavor, DataFlavor.imageFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor f : getTransferDataFlavors()) {
			if (f.equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (DataFlavor.stringFlavor.equals(flavor) && m_text != null) {
			return m_text;
		}
		if (DataFlavor.imageFlavor.equals(flavor) && m_image != null) {
			return m_image;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
