/*
 * Runs the compute engine named at construction on the active sample as a dispatched procedure.
 * actionPerformed refuses archived projects, gets a ready sample from RunEngineUtility, then
 * locates and parses the engine's procedure XML. It finds the settings file of the first step and
 * lets the engine edit it. If the settings are accepted and RunEngineDialog is not cancelled, the
 * procedure and a copy of the sample file are staged in a unique tmp folder beside the sample.
 * That folder is wrapped as a CACheProcedure, registered in the procedure table and handed to
 * ProcedureDispatcher. Other exceptions are logged and shown in an error dialog.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.PluginManager;
import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.ProcedureStep;
import com.commonplatform.plugin.Procedures;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.RunEngineDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunEngineAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	private Logger m_log = LogManager.getLogger(RunEngineAction.class);

    /**
     * Used both to locate the procedure source folder and to look up the engine plugin, so the two
     * must name the same engine.
     */
    private String engineName;
    
	public RunEngineAction(String name, String unSelectedIconName, String selectedIconName, String toolTip, String engineName) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		this.setDisableWhenLocked(true);
		this.engineName = engineName;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
        try {
            Project activeProject = ProjectExplorer.getInstance().getActiveProject();
            // A null project means no active project, and the run proceeds.
            if (activeProject != null && activeProject.isArchived()) {
                String message = ResourceManager.getResource("NO_EXPERIMENTS_ON_ARCHIVED_PROJECTS");
                JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), message, getLabel(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
			View activeView = Workspace.getInstance().getActiveView();
            ChemicalSample cs = RunEngineUtility.getReadySample(activeView);
            // A null sample ends the action without any dialog from this method.
            if (cs != null) {
                File procSourceFolder = RunEngineUtility.getProcedureFolder(engineName);

                File procedureFile = null;
                try {
                   procedureFile = Procedures.findFile(procSourceFolder, "xml");
                } catch (IOException ioe) {
                    // On a failed lookup the procedure folder is deleted before the error is
                    // reported, and the action returns.
                    Util.deleteDirectory(procSourceFolder);
                    new AWTExceptionHandler().handle(Workspace.getInstance().getFrame(), ioe, "Cannot find procedure for " + engineName);
                    return;
                }

                ProcedureData data = Procedures.parseProcedure(procedureFile);
                // Only step 0 is inspected; an empty step array throws here and ends up in the
                // outer catch.
                ProcedureStep firstStep = data.getSteps()[0];

                File settingsFile = null;
                // The first file typed SETTINGS wins, and its path is resolved inside the
                // procedure source folder.
                for (String file : firstStep.getFiles()) {
                    if (firstStep.getFileType(file) == IComputeEngine.TransferrableFiles.SETTINGS) {
                        settingsFile = new File(procSourceFolder, file);
                        break;
                    }
                }

                // Assertions run only when enabled; otherwise a null settingsFile fails at
                // getAbsolutePath below and is reported by the outer catch.
                assert settingsFile != null : "All procedures that we use for a single engine rely on settings file, right?";
                IComputeEngine engine = PluginManager.getInstance().getEngine(engineName);
                // The cast assumes the active view is a ChemicalSampleView, since the engine's
                // settings editor is parented to its child window.
                ChemicalSampleChildWindow parent = ((ChemicalSampleView) activeView).getWindow();
                // The settings are edited at their path inside procSourceFolder, the same folder
                // later passed to retrieveProcedure.
                boolean settingsAccepted = engine.editSettings(settingsFile.getAbsolutePath(), parent);

                if (settingsAccepted) {
                    RunEngineDialog serverDialog = new RunEngineDialog(Workspace.getInstance().getFrame(), data.getProcedureID());
                    serverDialog.setVisible(true);

                    if (!serverDialog.isCancelled()) {
                        File csFile = new File(cs.getPath());
                        // The staging folder is created next to the sample file from the "tmp"
                        // base name.
                        File tmpFolder = Util.createUniqueFile(csFile, "tmp");
                        
                        File sciInstallFolder = new File(WELVITIXPreferences.getCAChePath());
                        Procedures.retrieveProcedure(engineName, procSourceFolder.getAbsolutePath(),sciInstallFolder, tmpFolder);
                        // The procedure gets the sample file under its own name beside the staged
                        // procedure files.
                        FileUtils.copyFileToDirectory(csFile, tmpFolder);

                        CACheProcedure proc = new CACheProcedure(tmpFolder, csFile);
                        // Parallelization chosen in the dialog is applied before registration and
                        // dispatch, so the procedure carries it when it starts.
                        serverDialog.setupParallelizationLevel(proc);
                        ProcedureTableModel.getInstance().registerProcedure(proc);
                        ProcedureDispatcher.getInstance().runProcedure(proc, true);
                    }
                }
            }
        } catch (Exception ex) {
			// Every other exception from the steps above ends here: it is printed, logged, and its
			// text shown in an error dialog.
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
		}
		// The early returns inside the try skip this trace.
		m_log.trace("actionPerformed() --> End");

	}

}
