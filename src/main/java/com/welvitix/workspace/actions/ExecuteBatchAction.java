/*
 * Runs every batched procedure through the processor that MassiveProcedureProcessor.getInstance
 * hands out. An empty batch only produces a message. If any procedure targets a non-local server
 * the master password must be held first. Available engines are gathered into a map by engine name
 * and passed with the procedures; when no processor is returned the busy message is shown instead.
 * Exceptions go to AWTExceptionHandler with the frame and the action title.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.CPApplication;
import com.welvitix.MasterPassword;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.MassiveProcedureProcessor;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecuteBatchAction extends CACheAction {

	private static final long serialVersionUID = 1L;
	private Logger m_log = LogManager.getLogger(ExecuteBatchAction.class);

	public ExecuteBatchAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		JFrame frame = CPApplication.getInstance().getFrame();
		String title = ResourceManager.getResource("EXECUTE_BATCH");
		try {

			List<ManagedProcedure> batchedManagedProcedures = ManagedProcedures.getInstance()
					.getBatchedProcedures();

			List<CACheProcedure> batchedProcedures = new ArrayList<CACheProcedure>();
			// Unwraps the managed entries into their procedures, keeping batch order.
			for (ManagedProcedure batchedManProcedure:batchedManagedProcedures)
				batchedProcedures.add(batchedManProcedure.getProcedure());
			if (batchedProcedures.size() == 0) {
				JOptionPane
						.showMessageDialog(frame,
								ResourceManager.getResource("EXECUTE_EMPTY_BATCH"),
								title, JOptionPane.INFORMATION_MESSAGE);
			} else {
				boolean remote = false;
				for (CACheProcedure batchedProcedure : batchedProcedures) {
					// One non-local server in the batch is enough to need the password; an
					// all-local batch skips the prompt.
					remote |= !Util.isLocalAddress(batchedProcedure.getServer());
				}

				if (remote) {
					// Prompts only when no password is held yet, so one given earlier is reused;
					// if it is still null afterwards the action returns without running anything
					// and without the End trace.
					if (MasterPassword.getPassword() == null) {
						MasterPassword.collectMasterPassword(frame);
					}
	
					if (MasterPassword.getPassword() == null)
						return;
				}

				// Engines sharing a name collapse to the last one returned by getEnginesInfo.
				HashMap<String, EngineInfo> availableEngines = new HashMap<String, EngineInfo>();
				for (EngineInfo item:PluginManager.getInstance().getEnginesInfo(false))
					availableEngines.put(item.getEngineName(), item);
				MassiveProcedureProcessor processor = MassiveProcedureProcessor.getInstance(
						batchedProcedures, frame, availableEngines);
				// A null processor means nothing is executed and the user gets the busy message.
				if (processor != null) {
					// The procedure explorer is opened, if hidden, before execution starts.
					if  (!ProcedureExplorer.getInstance().isVisible())
						ProcedureExplorer.getInstance().showFrame(true);
					processor.execute();
				} else {
					JOptionPane.showMessageDialog(frame,
							ResourceManager.getResource("EXECUTE_BATCH_BUSY"),
							title, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} catch (Exception ex) {
			new AWTExceptionHandler().handle(frame, ex, title);
		}
		m_log.trace("actionPerformed() --> End");
	}
}
