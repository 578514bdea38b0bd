package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable adapter for images.
 * 
 * <p>
 * This implementation exposes a single DataFlavor (the standard image flavor)
 * and returns the stored Image object when requested.
 * </p>
 */
public class PLImageTransferable implements Transferable {

    /**
     * Always DataFlavor.imageFlavor. isDataFlavorSupported compares against this field, so no
     * other flavor is reported as supported.
     */
    DataFlavor jpegFlavor = DataFlavor.imageFlavor;
    Image m_image;

    /**
     * The image is held by reference, not copied. Later changes to it show up in what is
     * transferred.
     */
    public PLImageTransferable(Image image) {
	m_image = image;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
	jpegFlavor = DataFlavor.imageFlavor;
	return new DataFlavor[] { jpegFlavor };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
	return flavor.equals(jpegFlavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
	return m_image;
    }

}
