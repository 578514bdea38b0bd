/*
 * Turns the batched procedures that belong to the active project into a script file. The user
 * picks a save location, the script suffix is added when the name lacks it, and the chosen
 * directory is stored in preferences. Each batched procedure whose sample path lies inside the
 * project directory becomes a workdir-only batch command with a project-relative path, and its
 * result transfer is set to transfer nothing. The procedure list is then serialized, the script
 * written and debug mode enabled in preferences.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.plugin.ProcedureStep;
import com.welvitix.CACheFileType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.scripting.BatchExperimentWorkdirOnlyCommand;
import com.welvitix.scripting.DebugModeCommand;
import com.welvitix.scripting.Script;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class CreateScriptAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	public CreateScriptAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);
	}

	public void actionPerformed(ActionEvent arg0) {

		final WorkspaceMainFrame frame = Workspace.getInstance().getMainFrame();
		final Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
		// Without an active project there is no base path to make sample paths relative to, so the
		// action stops before asking for a file.
		if (selectedProject == null) {
			JOptionPane.showMessageDialog(frame,
					"WELVITIX scripting requires an active project",
					"Run Script", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		final CACheFileChooser chooser = new CACheFileChooser(frame);
		chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());

		final int result = chooser.showSaveDialog(CACheFileChooser.UseCase.SAVE_SCRIPT);

		if (result != JFileChooser.APPROVE_OPTION)
			return;

		File scriptFile = chooser.getSelectedFile();
		// A chosen name such as "run" becomes "run" followed by the SSC dot suffix, in the same
		// parent directory.
		if (!scriptFile.getName().endsWith(CACheFileType.SSC.getDotSuffix())) {
			scriptFile = new File(
					scriptFile.getParentFile(),
					scriptFile.getName() + CACheFileType.SSC.getDotSuffix());
		}
		
		// Remembers the chooser's directory so the next file dialog starts there.
		WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());

		final List<ManagedProcedure> batchedExperiments = ManagedProcedures.getInstance()
				.getBatchedProcedures();

		int batchedCount = 0;
		// With no batched procedures nothing is written and no message is shown, so the chosen
		// file is never created.
		if (batchedExperiments.size() > 0) {
			final String projectPath = selectedProject.getPath();

			final Script batchedExperimentsScript = new Script();
			// The script always opens with a debug-mode-on command, ahead of any batch command.
			batchedExperimentsScript.append(new DebugModeCommand(true));

			for (ManagedProcedure proc : batchedExperiments) {
				final String samplePath = proc.getProcedure().getChemicalSamplePath();
				if (!samplePath.startsWith(projectPath))
					continue;
				// Rejects a prefix match that does not end at a directory boundary: with project
				// "C:\p" the sample "C:\p2\s" starts with the project path but the next character
				// '2' is not a separator, so it is skipped, while "C:\p\s" passes. A project path
				// that already ends in a separator needs no such check.
				if (samplePath.length() > projectPath.length()
						&& !projectPath.endsWith("\\") && !projectPath.endsWith("/")
						&& samplePath.charAt(projectPath.length()) != '\\'
						&& samplePath.charAt(projectPath.length()) != '/')
					continue;
				// Removes the project path and at most one leading separator, so project "C:\p"
				// and sample "C:\p\s\a" give "s\a".
				String relativeSamplePath = samplePath.substring(projectPath.length());
				if (relativeSamplePath.startsWith("\\") || relativeSamplePath.startsWith("/")) {
					relativeSamplePath = relativeSamplePath.substring(1);
				}
		
				final ProcedureParams procParams = proc.getProcedure().getProcedureParams();
				final IndexElement ie = procParams.getSelectedProcedure();
				boolean parallel = false;
				// The command is marked parallel if any step requests more than one process; a
				// procedure with zero steps stays serial.
				for (int i=0; i< proc.getProcedure().getStepCount(); i++) {
					final ProcedureStep step = proc.getProcedure().getStep(i);
					parallel |= step.getNumberOfRequestedProcesses()>1;
				}
				final BatchExperimentWorkdirOnlyCommand beCommand = new BatchExperimentWorkdirOnlyCommand(
						relativeSamplePath, 
						ie.getCategoryName(),
						ie.getPropertyName(), 
						ie.getName(), 
						procParams.getServer(), 
						parallel);			
				batchedExperimentsScript.append(beCommand);
				
				// This change is made before serializeProcedures runs, so the saved procedure list
				// already carries it.
				proc.getProcedure().setResultTransfer(CACheProcedure.ResultFilesTransfer.TRANSFER_NOTHING);
				batchedCount++;
			}

			// Procedures are serialized before the script is written; an IOException from either
			// step shows a message and returns, and debug mode is enabled only after both succeed.
			try {
				ManagedProcedures.getInstance().serializeProcedures();

				batchedExperimentsScript.writeScript(scriptFile);
				WELVITIXPreferences.setDebugModeEnabled(true);
			} catch (IOException ioe) {
				final String message = "Cannot create a batched experiments script"
						+ ioe.getMessage();
				JOptionPane.showMessageDialog(frame, message, "Create Script",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// The count covers only procedures inside the project, so it can be zero even when the
			// batch is not empty.
			final String message = String.format("%d experiments saved into %s script", 
					batchedCount, scriptFile.getAbsolutePath());
			JOptionPane.showMessageDialog(frame, message, "Run Script",
					JOptionPane.INFORMATION_MESSAGE);
		}

		return;
	}
}
