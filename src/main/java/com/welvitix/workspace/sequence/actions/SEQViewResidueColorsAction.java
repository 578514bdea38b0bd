/*
 * Lets the user pick a residue color scheme for a sequence window in a dialog, apply it, and
 * record an undoable edit holding the previous settings. actionPerformed seeds a ResidueColors
 * dialog with the window's current residue type method, sequence protocol and box color. It also
 * gives the dialog an apply listener. colorResidues runs on each apply click, and again once the
 * dialog returns uncancelled. Each run reads the new values from the shared dialog field, pushes
 * them into the window and registers one undo edit built from the window's values as they were
 * just before that run.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceResidueColorsUndoableEdit;
import com.welvitix.workspace.dialog.ResidueColors;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Brings up a dialog which allows the user to change the residue color scheme.
 */
public class SEQViewResidueColorsAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SEQViewResidueColorsAction.class);
	
	/**
	 * The window that created this command.
	 */
	private SequenceWindow m_parentWindow;

	/**
	 * A copy for undo operations.
	 */
	private ChemicalSample m_copyForUndo;

	/**
	 * Shared between actionPerformed and colorResidues. It must be assigned before the apply
	 * listener or the post-dialog check can call colorResidues, since that method reads every new
	 * setting from it.
	 */
	private ResidueColors dialog;

	public SEQViewResidueColorsAction(SequenceWindow parentWindow, String labelKey, String tooltipKey)
	{
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * See interface documentation.
	 * 
	 * @see com.welvitix.actions.UndoableCACheAction#destroy()
	 */
	public void destroy()
	{
		m_parentWindow = null;
		m_copyForUndo = null;
	}

	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");

		Workspace.getInstance().getUndoManager();

		try
		{
			ChemicalSample chemsamp = m_parentWindow.getChemicalSample();

			// Lets settings be applied while the dialog is still open. Each click goes through
			// colorResidues and so adds its own undo edit.
			ActionListener applyActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					colorResidues();
			}
			};
			// The dialog's owner is the 3D child window registered under this sample's path.
			Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemsamp.getPath());

			dialog = new ResidueColors(window, m_parentWindow 
					.getResTypeMethod(), m_parentWindow.getSeqProtocol(), m_parentWindow.getResBoxColor(), applyActionListener, false);
			dialog.setLocationRelativeTo(m_parentWindow);
			dialog.setVisible(true);
			// An uncancelled close applies the dialog's settings once more. An apply click
			// followed by confirming therefore registers two edits, the second recording the
			// values set by the first.
			if (!dialog.cancelled())
				colorResidues();
		}
		catch (CACheException cre)
		{
			// Application exceptions report themselves in their own modal. Any other exception
			// shows its message in a plain error box titled from the resource bundle.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);

			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch (Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cee);

			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

	private void colorResidues() {
		// All four old values are read before setResidueColorScheme overwrites them. The undo edit
		// below needs them to restore the previous scheme.
		int o_resBoxColor = m_parentWindow.getResBoxColor();
		int o_resTypeMethod = m_parentWindow.getResTypeMethod();
		int o_seqProtocol = m_parentWindow.getSeqProtocol();
		int o_windowSize = m_parentWindow.getSeqWindow();

		int seqProtocol = dialog.getSeqProtocol();
		int resBoxColor = dialog.getResBoxColor();
		int resTypeMethod = dialog.getResTypeMethod();
		int windowSize = dialog.getWindowSize();

		// Make a copy of the chemsamp for an undo.
		ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
		m_copyForUndo = CACheUndoManager.copyAll(chemsamp);

		// The window's settings are updated first, and the sample colors are recomputed from them.
		// Table listeners are notified only afterwards, so they see the final colors.
		m_parentWindow.setResidueColorScheme(resBoxColor, resTypeMethod,
				seqProtocol, windowSize);
		m_parentWindow.updateChemicalSampleColors();

		chemsamp.fireAllTablesDataChanged();

		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		// The edit is posted with the sequence window as source and this action's label as its
		// name.
		um.undoableEditHappened(new UndoableEditEvent(m_parentWindow,
				new WorkspaceResidueColorsUndoableEdit(o_resBoxColor,
						o_resTypeMethod, o_seqProtocol, o_windowSize, super.getLabel(), 
						m_parentWindow)));
		
		// Free memory data.
		m_copyForUndo = null;

	}

}
