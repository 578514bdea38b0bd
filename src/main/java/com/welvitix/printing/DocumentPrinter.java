package com.welvitix.printing;

import java.awt.GraphicsEnvironment;
import java.awt.print.PrinterException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.ResourceManager;

/**
 * DocumentPrinter prints the text of an editor pane (notes), showing the
 * print dialog first and paginating the text over the pages.
 */
public class DocumentPrinter {

	private static final Logger logger = LogManager.getLogger(DocumentPrinter.class);

	/**
	 * Prints the contents of an editor pane; a failure is reported to the user.
	 * 
	 * @param editorPane the editor pane
	 */
	public void printEditPane(JEditorPane editorPane) {
		if (editorPane == null) {
			return;
		}
		try {
			boolean done = editorPane.print(null, null, !GraphicsEnvironment.isHeadless(), null, null, true);
			logger.debug(done ? "Printed the note" : "Printing was cancelled");
		} catch (PrinterException e) {
			logger.error("Printing failed", e);
			if (!GraphicsEnvironment.isHeadless()) {
				JOptionPane.showMessageDialog(editorPane, e.getMessage(), ResourceManager.getResource("PRINT_ERROR"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
