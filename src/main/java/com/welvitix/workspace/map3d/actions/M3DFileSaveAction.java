package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see <code>CACheAction</code>.
 */
public class M3DFileSaveAction extends CACheAction {

	/**
	 * The logger is static and named after this class, so trace output for this action can be
	 * switched on alone.
	 */
	private static Logger m_log = LogManager.getLogger(M3DFileSaveAction.class);

	/**
	 * Constructor, which is defined only to allow invoking <code>super()</code>.
	 * 
	 * @param textResourceID
	 *            The text to display on a button, label, or in a tool tip.
	 * @param smallIconResourceID
	 *            The icon to use (if any) for the normal state.
	 * @param largeIconResourceID
	 *            The icon to use (if any) for the "pressed" state.
	 * @param tipResourceID
	 *            Additional information for the status bar.
	 * @param mnemonic
	 *            The action's shortcut if a menu option.
	 * 
	 * @see CACheAction
	 */
	public M3DFileSaveAction(final Map3DView parentWindow, final String textResourceID,
			final String smallIconResourceID, final String largeIconResourceID,
			final String tipResourceID, final char mnemonic) {
		// The mnemonic applies when the action is used as a menu item. The view is stored
		// separately because the superclass only takes display resources.
		super(textResourceID, smallIconResourceID, largeIconResourceID, tipResourceID, mnemonic);
		m_parentWindow = parentWindow;
	}

	/**
	 * @param event
	 *            The specifics of the invoking event/action.
	 * @see com.welvitix.actions.CACheAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		m_log.trace("actionPerformed() --> Start");
		try {
			// This saves the document of the view given to the constructor. After destroy() the
			// view is null, so the NullPointerException raised here is caught by the generic
			// branch and shown in a dialog.
			m_parentWindow.getDocument().save();
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			// A CACheException reports itself in its own modal, which is parented to the main
			// frame.
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			// Any other failure is shown with its message under the shared error title resource.
			// It is logged first, so the stack trace is kept.
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * This clears the view reference so the action no longer keeps the view reachable. Invoking
	 * the action afterwards fails inside the try block.
	 */
	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	/** The window that invoked this action. */
	private Map3DView m_parentWindow;

}
