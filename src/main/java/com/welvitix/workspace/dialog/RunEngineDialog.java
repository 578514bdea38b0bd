/*
 * Modal dialog in which the user picks the calculation server and the number of processes for
 * running one procedure. Each time it is shown it asks the current server for its engines, and
 * every connection callback ends in handleServerChange. That method stores the engine map in a
 * private ProcedureLibrary copy and rebuilds the process-count combo box from the engines this
 * procedure uses. OK is enabled only when every engine the procedure needs is present. Failures,
 * cancellations and timeouts pass an empty map. After the dialog closes, callers check isCancelled
 * and then call setupParallelizationLevel to apply the chosen count to a procedure's steps.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.plugin.EngineInfo;
import com.welvitix.MasterPassword;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.SelectServer;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.ui.GriddedPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RunEngineDialog extends JDialog implements ServerConnectionListener {

	private JLabel m_serverName;

	private JComboBox<String> parallelComboBox;

	private JButton okButton;

	private String procedureID;

	private ProcedureLibrary procLibrary;

	private boolean cancelled;

	public RunEngineDialog(JFrame parent, String procedureID) {
		super(parent);
		this.procedureID = procedureID;
		// Starts as cancelled, so closing the window or pressing Cancel both report cancellation;
		// only the OK button clears this flag.
		this.cancelled = true;
		setLayout(new BorderLayout());
		add(createServerPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		setModal(true);
		setTitle(ResourceManager.getResource("SERVER_INFO"));
		pack();
		setLocationRelativeTo(parent);

		// The private library copy starts with an empty engine map, so nothing counts as available
		// until the server answers.
		procLibrary = ProcedureLibrary.getCopy(0, true);
		procLibrary.setAvailableEngines(new HashMap<>());
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The engine request is started before super.setVisible, because that call blocks on a
			// modal dialog until it is disposed. This dialog is passed in, and as a
			// ServerConnectionListener it can receive the outcome.
			String serviceURL = WELVITIXPreferences.getCurrentCalculationServer();
			SelectServer.retrieveEngineNames(serviceURL, null, this, this, false);
		}
		super.setVisible(visible);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setupParallelizationLevel(CACheProcedure proc) {
		Map<String, EngineInfo> availableEngines = procLibrary.getAvailableEngines();
		// Combo index 0 is one process, so selecting "3 processes" (index 2) requests 3.
		int requestedParallelizationLevel = parallelComboBox.getSelectedIndex() + 1;

		for (int i = 0; i < proc.getStepCount(); i++) {
			EngineInfo engineInfo = availableEngines.get(proc.getStep(i).getEngineName());
			int maxParallelizationLevel = engineInfo.getMaxProcesses();

			// Caps the request per step by that step's engine: with 4 requested and an engine
			// maximum of 2, that step gets 2.
			int parallelizationLevel = Math.min(requestedParallelizationLevel, maxParallelizationLevel);

			proc.getStep(i).setNumberOfRequestedProcesses(parallelizationLevel);
		}
		// Records the server that is current at this moment, which may have been changed through
		// Select Server while the dialog was open.
		proc.getProcedureParams().setServer(WELVITIXPreferences.getCurrentCalculationServer());
	}

	private void updateProcCountPanel() {
		String[] engineNames = procLibrary.getEngineNames(procedureID);
		Map<String, EngineInfo> availableEngines = procLibrary.getAvailableEngines();

		// Starting at 1 guarantees the combo always offers at least the single-process entry, even
		// when every engine reports fewer processes.
		int maxProc = 1;
		boolean canSubmit = true;
		for (String engineName : engineNames) {
			EngineInfo info = availableEngines.get(engineName);
			// A single engine missing from the server's map stops the scan, leaves the combo as it
			// was and disables OK.
			if (info == null) {
				canSubmit = false;
				break;
			}
			maxProc = Math.max(maxProc, info.getMaxProcesses());
		}

		if (canSubmit) {

			parallelComboBox.setEnabled(maxProc > 1);

			String processLabel = ResourceManager.getResource("RUN_PROC_PROCESS");
			String processesLabel = ResourceManager.getResource("RUN_PROC_PROCESSES");

			// For maxProc 3 the options are "1 process", "2 processes" and "3 processes", with the
			// singular resource label used only for the first.
			String[] options = new String[maxProc];
			options[0] = "1 " + processLabel + "      ";
			for (int i = 2; i <= maxProc; i++) {
				options[i - 1] = i + " " + processesLabel;
			}

			parallelComboBox.setModel(new DefaultComboBoxModel<>(options));

			// A new DefaultComboBoxModel selects its first item, so a stored preference larger
			// than maxProc (for example 4 with maxProc 2) leaves the selection at one process.
			if (WELVITIXPreferences.getParallelizationLevel() <= maxProc) { // Make sure we have at least that many procs
																			// in the server
				// then initialize the 'requested' level to what has been stored in the
				// preferences
				parallelComboBox.setSelectedIndex(WELVITIXPreferences.getParallelizationLevel() - 1);
			}

			// Repacks so the window fits the rebuilt combo box.
			pack();
		}

		okButton.setEnabled(canSubmit);

	}

	private JPanel createButtonPanel() {
		JPanel justRightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 0));

		okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only OK clears the flag, and it does so before dispose so that isCancelled reads
				// false afterwards.
				cancelled = false;
				dispose();
			}
		});
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);

		justRightPanel.add(buttonPanel);

		return justRightPanel;
	}

	private JPanel createServerPanel() {
		GriddedPanel server = new GriddedPanel();

		String decoratedServerName = WELVITIXPreferences
				.getServerNameDecorated(WELVITIXPreferences.getCurrentCalculationServer());
		m_serverName = new JLabel(decoratedServerName);

		// Set size of this widget so window is set to the size of the label when first
		// set up
		m_serverName.setMinimumSize(new Dimension(300, 25));
		JButton selectServer = new JButton(ResourceManager.getResource("SELECT_SERVER"));

		// In demo mode the server cannot be changed.
		selectServer.setEnabled(!WELVITIXLicense.isDemoMode());
		selectServer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// A master password must be held before servers can be chosen. If the user does
				// not supply one, the selection is abandoned.
				if (MasterPassword.getPassword() == null)
					MasterPassword.collectMasterPassword(RunEngineDialog.this);
				if (MasterPassword.getPassword() == null)
					return;

				SelectServer selectServerDialog = new SelectServer(RunEngineDialog.this, true);
				selectServerDialog.setVisible(true);

				// Show the newly selected server
				if (selectServerDialog.isSuccessfull()) {
					// The label is refreshed only when the selection dialog reports success.
					String decoratedServerName = WELVITIXPreferences
							.getServerNameDecorated(WELVITIXPreferences.getCurrentCalculationServer());
					m_serverName.setText(decoratedServerName);
					pack();
				}
			}
		});

		JLabel spacer = new JLabel();
		spacer.setPreferredSize(new Dimension(15, 20));

		// Each addComponent call uses the current column and then advances it, placing the four
		// components left to right in row 1.
		int column = 1;

		server.addComponent(selectServer, 1, column++, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		server.addComponent(spacer, 1, column++, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		server.addComponent(m_serverName, 1, column++, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		server.addComponent(createProcessCountPanel(), 1, column++, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE);

		server.setBorder(new EmptyBorder(new Insets(10, 10, 0, 10)));
		return server;
	}

	private JPanel createProcessCountPanel() {
		JPanel panel = new JPanel();

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(5));
		panel.add(new JLabel(ResourceManager.getResource("RUN_PROC_IN")));
		panel.add(Box.createHorizontalStrut(5));

		String processLabel = ResourceManager.getResource("RUN_PROC_PROCESS");

		// Placeholder single option, kept disabled until the server's engines arrive and
		// updateProcCountPanel replaces the model.
		String[] options = new String[1];
		options[0] = "1 " + processLabel + "      ";

		parallelComboBox = new JComboBox<>(options);
		parallelComboBox.setEnabled(false);
		panel.add(parallelComboBox);

		return panel;
	}

	@Override
	public void connected(Map<String, EngineInfo> availableEngines) {
		handleServerChange(availableEngines);

	}

	@Override
	public void failed(Exception ex) {
		handleServerChange(new HashMap<>());
	}

	@Override
	public void cancelled() {
		handleServerChange(new HashMap<>());
	}

	@Override
	public void timeouted() {
		handleServerChange(new HashMap<>());
	}

	/**
	 * The engine map is replaced only when it differs from the stored set, but the combo box and
	 * OK button are rebuilt on every callback.
	 */
	private void handleServerChange(Map<String, EngineInfo> availableEngines) {
		if (!procLibrary.isSameSet(availableEngines)) {
			procLibrary.setAvailableEngines(availableEngines);
		}
		updateProcCountPanel();
	}
}
