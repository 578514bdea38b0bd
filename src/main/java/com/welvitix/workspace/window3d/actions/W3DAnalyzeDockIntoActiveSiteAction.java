/*
 * Prepares and launches a docking run for a ligand and an active site chosen by the user.
 * performAction first finds open sample documents that hold active-site or ligand groups and have
 * unsaved changes, and requires them to be saved, because the run copies the sample's file from
 * disk. It then locates the FASTDOCK procedure and its settings file and shows the
 * DockIntoActiveSite dialog with those settings. For the chosen target it copies the procedure
 * files and the sample file into a new unique folder. The resulting DockProcedure is registered
 * with the procedure table and dispatched.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.RunEngineUtility;
import com.welvitix.workspace.dialog.DockIntoActiveSite;
import com.welvitix.workspace.dialog.DockProcedure;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

/**
 * Action to dock a ligand into an active site.
 *
 */
public class W3DAnalyzeDockIntoActiveSiteAction extends WorkspaceUndoableAction {
    private static final long serialVersionUID = 1L;

    public W3DAnalyzeDockIntoActiveSiteAction(WorkspaceMainFrame parentWindow,
            String labelKey,
            String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);

    }

    @Override
    protected void performAction(ActionEvent e,
                                 ChemicalSample chemicalSample,
                                 CACheUndoManager um)
            throws Exception {
        // Every open sample document is scanned, not only the chemicalSample argument.
        Vector<Document> allOpenDocuments =
                Workspace.getInstance().getAllOpenChemicalSamples();
        LinkedList<ChemicalSampleDocument> involvedUnsaved =
                new LinkedList<>();
        for (Document openDoc : allOpenDocuments) {
            if (!(openDoc instanceof ChemicalSampleDocument csDoc)) {
				continue;
			}
            ChemicalSample cs = csDoc.getChemicalSample();
            Map<NameID, Integer> groupCount = cs.getGroups().getGroupTypeCount();
            // Group types absent from a sample map to null, so each count is null-checked before
            // unboxing. For example, a modified sample with AS 0 and LIG 2 is collected, while the
            // same sample unmodified is not.
            if (((groupCount.get(GroupType.AS)!=null && groupCount.get(GroupType.AS)>0)
                    || (groupCount.get(GroupType.LIG)!=null && groupCount.get(GroupType.LIG)>0))
                    && csDoc.isModified()) {
                involvedUnsaved.add(csDoc);
            }
        }
        if (involvedUnsaved.size()>0) {
            String errorMessage = ResourceManager.getResource("DOCK_SAMPLES_NOT_SAVED");
            int reply = JOptionPane.showConfirmDialog(m_parentWindow,
                    errorMessage, ResourceManager.getResource("DOCK_INTO_AS"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // YES_OPTION has the same value as OK_OPTION, so this runs when OK is pressed. Cancel
            // or closing the dialog leaves the list as it was.
            if (reply == JOptionPane.YES_OPTION) {
                try {
                    Iterator<ChemicalSampleDocument> csDocIter = involvedUnsaved.iterator();
                    while (csDocIter.hasNext()) {
                        // Each document leaves the list only after its save returns. After an
                        // IOException the list still holds the failing document and every one not
                        // yet reached.
                        csDocIter.next().save();
                        csDocIter.remove();
                    }
                } catch (IOException ioe) {
                    // The save failure is reported but not rethrown, and the non-empty list then
                    // stops the action.
                    AWTExceptionHandler handler = new AWTExceptionHandler();
                    handler.handle(m_parentWindow, ioe,
                            ResourceManager.getResource("DOCK_SAMPLE_SAVE_FAILED"));
                }
            }
        }
        // A non-empty list means the user cancelled or a save failed, so docking does not start.
        if (involvedUnsaved.size() > 0) {
			return;
		}

        String engineName = KnownEngines.FASTDOCK.getName();
        /* I want to retrieve engine files that I know need to be transferred: */
        File procSourceFolder = RunEngineUtility.getProcedureFolder(engineName);
    	File procedureFile = Procedures.findFile(procSourceFolder, "xml");
    	// Only the procedure's first step is read, so the settings file must be mapped there.
    	ProcedureStep data = Procedures.parseProcedure(procedureFile).getSteps()[0];
    	File settingsFile = null;
    	// Iterate through the File Mappings, and find the one that points to
    	// Settings file:
    	for (String file : data.getFiles()) {
    		// The first file typed SETTINGS is taken, and any later one is ignored.
    		if (data.getFileType(file) == IComputeEngine.TransferrableFiles.SETTINGS) {
    			settingsFile = new File(procSourceFolder, file);
    			break;
    		}
    	}
    	// With assertions disabled, a procedure lacking a SETTINGS mapping passes null on to the
    	// dialog.
    	assert (settingsFile != null) : "All procedures that we use for a single engine "
    			+ "rely on settings file, right?";
    	
        DockIntoActiveSite dialog = new DockIntoActiveSite(settingsFile);
        dialog.setLocationRelativeTo(m_parentWindow);
        // The user's choices are read from the dialog right after setVisible returns.
        dialog.setVisible(true);

        // Nothing runs if the user cancelled or chose no target sample.
        if (!dialog.wasCancelled() && dialog.getTargetChemicalSample() != null) {
        	
        	// The target's path on disk serves both to derive a unique tmp folder and as the file
        	// copied into it. That is why unsaved involved samples were blocked above.
        	File csFile = new File(dialog.getTargetChemicalSample().getPath());
        	
        	// Now I create a new folder dedicated to the newly created procedure and its files:
        	File tmpFolder = Util.createUniqueFile(csFile, "tmp");
        	
        	// I retrieve the needed files to run dock algorithm:
        	File sciInstallFolder = new File(WELVITIXPreferences.getCAChePath());

    		// Engine files come from the procedure folder and the install path in preferences, and
    		// land in tmpFolder. The sample file is then copied into the same folder.
    		Procedures.retrieveProcedure(engineName, procSourceFolder.getAbsolutePath(),
    				sciInstallFolder, tmpFolder);
    		
			// Now copy CSXML file to the procedure folder:
        	FileUtils.copyFileToDirectory(csFile, tmpFolder);
        	
        	// The procedure works on tmpFolder and the original sample path. It is registered with
        	// the table model before being dispatched.
        	CACheProcedure proc = new DockProcedure(tmpFolder, csFile, true);
            // Register the procedure with the model:
            ProcedureTableModel.getInstance().registerProcedure(proc);
            // Finally run it:
            ProcedureDispatcher.getInstance().runProcedure(proc, true);

        }
    }

}
