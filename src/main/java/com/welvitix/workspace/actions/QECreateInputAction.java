/*
 * Builds QE input files for the active chemical sample, registers them with the project explorer
 * and reports which calculation types were produced. actionPerformed checks that the active
 * document holds a chemical sample and calls CreateQEInputUtil.createInputs with the
 * pseudopotentials path from preferences. It then branches on edition: the JP edition adds the
 * whole IO directory, and other editions add each existing step input that is not yet a project
 * node. getProcessedMessage turns the returned list into the dialog text. An IOException raised
 * inside the try is reported through AWTExceptionHandler instead of the summary.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action creating input for selected procedure type.
 */
public class QECreateInputAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	public QECreateInputAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);

		setDisableWhenLocked(true);
	}

	/** {@inheritDoc} */
	public void destroy() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e) {

		final JFrame owner = Workspace.getInstance().getFrame();
		final Document document = Workspace.getInstance().getActiveDocument();
		// A null active document also fails instanceof, so it reaches the error dialog rather than
		// the cast.
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		
		ChemicalSample cs = ((ChemicalSampleDocument) document)
				.getChemicalSample();
		List<KnownProcedures.QECalcType> processed;

		try {
			
			// The returned list holds the calculation types whose inputs were written, and it
			// drives both the project registration and the message.
			processed = CreateQEInputUtil.createInputs(cs, WELVITIXPreferences.getQEPseudoPotentialsPath(), true);
			if(WELVITIXPreferences.getEdition()==Edition.JP){
				File ioDir=Util.getIODir(new File(cs.getPath()), false);
				// The directory is added only when at least one input was produced and it exists
				// as a directory, so an empty run leaves the project tree untouched.
				if(processed.size()>0&&ioDir.exists()&&ioDir.isDirectory()){
					ProjectExplorer.getInstance().addItemToProject(cs.getPath(), ioDir, false);
				}
			}
			else{
				// One calculation type can span several steps, and each step's input path is
				// resolved from the sample path and that step's input file type.
				for (KnownProcedures.QECalcType item : processed) {
					for (KnownProcedures.QE step : item.getSteps()) {
						File qeInput = CreateQEInputUtil.getQEInput(
								new File(cs.getPath()), step.getInputFileType());
						// The node check avoids duplicate entries when inputs are regenerated for
						// the same sample, and the exists test skips step files that were not
						// written.
						boolean nodeAlreadyAdded = ProjectExplorer
								.getInstance().getProjectPaths().getNode(qeInput) != null;
						if (!nodeAlreadyAdded && qeInput.exists()) {
							ProjectExplorer.getInstance().addItemToProject(
									cs.getPath(), qeInput, false);
						}

					}
				}
			}
			
			String message = getProcessedMessage(processed);

			JOptionPane.showMessageDialog(owner, message,
					ResourceManager.getString("PROCEDURE_QE_INPUT"),
					JOptionPane.INFORMATION_MESSAGE);

		} catch (IOException ioe) {
			new AWTExceptionHandler().handle(owner, ioe,
					ResourceManager.getString("PROCEDURE_QE_INPUT_FAILED"));
		}
	}

	private String getProcessedMessage(List<KnownProcedures.QECalcType> processed) {
		String message = null;
		// An empty list yields only the no-settings text, with no header or footer.
		if (processed.size() == 0) {
			message = ResourceManager.getString("PROCEDURE_QE_NO_SETT");
		} else {
			message = ResourceManager
					.getString("PROCEDURE_QE_INPUT_CREATED_HEADER");
			// For two types the text is the header, then "\n * " plus each enum name, then a
			// newline and the footer.
			for (KnownProcedures.QECalcType proc : processed) {
				message += "\n * " + proc.name();
			}
			message += "\n"
					+ ResourceManager
							.getString("PROCEDURE_QE_INPUT_CREATED_FOOTER");
		}
		return message;
	}

}
