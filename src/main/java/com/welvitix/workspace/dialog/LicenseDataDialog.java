/*
 * Modal Swing dialog and static entry point that decide where the license comes from. getData
 * first tries the sources already stored in WELVITIXPreferences and a .l4j file in the WELVITIX
 * folder, and builds the dialog only when none is found. The dialog offers a key, a file, a server
 * or a demo run; its OK or Update button checks the input with verifiedOK, writes the choice to
 * the preferences and closes the dialog. getData then reads the dialog's fields, so they must be
 * set before dispose and read only after setVisible returns.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.ui.Application;
import com.license4j.HardwareID;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.install.License;
import com.welvitix.install.LicenseData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;

/**
 * Dialog to set the Data used to construct an instance of LicenseData
 */
public class LicenseDataDialog extends JDialog {
	/**
	 * Modal dialog that collects where the license comes from and saves the choice to
	 * WELVITIXPreferences. getData reads the chosen values from its fields after setVisible
	 * returns.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * SETUP_LICENSE gives OK, Run demo and Quit buttons and pre-fills the key, host and port from
	 * saved preferences. UPDATE_LICENSE gives Update and Cancel, leaves key and host empty and the
	 * port at 16090, and clears all saved sources before saving the new one.
	 */
	public enum UseCase {
		SETUP_LICENSE,
		UPDATE_LICENSE;
	};

	/**
	 * Five groups of five letters or digits joined by hyphens, with any run of non-word characters
	 * allowed on either side; group 1 keeps only the key. verifiedOK upper-cases first, so
	 * "[abcde-12345-fghij-67890-klmno]" yields ABCDE-12345-FGHIJ-67890-KLMNO.
	 */
	private final static Pattern ONLINE_KEY_PATTERN =
				Pattern.compile("\\W*([a-zA-Z0-9]{5}-[a-zA-Z0-9]{5}-[a-zA-Z0-9]{5}-[a-zA-Z0-9]{5}-[a-zA-Z0-9]{5})\\W*");

	private UseCase useCase;

	/**
	 * Starts true and becomes false only in the OK, Update and Run demo handlers, so closing the
	 * window, Quit or Cancel leaves it true and getData returns null.
	 */
	private boolean cancelled = true;
	/**
	 * These four are filled by verifiedOK from the text fields and read by getData and the button
	 * handlers after validation.
	 */
	private InetAddress license4jServer;
	private int license4jPort;
	private String licenseKey;
	private File licenseFile;

	private JTextField hostTextField;
	private JTextField portTextField;
	private JTextField keyTextField;
	private JTextField fileTextField;
	private JRadioButton licenseKeyButton;
	private JRadioButton licenseFileButton;
	private JRadioButton floatingButton;
	/**
	 * Result of the last button press; null while input is invalid, after Quit or Cancel, or when
	 * saving the license file fails.
	 */
	private License.Type selectedType;

	private JButton copyButton;

	private JTextArea hardwareIDArea;

	private JLabel hardwareLabel;

	/**
	 * Returns the first license source found, in this order. First the key, file and server
	 * lookups with false, then with true, with a license file from the WELVITIX folder checked
	 * between the true key and server. Only when none is set is the dialog shown. Returns null if
	 * the dialog is not confirmed.
	 */
	public static LicenseData getData(JFrame frame) {
		// Once a stored file is missing or a stored host does not resolve, a message is shown and
		// null is returned; the later branches, including the dialog, are not tried in that call.
		LicenseData data =  null;
		String license4jPath = WELVITIXPreferences.getL4JFile();
		File globalLicenseFile = null;
		if (WELVITIXPreferences.getL4JOnlineKey(false) != null) {
			data = new LicenseData(License.Type.LICENSE4J_ONLINE_KEY,
						WELVITIXPreferences.getL4JOnlineKey(false));
		} else if (license4jPath != null) {
			if (new File(license4jPath).exists()) {
				data = new LicenseData(License.Type.LICENSE4J_FILE,
							new File(license4jPath));
			} else {
				JOptionPane.showMessageDialog(
							null,
							"WELVITIX referenced a missing license file " + license4jPath,
							"WELVITIX License Source",
							JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (WELVITIXPreferences.getL4JServer(false) != null) {
			String hostName = WELVITIXPreferences.getL4JServer(false);
			try {
				InetAddress license4jServer = InetAddress.getByName(hostName);
				int portNumber = WELVITIXPreferences.getL4JPort(false);
				data = new LicenseData(License.Type.LICENSE4J_SERVER,
							license4jServer, portNumber);
			} catch (UnknownHostException uhe) {
				JOptionPane.showMessageDialog(
							null,
							"Invalid host name " + hostName,
							"WELVITIX License Source",
							JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (WELVITIXPreferences.getL4JOnlineKey(true) != null) {
			data = new LicenseData(License.Type.LICENSE4J_ONLINE_KEY,
						WELVITIXPreferences.getL4JOnlineKey(true));
		} else if ((globalLicenseFile = getGlobalLicenseFile()) != null) {
			data = new LicenseData(License.Type.LICENSE4J_FILE, globalLicenseFile);
		} else if (WELVITIXPreferences.getL4JServer(true) != null) {
			String hostName = WELVITIXPreferences.getL4JServer(true);
			try {
				InetAddress license4jServer = InetAddress.getByName(hostName);
				int portNumber = WELVITIXPreferences.getL4JPort(true);
				data = new LicenseData(License.Type.LICENSE4J_SERVER,
							license4jServer, portNumber);
			} catch (UnknownHostException uhe) {
				JOptionPane.showMessageDialog(
							null,
							"Invalid host name " + hostName,
							"WELVITIX License Source",
							JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (data == null) {
			// The dialog is modal, so setVisible blocks until a button handler calls dispose or
			// the window is closed.
			LicenseDataDialog dialog = new LicenseDataDialog(frame,
						LicenseDataDialog.UseCase.SETUP_LICENSE);
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
			// When not cancelled, selectedType is set: OK and Update clear cancelled only for a
			// non-null type, and Run demo sets NO_LICENSE.
			if (!dialog.cancelled) {
				if (dialog.selectedType == License.Type.LICENSE4J_SERVER) {
					data = new LicenseData(dialog.selectedType, dialog.license4jServer,
								dialog.license4jPort);
				} else if (dialog.selectedType == License.Type.LICENSE4J_FILE) {
					data = new LicenseData(dialog.selectedType, dialog.licenseFile);
				} else if (dialog.selectedType == License.Type.LICENSE4J_ONLINE_KEY) {
					data = new LicenseData(dialog.selectedType, dialog.licenseKey);
				} else if (dialog.selectedType == License.Type.NO_LICENSE) {
					data = new LicenseData(dialog.selectedType);
				}
			}
		}
		return data;
	}

	public LicenseDataDialog(JFrame frame, UseCase useCase) {
		// true makes the dialog modal, which getData relies on to read the fields only after the
		// user is done.
		super(frame, true);
		setTitle("WELVITIX License Source");
		this.useCase = useCase;
		// initGUI reads useCase for pre-filling and for the button row, so it must be set first.
		initGUI();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	private void initGUI() {
		getContentPane().setLayout(new BorderLayout());

		JPanel panel = new JPanel();
		{
			// Two columns, with nearly all extra width given to column 0. Rows: 0 prompt, 1-2 key,
			// 3-4 file with Select, 5-6 hardware data with Copy, 7-8 server with host and port.
			GridBagLayout panelLayout = new GridBagLayout();
			panelLayout.columnWidths = new int[] {7, 7};
			panelLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7, 7, 7, 7};
			panelLayout.columnWeights = new double[] {0.99, 0.01};
			panelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			panel.setLayout(panelLayout);
			panel.setBorder(new EmptyBorder(10, 10, 10, 10));
			panelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			panelLayout.columnWeights = new double[] {0.99, 0.01};
			panelLayout.columnWidths = new int[] {7, 7};

			JLabel selectLabel = new JLabel("Please select licensing method:");
			panel.add(selectLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

			licenseKeyButton = new JRadioButton("personal license key:", true);
			panel.add(licenseKeyButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(10, 0, 0, 0), 0, 0));

			String onlineKey = WELVITIXPreferences.getL4JOnlineKey(false);
			keyTextField = new JTextField();
			if ((onlineKey != null) && (useCase != UseCase.UPDATE_LICENSE)) {
				keyTextField.setText(onlineKey);
			}
			panel.add(keyTextField, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));

			licenseFileButton = new JRadioButton("license file:", false);
			panel.add(licenseFileButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(10, 0, 0, 0), 0, 0));

			fileTextField = new JTextField();
			panel.add(fileTextField, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));

			JButton fileSelectButton = new JButton("Select");
			{
				fileSelectButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Selecting the file radio first means that opening the chooser also
						// switches the source to file, even if the chooser is then cancelled.
						LicenseDataDialog.this.licenseFileButton.doClick();
						String path = selectLicenseFile();
						// A cancelled chooser or a chosen directory gives null and leaves the old
						// text.
						if (path != null) {
							fileTextField.setText(path);
						}
					}
				});
			}
			panel.add(fileSelectButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 5), 0, 0));

			floatingButton = null;
			floatingButton = new JRadioButton("your organization's license server:", false);
			panel.add(floatingButton, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(10, 0, 0, 0), 0, 0));

			String hostName = WELVITIXPreferences.getL4JServer(false);
			hostTextField = new JTextField();
			panel.add(hostTextField, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
			if ((hostName != null) && (useCase != UseCase.UPDATE_LICENSE)) {
				hostTextField.setText(hostName);
			}
			// 16090 is the port shown by default; a saved port above 0 replaces it below, in setup
			// only.
			portTextField = new JTextField(String.valueOf(16090));
			panel.add(portTextField, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 0, 5), 0, 0));

			int portNumber = WELVITIXPreferences.getL4JPort(false);
			if ((portNumber > 0) && (useCase != UseCase.UPDATE_LICENSE)) {
				portTextField.setText(String.valueOf(portNumber));
			}

			hardwareLabel = new JLabel();
			panel.add(hardwareLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(10, 0, 0, 0), 0, 0));
			hardwareLabel.setText("hardware data to generate license:");

			hardwareIDArea = new JTextArea();
			{
				panel.add(hardwareIDArea, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				hardwareIDArea.setRows(5);
				// The area is read-only; its text is what Copy puts on the clipboard.
				hardwareIDArea.setText(getHardwareID());
				hardwareIDArea.setEditable(false);
				hardwareIDArea.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			}

			copyButton = new JButton();
			panel.add(copyButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 0, 5), 0, 0));
			copyButton.setText("Copy");
			{
				copyButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
						Transferable transferableString = new StringSelection(hardwareIDArea.getText());
						// Application.getInstance() is passed as the clipboard owner.
						clipBoard.setContents(transferableString, Application.getInstance());
					}
				});
			}
		}
		getContentPane().add(panel, BorderLayout.CENTER);

		// Apart from pre-filling, the use case only picks this button row.
		JPanel buttonPanel = (useCase == UseCase.SETUP_LICENSE ?
					getSetupButtonPanel() : getUpdateButtonPanel());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Grouping makes the three radios exclusive; licenseKeyButton starts selected.
		ButtonGroup buttons = new ButtonGroup();
		buttons.add(licenseKeyButton);
		buttons.add(licenseFileButton);
		if (floatingButton != null) {
			buttons.add(floatingButton);
		}

		// pack sizes the dialog to its contents before getData centres it over the frame.
		pack();
	}

	private JPanel getSetupButtonPanel() {
		JPanel buttonsPanel = new JPanel();
		{
			buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
			buttonsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

			JButton okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
			{
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Invalid input gives null, usually after a message, and the dialog then
						// stays open for correction.
						selectedType = verifiedOK();
						if (selectedType == License.Type.LICENSE4J_SERVER) {
							// The host is stored as typed, not as the resolved address; the port
							// is the one verifiedOK parsed.
							WELVITIXPreferences.setL4JServer(hostTextField.getText());
							WELVITIXPreferences.setL4JPort(license4jPort);
						} else if (selectedType == License.Type.LICENSE4J_FILE) {
							// The file is copied into the user path under its own name, so
							// /tmp/a.l4j becomes user-path/a.l4j, and the copy's path is what gets
							// stored. The copy is skipped when the chosen file already is that
							// path.
							File savedFile = new File(WELVITIXPreferences.getCACheUserPath(),
										licenseFile.getName());
							try {
								if (!savedFile.equals(licenseFile)) {
									FileUtils.copyFile(licenseFile, savedFile);
								}
								WELVITIXPreferences.setL4JFile(savedFile.getAbsolutePath());
							} catch (IOException ioe) {
								String message = "Failed to save " + savedFile.getAbsolutePath() +
											"\ndue to " + ioe.getMessage();
								JOptionPane.showMessageDialog(LicenseDataDialog.this,
											message, getTitle(), JOptionPane.ERROR_MESSAGE);
								// Clearing the type keeps the dialog open and cancelled true.
								selectedType = null;
							}
						} else if (selectedType == License.Type.LICENSE4J_ONLINE_KEY) {
							WELVITIXPreferences.setL4JOnlineKey(licenseKey);
						}

						if (selectedType != null) {
							cancelled = false;
							dispose();
						}
					}
				});
			}
			buttonsPanel.add(okButton);

			JButton demoButton = new JButton("Run demo");
			demoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Demo skips verifiedOK and saves nothing.
					selectedType = License.Type.NO_LICENSE;
					cancelled = false;
					dispose();
				}
			});
			buttonsPanel.add(demoButton);

			JButton quitButton = new JButton("Quit");
			quitButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Leaves cancelled true, so getData returns null.
					selectedType = null;
					dispose();
				}
			});
			buttonsPanel.add(quitButton);
			// Enter triggers OK.
			getRootPane().setDefaultButton(okButton);
		}

		return buttonsPanel;
	}

	private JPanel getUpdateButtonPanel() {
		JPanel buttonsPanel = new JPanel();
		{
			buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
			buttonsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

			JButton updateButton = new JButton(ResourceManager.getResource("BUTTON_UPDATE"));
			{
				updateButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						selectedType = verifiedOK();
						if (selectedType != null) {
							// Clears every stored source before saving the new one, so getData
							// finds only the new choice. This runs before the file copy, so if
							// that copy then fails, no file, key or server stays stored.
							resetLicenseData();
						}

						if (selectedType == License.Type.LICENSE4J_SERVER) {
							WELVITIXPreferences.setL4JServer(hostTextField.getText());
							WELVITIXPreferences.setL4JPort(license4jPort);
						} else if (selectedType == License.Type.LICENSE4J_FILE) {
							File savedFile = new File(WELVITIXPreferences.getCACheUserPath(),
										licenseFile.getName());
							try {
								if (!savedFile.equals(licenseFile)) {
									FileUtils.copyFile(licenseFile, savedFile);
								}
								WELVITIXPreferences.setL4JFile(savedFile.getAbsolutePath());
							} catch (IOException ioe) {
								String message = "Failed to save " + savedFile.getAbsolutePath() +
											"\ndue to " + ioe.getMessage();
								JOptionPane.showMessageDialog(LicenseDataDialog.this,
											message, getTitle(), JOptionPane.ERROR_MESSAGE);
								selectedType = null;
							}
						} else if (selectedType == License.Type.LICENSE4J_ONLINE_KEY) {
							WELVITIXPreferences.setL4JOnlineKey(licenseKey);
						}

						if (selectedType != null) {
							cancelled = false;
							dispose();
						}
					}
				});
			}
			buttonsPanel.add(updateButton);

			JButton cancelButton = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectedType = null;
					dispose();
				}
			});
			buttonsPanel.add(cancelButton);
			// Enter triggers Update.
			getRootPane().setDefaultButton(updateButton);
		}

		return buttonsPanel;
	}

	/**
	 * Validates the selected source and stores its parsed value in a field for getData and the
	 * handlers. Returns the source type, or null after showing a message.
	 */
	private License.Type verifiedOK() {
		if (licenseKeyButton.isSelected()) {
			Matcher licenseKeyMatcher = ONLINE_KEY_PATTERN.matcher(
						keyTextField.getText().trim().toUpperCase());
			if (!licenseKeyMatcher.matches()) {
				JOptionPane.showMessageDialog(this, "Provided key does not match a required pattern: XXXXX-XXXXX-XXXXX-XXXXX-XXXXX",
							getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return null;
			} else {
				licenseKey = licenseKeyMatcher.group(1);
				return License.Type.LICENSE4J_ONLINE_KEY;
			}
		} else if (licenseFileButton.isSelected()) {
			licenseFile = new File(fileTextField.getText());
			// The extension check is case-sensitive here, so "key.L4J" is rejected, unlike the
			// case-insensitive search in getGlobalLicenseFile.
			if (!licenseFile.exists() || !licenseFile.isFile() ||
						!licenseFile.getName().endsWith(".l4j")) {
				JOptionPane.showMessageDialog(this, "Invalid license file: " + fileTextField.getText(),
							getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return null;
			} else {
				return License.Type.LICENSE4J_FILE;
			}
		} else if (floatingButton.isSelected()) {
			try {
				// Resolving may perform a name lookup while the button handler runs; a name that
				// cannot be resolved shows a message.
				license4jServer = InetAddress.getByName(hostTextField.getText());
			} catch (UnknownHostException uhe) {
				JOptionPane.showMessageDialog(this, "Invalid host name: " + hostTextField.getText(),
							getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			try {
				// Any text parseInt rejects, such as "16090a", shows a message; the host was
				// already resolved and stays in license4jServer.
				license4jPort = Integer.parseInt(portTextField.getText());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Invalid host port: " + portTextField.getText(),
							getTitle(), JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			return License.Type.LICENSE4J_SERVER;
		} else {
			// With no source selected the result is null with no message, and the dialog stays
			// open.
			return null;
		}
	}

	private String selectLicenseFile() {
		JFileChooser chooser = new JFileChooser();
		// Removing the accept-all filter leaves only the .l4j filter, which still shows
		// directories so the user can navigate.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return "License files (*.l4j)";
			}
			@Override
			public boolean accept(File f) {
				return (f.isDirectory() || (f.getName().endsWith(".l4j")));
			}
		});
		int result = chooser.showOpenDialog(LicenseDataDialog.this);
		File licenseFile = null;
		if (result == JFileChooser.APPROVE_OPTION) {
			licenseFile = chooser.getSelectedFile();
			// Choosing a directory counts as no selection.
			if (licenseFile.isDirectory()) {
				licenseFile = null;
			}
		}
		return (licenseFile != null ? licenseFile.getAbsolutePath() : null);
	}

	private String getHardwareID() {
		// Five labelled lines, one per HardwareID value, the last being 1 or 0 for isVirtual;
		// shown so the user can copy them.
		String hardwareID = "X1: " + HardwareID.getHardwareIDFromEthernetAddress() + "\n";
		hardwareID += "X2: " + HardwareID.getHardwareIDFromHDDSerial() + "\n";
		hardwareID += "X3: " + HardwareID.getHardwareIDFromHostName() + "\n";
		hardwareID += "X4: " + HardwareID.getHardwareIDFromVolumeSerialNumber() + "\n";
		hardwareID += "X5: " + (HardwareID.isVirtual() ? 1 : 0);
		return hardwareID;
	}


	/**
	 * Clears the file, key and server entries but not the port.
	 */
	private void resetLicenseData() {
		WELVITIXPreferences.setL4JFile(null);
		WELVITIXPreferences.setL4JOnlineKey(null);
		WELVITIXPreferences.setL4JServer(null);
	}

	/**
	 * Returns the first file in the WELVITIX folder whose name ends in ".l4j", ignoring case, or
	 * null. listFiles returns null when the folder cannot be listed. Its order is not fixed, so
	 * with several matches which one is used is not determined.
	 */
	private static File getGlobalLicenseFile() {
		File global = null;
		// Searches getCAChePath, while the button handlers save copied files under
		// getCACheUserPath.
		File welvitixFolder = new File(WELVITIXPreferences.getCAChePath());
		File[] candidates = welvitixFolder.listFiles(new java.io.FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().toLowerCase().endsWith(".l4j");
				}
			});
		if ((candidates != null) && (candidates.length > 0)) {
			global = candidates[0];
		}
		return global;
	}

	/**
	 * Shows the update variant on its own, with an owner frame that is never made visible.
	 */
	public static void main(String[] argv) {
		JFrame frame = new JFrame("License Data Dialog");
		LicenseDataDialog dialog = new LicenseDataDialog(frame, UseCase.UPDATE_LICENSE);
		dialog.pack();
		dialog.setVisible(true);
	}
}
