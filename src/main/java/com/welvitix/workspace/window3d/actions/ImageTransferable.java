/*
 * Wraps one Image so it can be put on the clipboard or dragged, offering only
 * DataFlavor.imageFlavor.
 */
package com.welvitix.workspace.window3d.actions;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ImageTransferable implements Transferable {
	 Image m_image;
	 DataFlavor jpegFlavor = DataFlavor.imageFlavor;

	 public ImageTransferable(Image image) {
	    this.m_image = image;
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
	    // Returns the image whatever flavor is asked for, without throwing
	    // UnsupportedFlavorException.
	    return m_image;
	 }
	}
