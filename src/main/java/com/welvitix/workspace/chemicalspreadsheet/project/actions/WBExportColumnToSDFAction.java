/*
 * Calls exportColumnToSDF on the active child window's document when that document is a project
 * leader document; any other document type is ignored. The call may return a message, which is
 * shown as an information dialog titled with this action's label; a null return means nothing is
 * shown.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBExportColumnToSDFAction extends PLAction{

	/**
	 * Default UID
	 */
	private static final long serialVersionUID = 1L;

	/*
	 *  Logger
	 */
	private static Logger m_log = LogManager.getLogger(WBExportColumnToSDFAction.class);
	
	/*
	 *  ParentWindow
	 */
	private WorkspaceMainFrame m_parentWindow = null;
	
	public WBExportColumnToSDFAction(WorkspaceMainFrame parentWindow,  String labelKey, String tooltipKey){
		
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	public void actionPerformed(ActionEvent e){
		
		m_log.trace("actionPerformed() --> Start");
		
		try{
			
			Document document = m_parentWindow.getActiveChildWindow().getDocument();
			
			if(document !=null && document instanceof ProjectLeaderDocument){
				
				String message = ((ProjectLeaderDocument)document).exportColumnToSDF();
				if(message!=null){
					JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			
		}catch(CACheException cre){
			
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			
			cre.showErrorModal(this.m_parentWindow);			
		}catch(Exception cee){
			
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			
			JOptionPane.showMessageDialog(this.m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			
		}
		
		m_log.trace("actionPerformed() --> End");
	}
	
}
