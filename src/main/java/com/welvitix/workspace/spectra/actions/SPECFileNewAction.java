/*
 * Opens a new workspace document from the IR spectra template by passing the template's name and
 * true to createNewDocument. Errors are logged and shown over the parent frame given at
 * construction, not over the workspace main frame.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECFileNewAction extends CACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECFileNewAction.class);
	private WorkspaceMainFrame m_parentWindow = null;

	public SPECFileNewAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName,
			String iconPressedName, String tooltipKey, char accelerator)
	{
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);

		this.m_parentWindow = parentWindow;
	}

	@Override
	public void destroy()
	{
		// After this, any JOptionPane error dialog gets a null parent, which Swing places over its
		// default frame.
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");
		try
		{
			Workspace.getInstance().createNewDocument(Workspace.getSpectraTemplateIR().getName(),true);
		}
		catch (CACheException cre)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			// A CACheException shows its own modal over the parent frame, while other exceptions
			// show their message under the localized error title.
			cre.showErrorModal(m_parentWindow);
		}
		catch (Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager
					.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}
}
