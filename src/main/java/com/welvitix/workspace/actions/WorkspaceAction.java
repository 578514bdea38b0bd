package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Encapsulate an action for the workspace.
 *  
 *
 */
public abstract class WorkspaceAction extends CACheAction{
		
	private static Logger m_log=LogManager.getLogger(WorkspaceAction.class);
			
	/**
	 * Set by every constructor from its argument, and no constructor checks it for null.
	 */
	protected WorkspaceMainFrame m_parentWindow;
	
	/**
	 * @param parentWindow the top view of the workspace
	 * @param labelKey key to resource file of the text label, or simple text if resources are not being used
	 * @param toolTipKey key to resource file of the text label, or simple text if resources are not being used
	 */
	public WorkspaceAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
		// This form sets no icons; the label and tool tip are resource keys or plain text.
		super(labelKey, toolTipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * @param parentWindow the parent window of the view to which this menu will belong
	 * @param name key to resource file of the text label, or simple text if resources are not being used
	 * @param unSelectedIconName name of the image resource for the icon when not selected
	 * @param selectedIconName name of the image resource for the icon when selected
	 * @param toolTip key to resource file of the tool tip, or simple text if resources are not being used
	 */
	public WorkspaceAction(WorkspaceMainFrame parentWindow, String name, 
			String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		m_parentWindow = parentWindow;
	}

	/**
	 * @param parentWindow the parent window of the view to which this menu will belong
	 * @param labelKey key to resource file of the text label, or simple text if resources are not being used
	 * @param toolTipKey key to resource file of the text label, or simple text if resources are not being used
	 * @param acceleratorKey the shortcut accelerator
	 */
	public WorkspaceAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey, char acceleratorKey) {
		super(labelKey, toolTipKey, acceleratorKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * @param parentWindow the parent window of the view to which this menu will belong
	 * @param name key to resource file of the text label, or simple text if resources are not being used
	 * @param unSelectedIconName name of the image resource for the icon when not selected
	 * @param selectedIconName name of the image resource for the icon when selected
	 * @param toolTip key to resource file of the tool tip, or simple text if resources are not being used
	 * @param acceleratorKey the shortcut accelerator
	 */
	public WorkspaceAction(WorkspaceMainFrame parentWindow, String name, String unSelectedIconName,
			String selectedIconName, String toolTip, char acceleratorKey){
		super(name, unSelectedIconName, selectedIconName, toolTip, acceleratorKey);
		m_parentWindow = parentWindow;
	}
	
	/**
	 * @param parentWindow parent view of this action
	 * @param nameAfterResourceManagerTranslation the text label
	 * @param unSelectedIcon the icon when not selected
	 */
	public WorkspaceAction(WorkspaceMainFrame parentWindow, String nameAfterResourceManagerTranslation, Icon unSelectedIcon) {
		super(nameAfterResourceManagerTranslation, unSelectedIcon);
		m_parentWindow = parentWindow;
	}
	
	/**
	 * @param parentWindow the top view of the workspace
	 * @param key key to resource file of ResourceBundle, or the name itself if resource file is not used
	 */
	public WorkspaceAction(WorkspaceMainFrame parentWindow, String key){
		// The single key supplies the name; this constructor takes no tool tip, icons or
		// accelerator.
		super(key);
		m_parentWindow = parentWindow;
	}	
	
	/**
	 * Subclasses implement performAction. Every exception it throws is logged and shown to the
	 * user here instead of propagating out of the event handler.
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
	
		try{
	        performAction(e);
		}catch(CACheException cre){
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
	       	// A CACheException presents its own modal error. Its catch must stay ahead of the
	       	// generic Exception clause, which would otherwise take it.
	       	cre.showErrorModal(Workspace.getInstance().getMainFrame());	 	
		}catch(Exception cee){
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			// Other exceptions show only their message text under the generic error title, while
			// the full stack trace goes to the log.
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), 
				   ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * @param e the source event
	 * @throws Exception
	 */
	protected abstract void performAction(ActionEvent e) throws Exception;
}
