/*
 * Copies the bound scatter plot to the system clipboard as a rendered image. The image is wrapped
 * in PLImageTransferable so clipboard readers can request it in the standard image flavor. Before
 * replacing the clipboard, it saves the previous contents in a field. The wait cursor is shown
 * over the plot during the copy and reset in a finally block. setParent rebinds the action to
 * another plot, and destroy drops both references.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Copies the rendered scatter plot image into the system clipboard.
 *
 * <p>Uses {@link ScatterPlot#getBufferedImage()} and wraps the image into a
 * {@link java.awt.datatransfer.Transferable} via {@link PLImageTransferable}.</p>
 */
public class ScatterPlotCopyAction extends PLUndoableAction {

	/**
	 * Logger for this class
	 */
	private static Logger m_log = LogManager
			.getLogger(ScatterPlotCopyAction.class);
	/**
	 * Plot whose image is copied; it also gets the wait cursor and owns the error dialogs.
	 */
	private ScatterPlot m_parentJPanel;
	/**
	 * Clipboard contents read just before the most recent copy; cleared by destroy.
	 */
	private Transferable m_undoClipContents;

	/**
	 * @param parentWindow ScatterPlot
	 * @param labelKey String
	 * @param tooltipKey String
	 * @param accelerator char
	 */
	public ScatterPlotCopyAction (ScatterPlot parentWindow,	String labelKey, String tooltipKey, char accelerator) {
		super(labelKey, tooltipKey, accelerator);
		m_parentJPanel = parentWindow;
	}

	/**
	 * Rebinds this action to a different plot; the next copy renders the new plot.
	 */
	public void setParent(ScatterPlot scatterPlot){
		m_parentJPanel = scatterPlot;
	}
	
	@Override
	public void destroy() {
		// Both references are cleared before the superclass cleanup, so the action no longer keeps
		// the plot or the old clipboard data reachable.
		m_parentJPanel = null;
		m_undoClipContents = null;
		super.destroyCACheAction();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");

		Workspace.getInstance().getUndoManager();

		try {

			// Set before any work so the finally block always resets it, even when rendering or
			// clipboard access throws.
			Util.setWaitCursor(m_parentJPanel, true);

			SelFlag selFlag;
            {
				selFlag = SelFlag.USELECT;

				Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
				// Captured before setContents, which replaces what the clipboard holds.
				m_undoClipContents = clipBoard.getContents(this);

				BufferedImage bufferedImage = m_parentJPanel.getBufferedImage();

				Transferable imageTransferable = new PLImageTransferable(bufferedImage);
				// The workspace instance is passed as clipboard owner, so it is the one notified
				// when another copy takes ownership.
				clipBoard.setContents(imageTransferable, Workspace.getInstance());
			}

		}

		catch (CACheException cre)
		{
			m_log.error("actionPerformed() --> Caught an exception: ",cre);		
			cre.showErrorModal(m_parentJPanel);
		}

		catch (Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ",cee);		
			JOptionPane.showMessageDialog(m_parentJPanel,
					cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}

		finally
		{
			try
			{
				// Resetting the cursor can itself throw CACheException, so it has its own try to
				// keep that error from escaping actionPerformed.
				Util.setWaitCursor(m_parentJPanel, false);
			}
			catch (CACheException cre)
			{
				m_log.error("actionPerformed() --> Caught an exception trying to recover from failed " +
						"action: ", cre);
				cre.showErrorModal(m_parentJPanel);
			}
		}

		m_log.trace("actionPerformed() --> End");
	}

}
