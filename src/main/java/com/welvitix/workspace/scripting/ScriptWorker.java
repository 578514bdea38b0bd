/*
 * Runs the commands of a script on the Swing event thread. The background step only publishes each
 * command in order, and process, which Swing calls on the event thread with batches of published
 * commands, acts on them. A batch command builds a procedure from the project path and the engines
 * on the command's server, marks it batched, registers it in the procedure table and shows the
 * procedure explorer. A debug-mode command switches the debug preference, and any other command is
 * logged and skipped. The aborted flag makes process ignore every later batch, and done reports
 * any exception from the background step in an error dialog.
 */
package com.welvitix.workspace.scripting;

import com.commonplatform.plugin.EngineInfo;
import com.commonplatform.plugin.ProcedureState;
import com.welvitix.MasterPassword;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.SelectServer;
import com.welvitix.scripting.BatchExperimentWorkdirOnlyCommand;
import com.welvitix.scripting.DebugModeCommand;
import com.welvitix.scripting.Script;
import com.welvitix.scripting.ScriptCommand;
import com.welvitix.scripting.ScriptCommandName;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

public class ScriptWorker extends SwingWorker<Void, ScriptCommand> {
	
	private static final Logger log = LogManager.getLogger(ScriptWorker.class);
	private Script script;
	private JFrame owner;
	private String projectPath;
	/**
	 * Set only in process, on the event thread, and never cleared, so an abort lasts for the rest
	 * of this worker's life.
	 */
	private boolean aborted = false;
	
	public ScriptWorker(JFrame owner, Script script, String projectPath) {
		this.owner = owner;
		this.script = script;
		this.projectPath = projectPath;
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		// No command is executed here; publish hands each one to process, in script order,
		// possibly grouped several to a chunk.
		for (int i=0; i<script.getCommandCount(); i++) {
			publish(script.getCommand(i));
		}
		return null;
	}
	
	@Override
	protected void process(List<ScriptCommand> chunks) {
		// Commands published after an abort still reach process, and this check drops them.
		if (aborted) {
			return;
		}
		for (ScriptCommand command : chunks) {
			if (command.getCommandName() == ScriptCommandName.BATCH_EXPERIMENT_WORKDIR_ONLY) {
				BatchExperimentWorkdirOnlyCommand batchCommand = (BatchExperimentWorkdirOnlyCommand)command;
				if (!Util.isLocalAddress(batchCommand.getServer())) {
					// A remote server needs the master password. If none is collected, this call
					// returns, and no later command of the script is run.
					MasterPassword.collectMasterPassword(owner);
					if (MasterPassword.getPassword()==null) {
						aborted = true;
						return;
					}
				}
				// Engines are looked up for every batch command, for a local server as well as a
				// remote one.
				Map<String, EngineInfo> availableEngines = SelectServer.getAvailableEngines(batchCommand.getServer());
				try {
					CACheProcedure proc = batchCommand.getProcedure(projectPath, availableEngines);
					// A null procedure is only logged, with no dialog, and the script goes on to
					// its next command.
					if (proc != null) {
						proc.setState(ProcedureState.BATCHED);
						ProcedureTableModel.getInstance().registerProcedure(proc);
						// The explorer is shown only when hidden, so an open explorer is left as
						// it is.
						if (!ProcedureExplorer.getInstance().isVisible()) {
							ProcedureExplorer.getInstance().showFrame(true);
						}
					} else {
						log.error("Cannot create an experiment");
					}
				} catch (DocumentException | IOException e) {
					// A failure to build one procedure is shown to the user, but the loop
					// continues with the remaining commands of the chunk.
					log.error("Cannot create an experiment", e);
					String msg = String.format("Cannot create an experiment: %s", e.toString());
					JOptionPane.showMessageDialog(owner, msg, "Script Error", JOptionPane.ERROR_MESSAGE);
				}
			} else if (command.getCommandName() == ScriptCommandName.DEBUG_MODE) {
				// Each DEBUG_MODE command overwrites the global preference, so the last one in the
				// script decides the final setting.
				if (((DebugModeCommand)command).isKeepWorkdirs()) {
					WELVITIXPreferences.setDebugModeEnabled(true);
				} else {
					WELVITIXPreferences.setDebugModeEnabled(false);
				}
			} else {
				log.warn("Ignoring uninplemented script command: " + command.getCommandName().getPrettyName());
			}
		}
	}
	
	@Override
	protected void done() {
		// get rethrows any exception from doInBackground wrapped in an ExecutionException, and the
		// dialog shows its cause.
		try {
			get();
		} catch (ExecutionException e) {
			log.error("Error in script parsing or execution", e);
			String msg = String.format("Error in script parsing or execution: %s", e.getCause().toString());
			JOptionPane.showMessageDialog(owner, msg, "Script Error", JOptionPane.ERROR_MESSAGE);
		} catch (InterruptedException e) {
			// Do nothing
		}
	}

}
