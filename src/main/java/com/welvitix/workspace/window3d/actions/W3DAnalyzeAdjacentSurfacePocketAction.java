package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action that shows an explanation dialog, then builds an adjacent surface on a worker thread and
 * records it as one undoable edit.
 */
public class W3DAnalyzeAdjacentSurfacePocketAction extends WorkspaceUndoableAction
{
	public static String DO_NOT_SHOW_POCKET_EXPLANATION_KEY = "DoNotShowGenerateSurfaceAdjacent";
	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeAdjacentSurfacePocketAction.class);
	private ChemicalSample m_ChemicalSample;
	private ActionEvent m_event;
	private W3DAnalyzeAdjacentSurfacePocketAction m_me;

	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 *            WorkspaceMainFrame, the parent window that contains the table view
	 * @param labelKey
	 *            String, the key into properties that holds the text for the menu
	 *            entry associated with this action
	 * @param tooltipKey
	 *            String, key into properties that holds
	 *            the tool tip text for the menu entry associated with this action
	 */
	public W3DAnalyzeAdjacentSurfacePocketAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(parentWindow, labelKey, tooltipKey);
	}

	/**
	 * Clears only the event and self references. The sample field is left as it is.
	 */
	@Override
	public void destroy()
	{
		m_event = null;
		m_me = null;
	}

	/**
	 * Perform the operation.
	 * 
	 * @param e
	 *            ActionEvent holds information about the event
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");
		m_event = e;
		m_me = this;
		super.actionPerformed(e);
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Perform the operation.
	 * 
	 * @param e
	 *            ActionEvent holds information about the event
	 * @param chemicalSample
	 *            ChemicalSample the current ChemicalSample
	 * @param um
	 *            CACheUndoManager manages UndoableEdit instances
	 * @throws Exception
	 *             passed up the chain
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		m_log.trace("actionPerformed() --> Start");
		// These are set here as well as in actionPerformed(), because the worker's finished()
		// reads both fields later.
		m_event = e;
		m_me = this;

		try
		{
			int choice = MessageDialog.showConfirmMessage(m_parentWindow,
					ResourceManager.getResource("POCKET_EXPLANATION_TITLE"),
					ResourceManager.getResource("POCKET_EXPLANATION"),
					0,
					DO_NOT_SHOW_POCKET_EXPLANATION_KEY,
					0);

			// Any other choice leaves the sample untouched and records nothing.
			if (choice == JOptionPane.OK_OPTION)
			{
				// The sample comes from the active document, not from the sample argument. With no
				// active document, nothing is done.
				ChemicalSampleDocument document = m_parentWindow.getActiveChemicalSampleDocument();

				if (document != null)
				{
					m_ChemicalSample = document.getChemicalSample();

					// Generate an adjacent surface or cavity.

					final ChemicalSample copyForUndo = CACheUndoManager.copyAll(m_ChemicalSample);
					// The undo snapshot is taken just above, before the worker starts, so undo
					// returns to the state before the surface was added.
					Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
					SwingWorkerThread swt = new SwingWorkerThread()
					{
						GraphicsFiles graphicsFiles;
						String error;

						@Override
						public Object construct()
						{
							try
							{
								// The result is not used; only the call itself is needed.
								m_ChemicalSample.getSurfaceAttributes(m_chemicalSampleWindow.getWindowPartRef());
								graphicsFiles = (GraphicsFiles) m_ChemicalSample
									.getOrMakeSamplePart(DataDictionary.GRAPHICSFILESID);
								ProgressMonitor progMon = new ProgressMonitor(m_parentWindow, ResourceManager
									.getResource("CREATING_ADJACENT_SURFACE"), null, 0, 10);
								// With both delays at 10 ms the progress dialog appears almost at
								// once, instead of after the Swing defaults of 500 ms and 2 s.
								progMon.setMillisToPopup(10);
								progMon.setMillisToDecideToPopup(10);
								graphicsFiles.setProgressMonitor(progMon);
								graphicsFiles.viewAdjacentSurface(m_chemicalSampleWindow.getWindowPartRef(), WELVITIXPreferences
									.isSuppressHydrogens(), false);
							}
							catch (IOException ex)
							{
								m_log.error(ex.toString());
								error = "Cannot create surface file: " + ex.getLocalizedMessage();
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
								m_log.error(ex.toString());
								error = ex.toString();
							}
							return null;
						} // END OF construct()

						@Override
						public void finished()
						{
							try
							{
								// graphicsFiles is still null if construct() failed before
								// assigning it; that error is reported below.
								if (graphicsFiles != null)
								{
									graphicsFiles.setProgressMonitor(null);
								}
								// A failed construct() is reported here and records no undo entry.
								if (error != null)
								{
									JOptionPane.showMessageDialog(m_parentWindow, error, "WELVITIX", JOptionPane.ERROR_MESSAGE);
									return;
								}
								m_ChemicalSample.fireAllTablesDataChanged();
								CACheUndoManager um = Workspace.getInstance().getUndoManager();
								um.undoableEditHappened(new UndoableEditEvent(m_event.getSource(), new WorkspaceUndoableEdit(
									copyForUndo,
									m_me.getLabel(),
									m_chemicalSampleWindow)));
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
								m_log.error(ex.toString());
								JOptionPane.showMessageDialog(m_parentWindow, ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
							}
							finally
							{
								// The wait cursor is cleared even when recording the edit throws.
								Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
							}
						} // END OF finished()
					};

					swt.start();
				}
			}
		}
		catch (CACheException cre)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch (Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager
				.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}
}
