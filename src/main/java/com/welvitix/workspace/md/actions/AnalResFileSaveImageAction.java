/*
 * Saves the active analysis result window as an image file. A dialog collects the image size, the
 * file type, the location and any JPEG quality. The window then renders an image at that size, and
 * an ImageIO writer streams it to the chosen location. A message box reports success or the I/O
 * error.
 */
package com.welvitix.workspace.md.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.AnalysisResultWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.SaveImageDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JOptionPane;

/**
 * File > Save Image action for the {@link AnalysisResultWindow}.
 */
public class AnalResFileSaveImageAction extends CACheAction {
	private static final long serialVersionUID = 1L;

	public AnalResFileSaveImageAction(WorkspaceMainFrame parentWindow,
			String labelKey, String iconName, String iconPressedName,
			String tooltipKey) {
		super(labelKey, iconName, iconPressedName, tooltipKey);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MDIChildWindow window;

		window = Workspace.getInstance().getMainFrame().getActiveChildWindow();
		// Nothing happens unless an analysis result window is active, so the cast below cannot
		// fail.
		if (!(window instanceof AnalysisResultWindow)) {
			return;
		}
		AnalysisResultWindow arWindow = (AnalysisResultWindow) window;

		// The dialog is seeded with the document's path and the window's current root pane size.
		SaveImageDialog dialog = new SaveImageDialog(Workspace.getInstance()
				.getMainFrame(), arWindow.getDocumentPath().getPath(), arWindow
				.getRootPane().getSize(),
				true);
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			return;
		}
		Dimension dim = dialog.getDimension();
		// The image is rendered at the size chosen in the dialog, which may differ from the
		// window's on-screen size.
		BufferedImage image = arWindow.createImage(dim.width, dim.height);
		try {

			// The first writer that ImageIO registers for the chosen type name is used.
			ImageWriter imageWriter = ImageIO
					.getImageWritersByFormatName(dialog.getFileType()).next();
			ImageWriteParam params = imageWriter.getDefaultWriteParam();
			// Only JPG needs further configuration
			if (dialog.isJPEG()) {
				// ImageWriteParam accepts a compression quality only after the mode is set to
				// explicit, so these two calls must stay in this order.
				params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				params.setCompressionQuality(dialog.getJPEGCompressionLevel());
			}
			ImageOutputStream ios = ImageIO.createImageOutputStream(dialog
					.getSaveLocation());
			try {
				imageWriter.setOutput(ios);
				imageWriter.write(null, new IIOImage(image, null, null), params);
				ios.flush();
			} finally {
				// The writer is disposed and the stream closed even when writing fails, and the
				// success message below is skipped in that case.
				imageWriter.dispose();
				ios.close();
			}

			JOptionPane.showMessageDialog(Workspace.getInstance()
					.getMainFrame(),
					ResourceManager.getResource("SAVE_IMG_SUCCESS"),
					ResourceManager.getResource("SAVE_IMG_DIALOG"),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException ioe) {
			// An I/O failure from creating the stream or writing appends the exception's localized
			// message to the error text.
			JOptionPane.showMessageDialog(Workspace.getInstance()
					.getMainFrame(),
					ResourceManager.getResource("SAVE_IMG_ERROR") + "\n"
							+ ioe.getLocalizedMessage(),
					ResourceManager.getResource("SAVE_IMG_DIALOG"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
