/*
 * Copies an image of the active spectra window onto the system clipboard. actionPerformed asks the
 * parent frame for its active child window. Only when that window is a SpectraViewWindow does it
 * take the window's buffered image, wrap it in an ImageTransferable and set it as the clipboard
 * contents; otherwise nothing is copied. Failures are logged and shown in a dialog over the
 * workspace main frame.
 */
package com.welvitix.workspace.spectra.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.spectra.SpectraViewWindow;
import com.welvitix.workspace.window3d.actions.ImageTransferable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECEditCopyAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECEditCopyAction.class);
	private WorkspaceMainFrame m_parentWindow = null;
	
	public SPECEditCopyAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName,String tooltipKey,
			char accelerator)
	{
		super(labelKey,iconName, iconPressedName, tooltipKey, accelerator);
		
		this.m_parentWindow = parentWindow;
	}
	
	@Override
	public void destroy()
	{
		// actionPerformed dereferences m_parentWindow outside the try block, so the action must
		// not fire after destroy.
		this.m_parentWindow = null;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");
	
		SpectraViewWindow spectraWindow = null;

		// A null or non-spectra active window leaves spectraWindow null, and the copy is skipped.
		MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();

		if (activeWindow != null)
		{
			if (activeWindow instanceof SpectraViewWindow)
			{
				spectraWindow = (SpectraViewWindow)activeWindow;

			}
		}

		Workspace.getInstance().getUndoManager();
	
		try
		{						
			if (spectraWindow != null)
			{
				Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
				
				BufferedImage bufferedImage = spectraWindow.getBufferedImage();
				Transferable imageTransferable = new ImageTransferable (bufferedImage);
				// The workspace is passed as the clipboard owner, so it must implement
				// ClipboardOwner, and it is notified when other content replaces the image.
				clipBoard.setContents(imageTransferable, Workspace.getInstance());

			}
		}
		catch(CACheException cre)
		{
			// A CACheException shows its own error modal, while any other exception is reported
			// with its message under the localized error title.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch(Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
					cee.getMessage(), 
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}

	public boolean canUndo()
	{
		return true;
	}

	public void undo()
	{
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	public boolean canRedo()
	{
		return true;
	}

	public void redo()
	{
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}
