/*
 * Validates the active chemical sample as input for a general MD run and, if it is valid, opens
 * the potential parameter optimization dialog. The dialog gets function-type and potential-library
 * data read from the MD_ME engine's PotLib folder. Each stage can stop the action: a non-sample
 * document or invalid input shows an error, a missing engine throws, and unreadable library data
 * shows a fixed message. No undo snapshot is taken and no undo step is registered.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.FuncTypeDat;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.AbstractEngine;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.CACheException;
import com.welvitix.KnownProcedures;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.KnownEngines;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.calculation.InputValidator;
import com.welvitix.workspace.md.PotentialLibraries;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.paramopt.PotentialParameterOptimizationDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MDPotentialParameterOptimizationAction extends CACheAction {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The m log. */
	Logger m_log = LogManager.getLogger(EditProcedureAction.class);

	public MDPotentialParameterOptimizationAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvitix.actions.CACheAction#destroy()
	 */
	@Override
	public void destroy() {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame owner = Workspace.getInstance().getFrame();

		Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		ChemicalSampleDocument csDoc = (ChemicalSampleDocument) document;

		ArrayList<String> log = new ArrayList<>();
		InputValidator validator = new InputValidator(csDoc.getChemicalSample());
		// Validation runs against the GENERAL_MD procedure ID and fills log with the messages that
		// are shown if the input fails.
		boolean inputOK = validator.isMDMEInputValid(KnownProcedures.MDME.GENERAL_MD.getProcedureID(), log);
		if (!inputOK) {
			StringBuffer message = new StringBuffer();
			for (String entry : log) {
				// Puts a newline only between entries: entries "A" and "B" give "A", a newline,
				// then "B", with no trailing newline.
				if (message.length() > 0) {
					message.append('\n');
				}
				message.append(entry);
			}
			JOptionPane.showMessageDialog(owner, message.toString(),
					ResourceManager.getString("ANA_POTENTIAL_PARAM_OPT"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		IComputeEngine mdmeEngine = PluginManager.getInstance().getEngine(KnownEngines.MD_ME);
		if (mdmeEngine == null) {
			throw new CACheException("Missing " + KnownEngines.MD_ME.getName() + " engine");
		}

		// PotLib is resolved under the engine's plugin directory, and both readers below load from
		// that same folder.
		File potlibDirectory = new File(((AbstractEngine) mdmeEngine).getPluginDirectory(), "PotLib");
		FuncTypeDat functionData = null;
		PotentialLibraries libraries = null;

		try {
			functionData = FuncTypeDat.getInstance(potlibDirectory);
			libraries = PotentialLibraries.getInstance(potlibDirectory);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(owner, "Error during reading potential library data.",
					ResourceManager.getString("ANA_POTENTIAL_PARAM_OPT"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		PotentialParameterOptimizationDialog dialog = null;
		try {
			dialog = new PotentialParameterOptimizationDialog(
					owner, csDoc.getChemicalSample(), functionData, libraries);
			dialog.setVisible(true);
		}
		catch (CACheException ce) {
			JOptionPane.showMessageDialog(owner, ce.getMessage(),
					ResourceManager.getString("ANA_POTENTIAL_PARAM_OPT"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
