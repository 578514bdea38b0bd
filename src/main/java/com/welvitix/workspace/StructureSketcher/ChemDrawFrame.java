/*
 * Provides one shared modeless dialog owned by the workspace main frame, created on the first
 * getInstance call with a border layout and a 300 by 300 size.
 */
package com.welvitix.workspace.StructureSketcher;

import com.welvitix.workspace.Workspace;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JDialog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChemDrawFrame extends JDialog {

	private static Logger m_log = LogManager.getLogger(ChemDrawFrame.class);
	private static ChemDrawFrame m_Instance=null;
	
	
	private ChemDrawFrame() {
		super(Workspace.getInstance().getMainFrame(), "Chemdraw", Dialog.ModalityType.MODELESS);
		setLayout(new BorderLayout());
		setSize(300, 300);
		
	}

	public static ChemDrawFrame getInstance(){
		// Later calls return the same dialog, keeping its last size and location.
		if (m_Instance==null){
			m_Instance=new ChemDrawFrame();
		}
		return m_Instance;
	}
}
