/*
 * Opens the frame currently shown in the active conformation window as a separate chemical sample
 * document. It reads the frame position from the window's 3D view and saves the document in CSF
 * form to a path named after the document plus that position. It then reads the file back with the
 * installed format reader, pastes the result into a new workspace document and deletes the file.
 * If a window for that path is already open, that window is brought to front instead. A
 * CACheException shows its own modal dialog, and any other exception shows its message in an error
 * box.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.commonplatform.dataio.InstalledFormats;
import com.commonplatform.dataio.MoleculeReader;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.util.FileSystemUtility;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DWindowNewConformationWindowAction extends CACheAction
 {
	private static Logger					m_log	= LogManager.getLogger(C3DWindowNewConformationWindowAction.class);

	private WorkspaceMainFrame	m_parentWindow;
	
	public C3DWindowNewConformationWindowAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(labelKey, tooltipKey);
		
		m_parentWindow	= parentWindow;
	}
	
	public void destroy()
	{
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent arg0)
	{
		m_log.trace("actionPerformed() --> Start");
		
		try
		 {
			MDIChildWindow	activeChildWindow	= m_parentWindow.getActiveChildWindow();
			
			// With no active window, or one of any other type, the instanceof test is false and
			// the action does nothing.
			if(activeChildWindow instanceof Conformation3DChildWindow)
			 {
				Workspace					workspace		= Workspace.getInstance();

				Conformation3DChildWindow		window	= (Conformation3DChildWindow)m_parentWindow.getActiveChildWindow();
				// One is added to the position for the file name suffix. A document file named mol
				// at position 2 yields a file name mol_3 with extension .csf.
				int									frame	= window.getConformation3DView().getCurrentPosition();
				
				ChemicalSampleDocument	document	= window.getDocument();
				
				if((document != null) && (document.getChemicalSample() != null))
				 {
					String[]								parts			= FileSystemUtility.splitPath(document.getFilePath());
					
					parts[FileSystemUtility.FILENAME]	+= "_" + (frame + 1);
					parts[FileSystemUtility.EXTENSION]	= ".csf";
					
					File filepath	= FileSystemUtility.makePath(parts[0], parts[1], parts[2]);
					
					// The derived path also identifies the result window. If a window with that
					// path is open, it is focused and nothing is saved or read.
					MDIChildWindow	w	= workspace.getMainFrame().findWindow(filepath.getPath());
					
					if(w != null)
					 {
						w.toFront();
						
						return;
					 }
					else
					 {
						// The new sample is built by reading this file back with a reader chosen
						// from its path. If no reader matches or the read returns null, nothing
						// else happens and the saved file stays on disk.
						document.saveAs(filepath, CACheFileType.CSF, false);
						
				      MoleculeReader reader				= InstalledFormats.getMoleculeReader(filepath.getPath());
				   
				      if (reader != null)
				       {
				      	ChemicalSample nativeSample	= reader.read(filepath.getPath(), null);
					
				      	if (nativeSample != null)
				          {
				      		ChemicalSampleChildWindow sampleDocument = workspace.newChemicalSampleDocument();	
				      		ChemicalSample							newSample 			= sampleDocument.getChemicalSample();
				   
				      		// copyAll runs on the read sample before paste, which uses it as the
				      		// source for filling the sample of the new window.
				      		nativeSample.copyAll();
				   
				      		newSample.paste(sampleDocument.getWindowPartRef(), nativeSample);	
				   
				      		// The new document takes the derived path as its name and is marked
				      		// modified. Its tables are then told that all data changed before the
				      		// main frame refreshes.
				      		sampleDocument.getDocument().setName(filepath.getPath());
				   
				      		sampleDocument.getDocument().setModified(true);
				      		sampleDocument.getDocument().getChemicalSample().fireAllTablesDataChanged();
				   
				      		workspace.getMainFrame().updateFrame();					
				      		
				      		// The file is deleted only after its contents have been pasted into
				      		// the new document, which keeps the path as its name.
				      		filepath.delete();
				          }
				       }
					 }
				 }
			 }
		 }
		catch (CACheException cre)
		 {
			m_log.error("actionPerformed() --> Caught an exception: ",cre);

			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		 }
		catch (Exception cee)
		 {
			m_log.error("actionPerformed() --> Caught an exception: ",cee);

			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		 }
		
		m_log.trace("actionPerformed() --> End");
	}
}
