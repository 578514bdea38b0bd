/*
 * Builds a crevice surface for the active document's sample on a SwingWorkerThread and records it
 * as one undoable edit. actionPerformed stores the event and this action, then delegates.
 * performAction snapshots the sample, sets the wait cursor and starts the worker. In the worker,
 * construct creates the graphics files part if needed and builds the surface under a progress
 * monitor, saving any error text. finished then runs: it closes the monitor and either shows the
 * error or notifies the tables and registers the undo edit. Shared fields carry the event, sample
 * and label between the threads.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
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
 * 
 * Creates the crevice surface of the active chemical sample in a background
 * thread and registers the change with the undo manager.
 * 
 */
public class W3DAnalyzeCreviceSurfaceAction extends WorkspaceUndoableAction
{
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(W3DAnalyzeCreviceSurfaceAction.class);

	/**
	 * Reference to this action, which the worker's finished() uses to read the label for the undo
	 * edit.
	 */
	private W3DAnalyzeCreviceSurfaceAction m_me;

	private ActionEvent m_event;

	/**
	 * Sample of the active document, set on each run and read by the worker thread.
	 */
	private ChemicalSample m_chemicalSample;

	public W3DAnalyzeCreviceSurfaceAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	public void destroy()
	{
		m_parentWindow = null;
		m_copyForUndo = null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");

		m_event = e;
		m_me = this;
		// The event and this action are stored before delegating, so the worker started later can
		// name the event source in its undo event.
		super.actionPerformed(e);

		m_log.trace("actionPerformed() --> End");
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		m_log.trace("actionPerformed() --> Start");

		m_event = e;
		m_me = this;
		try
		{
			try
			{
				// The sample comes from the main window's active document, not from the
				// chemicalSample argument. With no active document, nothing happens and the cursor
				// is left as it was.
				ChemicalSampleDocument document = m_parentWindow.getActiveChemicalSampleDocument();
				if (document != null)
				{
					m_chemicalSample = document.getChemicalSample();
					// The snapshot is taken on the calling thread before the worker starts, so
					// undo returns to the state before the crevice surface existed.
					final ChemicalSample copyForUndo = CACheUndoManager.copyAll(m_chemicalSample);

					Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
					SwingWorkerThread swt = new SwingWorkerThread()
					{
						GraphicsFiles graphicsFiles;
						// Set by construct() on failure and read by finished() to choose between
						// an error dialog and recording the edit.
						String error;

						public Object construct()
						{
							ProgressMonitor progMon = null;
							try
							{
								graphicsFiles = (GraphicsFiles) m_chemicalSample.getOrMakeSamplePart(DataDictionary.GRAPHICSFILESID);
								// Progress runs from 0 to 10, and the monitor may pop up after 10
								// ms.
								progMon = new ProgressMonitor(m_parentWindow, null, ResourceManager.getResource("CREATING_CREVICE_SURFACE"), 0, 10);
								progMon.setMillisToPopup(10);
								progMon.setMillisToDecideToPopup(10);
								graphicsFiles.setProgressMonitor(progMon);
								// The surface is created for this window's part ref and follows
								// the suppress-hydrogens preference.
								graphicsFiles.viewCreviceSurface(m_chemicalSampleWindow.getWindowPartRef(), WELVITIXPreferences.isSuppressHydrogens(), false);
							} catch (IOException ex)
							{
								error = "Cannot write surface file: " + ex.getLocalizedMessage();
								m_log.error(ex.toString());
							} catch (Exception ex)
							{
								error = ex.toString();
								ex.printStackTrace();
								m_log.error(ex.toString());
							}
							return progMon;
						}

						public void finished()
						{
							try
							{
								// Returns the value from construct(). It is null only when
								// construct() failed before making the monitor; that error is
								// reported below without recording an undo entry.
								ProgressMonitor progMon = (ProgressMonitor) get();
								if (progMon != null)
								{
									progMon.close();
								}
								progMon = null;
								// On failure the dialog is shown and finished() returns before
								// tables are notified or any undo edit is recorded.
								if (error != null)
								{
									JOptionPane.showMessageDialog(m_parentWindow, error, "WELVITIX", JOptionPane.ERROR_MESSAGE);
									return;
								}
								m_chemicalSample.fireAllTablesDataChanged();

								CACheUndoManager um = Workspace.getInstance().getUndoManager();

								WorkspaceUndoableEdit we = new WorkspaceUndoableEdit(copyForUndo, m_me.getLabel(), m_chemicalSampleWindow);
								um.undoableEditHappened(new UndoableEditEvent(m_event.getSource(), we));

							} catch (Exception ex)
							{
								ex.printStackTrace();
								m_log.error(ex.toString());
								JOptionPane.showMessageDialog(m_parentWindow, ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
								return;
							} finally
							{
								// Runs on every path out of finished(), including the early
								// returns, so the wait cursor set before start() is cleared.
								Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
							}
						}
					};
					swt.start();
				}
			} catch (CACheException cre)
			{
				// These handlers cover only the setup on the calling thread; failures inside the
				// worker are handled in construct() and finished().
				m_log.error("actionPerformed() --> Caught an exception: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			} catch (Exception cee)
			{
				m_log.error("actionPerformed() --> Caught an exception: ", cee);
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}
		} finally
		{
		}
		m_log.trace("actionPerformed() --> End");
	}
}
