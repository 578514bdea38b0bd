/*
 * Shows a modal Swing dialog that collects a server archive, a license (online key or license
 * file), a target account and credentials, and then deploys the archive to that remote account on
 * a background thread. The Upload button runs validateInput, which also fills walltimeMin and
 * memoryMB. It then runs upload, which resolves credentials through the master password and starts
 * a thread on run(). run() takes the HTTP toolbox sequence for the PLGrid tab or the SSH session
 * sequence for the generic tab. Each sequence removes an earlier install, uploads and unpacks the
 * archive and uploads the license; the PLGrid sequence then rewrites handle strings in the remote
 * qsub.sh. The worker reports through appendOnAWTThread and polls the shared cancelled flag
 * between steps.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.MasterPassword;
import com.welvitix.Protocol;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.install.License4J;
import com.welvitix.queue.http.PLGridListDirResponse;
import com.welvitix.queue.http.PLGridResponse;
import com.welvitix.queue.http.PLGridToolbox;
import com.welvitix.queue.http.PLGridUserProxyResponse;
import com.welvitix.queue.ssh.ExecResult;
import com.welvitix.queue.ssh.SCPTo;
import com.welvitix.queue.ssh.SSHExec;
import com.welvitix.queue.ssh.SSHToolbox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The instance itself is the worker Runnable, and it is also the progress listener handed to SCPTo
 * and to PLGridToolbox.uploadFile, so both transports report bytes to the same transferred method.
 */
public class UploadServerDialog extends JDialog
implements Runnable, SCPTo.SSHUploadProgressListener, PLGridToolbox.HTTPTransferListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(UploadServerDialog.class);

	/**
	 * One progress dot is printed per completed grain of 2 * 1024 * 1024 bytes.
	 */
	private static final int TRANSFER_GRAIN_SIZE = 2097152; // 2 MB 

	/**
	 * Text in the remote qsub.sh that updateRemoteFile replaces with a line that appends a "#PBS
	 * -A" grant directive; it is left in place when no grant ID is typed.
	 */
	private static final String GRANT_ID_HANDLE = "# grant ID handle";

	/**
	 * These indices must match the order in which getHostsTabbedPane adds the tabs: PLGrid first,
	 * generic second.
	 */
	private static final int PLGRID_INDEX = 0;
	private static final int GENERIC_INDEX = 1;

	/**
	 * Upper bound of 4320 minutes (72 h), checked in validateInput against hours * 60 + minutes.
	 */
	private static final int WALLTIME_LIMIT_IN_MINUTES = 72*60;

	/**
	 * Text in qsub.sh that is always replaced by the full "walltime=hh:mm:00" string built from
	 * walltimeMin.
	 */
	private static final String WALLTIME_HANDLE = "walltime=15:00";

	/**
	 * Script line that is replaced by a live memory directive only when memoryMB is greater than
	 * zero.
	 */
	private static final String MEMORY_HANDLE = "#echo \"#PBS -l mem=2048mb\" >> $SCRIPTFILE";

	/**
	 * The default queue leaves qsub.sh untouched; any other queue name chosen in the combo
	 * replaces QUEUE_NAME_HANDLE.
	 */
	private static final String DEFAULT_QUEUE_NAME = "plgrid";
	private static final String QUEUE_NAME_HANDLE = "PBS -q plgrid";

	/*
	 * Displays this JDialog in a standalone frame
	 */
	public static void main(String[] args) {
		// Builds the dialog on the event thread with a bare parent frame; because the dialog is
		// modal, setVisible blocks until it is disposed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				UploadServerDialog inst = new UploadServerDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	private JComboBox schedulerHostComboBox;
	private JLabel atLabel;
	private JTextField schedulerLoginTextField;
	private JLabel loginLabel;
	private JPanel plGridPanel;
	private JButton cancelCloseButton;
	private JButton uploadButton;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JTextArea outputArea;
	private JTextField grantTextField;
	private JLabel grantLabel;
	private JScrollPane outputScrollPane;
	private JButton selectKeyButton;
	private JTextField privateKeyField;
	private JTextField singleNodeHostTextField;
	private JLabel atLabel2;
	private JTextField singleNodeLoginTextField;
	private JLabel hostNameLabel;
	private JPasswordField schedulerPasswordField;
	private JPasswordField singleNodePasswordField;
	private JLabel passwordLabel;
	private JTextField licenseFileTextField;
	private JTabbedPane hostsTabbedPane;
	private JPanel serverDeployablePanel;
	private JPanel licensePanel;
	private JComboBox submitQueueCombo;
	private JLabel queueNameLabel;
	private JLabel memMBLabel;
	private JTextField memTextField;
	private JPanel memoryPanel;
	private JLabel memoryLabel;
	private JLabel walltimeMinLabel;
	private JTextField walltimeMinTextField;
	private JLabel walltimeHLabel;
	private JTextField walltimeHoursTextField;
	private JPanel walltimePanel;
	private JLabel walltimeLabel;
	private JPanel genericLoginByPanel;
	private JLabel hostNameGenericLabel;
	private JLabel loginGenericLabel;
	private JPanel genericPanel;
	private JButton selectServerFileButton;
	private JTextField serverFileTextField;
	private JPanel serverPanel;
	private JButton selectLicenseFileButton;
	private JTextField onlineKeyTextField;
	private JRadioButton licenseFileButton;
	private JRadioButton onlineKeyButton;
	private JRadioButton passwordButton;
	private JRadioButton privateKeyButton;

	/**
	 * Recomputes every dependent enable/editable state from the current widget state rather than
	 * from the event. This lets stateChanged call it with a null event when the tab switches.
	 */
	private class ItemListener implements ActionListener, ChangeListener {
		/*
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The key Select button works only while the "private key" radio is chosen.
			selectKeyButton.setEnabled(privateKeyButton.isSelected());
			boolean plGridTabSelected = (hostsTabbedPane.getSelectedIndex() == PLGRID_INDEX);
			// On the PLGrid tab the license file radio and its Select button are disabled.
			// Disabling does not deselect the radio, so an earlier choice keeps its selection.
			licenseFileButton.setEnabled(!plGridTabSelected);
			selectLicenseFileButton.setEnabled(!plGridTabSelected && licenseFileButton.isSelected());
			// The key field is editable only when its radio is both selected and enabled.
			onlineKeyTextField.setEditable(onlineKeyButton.isSelected() && onlineKeyButton.isEnabled());
		}

		/*
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
		 */
		@Override
		public void stateChanged(ChangeEvent e) {
			// The event argument is unused by actionPerformed, so null is passed.
			actionPerformed(null);
		}
	}

	/**
	 * A single instance is shared by the four radio buttons and the tab pane.
	 */
	private ItemListener itemListener = new ItemListener();

	/**
	 * Set by upload() on the event thread before the worker starts, then read by the worker for
	 * login, host, key and certificate.
	 */
	private Credentials cr;
	/**
	 * Set when Close/Cancel is pressed. The worker checks it after each step, and transferred
	 * returns its negation so a running file transfer is asked to stop.
	 */
	private boolean cancelled;
	/**
	 * Last cumulative byte count reported to transferred; it is compared in whole grains with the
	 * next report.
	 */
	private long transferredBytes;
	/**
	 * Both values are filled by validateInput only on the PLGrid tab and consumed by
	 * runPLGridOverHTTP.
	 */
	private int walltimeMin;
	private int memoryMB;

	/**
	* Builds all the components of the dialog and lays them out.
	*/
	public UploadServerDialog(JFrame frame) {
		super(frame);
		// initGUI must run first because the following calls use the tab pane and radio buttons it
		// creates.
		initGUI();
		hostsTabbedPane.setSelectedIndex(0);
		// doClick selects each radio and fires itemListener, so the initial enable state matches
		// "password" and "online key".
		passwordButton.doClick();
		onlineKeyButton.doClick();
		setLocationRelativeTo(frame);
	}

	private void initGUI() {
		{
			{
				// Modal, so the parent stays blocked while the upload runs; progress is shown in
				// this dialog's own text area.
				setModal(true);
				setTitle("Upload WELVITIX server");
				{
					outputScrollPane = new JScrollPane();
					outputScrollPane.setBorder(new javax.swing.border.BevelBorder(BevelBorder.LOWERED));
					outputScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					outputScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
					getContentPane().add(outputScrollPane, BorderLayout.CENTER);
					{	
						outputArea = new JTextArea();
						outputScrollPane.setViewportView(outputArea);
						outputArea.setEditable(false);
						// Matches the dialog background so the read-only log looks like part of
						// the panel.
						outputArea.setBackground(getBackground());
						outputArea.setLineWrap(false);
						// Monospaced so rows of progress dots and remote command output line up.
						outputArea.setFont(new Font("Monospaced",Font.PLAIN,11));
						outputArea.setRows(20);
						outputArea.setColumns(80);
					}
				}
			}
			{
				buttonPanel = new JPanel();
				FlowLayout buttonPanelLayout = new FlowLayout();
				buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
				getContentPane().add(buttonPanel, BorderLayout.SOUTH);
				buttonPanel.setLayout(buttonPanelLayout);
				{
					buttonGridPanel = new JPanel();
					buttonGridPanel.setBorder(new EmptyBorder(10, 0, 10, 10));
					GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
					buttonGridPanelLayout.setColumns(2);
					buttonGridPanelLayout.setHgap(5);
					buttonGridPanelLayout.setVgap(5);
					buttonPanel.add(buttonGridPanel);
					buttonGridPanel.setLayout(buttonGridPanelLayout);
					{
						uploadButton = new JButton();
						buttonGridPanel.add(uploadButton);
						uploadButton.setText("Upload");
						uploadButton.addActionListener(new ActionListener() {
							/*
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent event) {
								// Validation shows its own message box and returns false on the
								// first problem; upload() throws IOException only when copying the
								// private key fails.
								if (validateInput()) {
									try {
										upload();
									}
									catch (IOException ioe) {
										new AWTExceptionHandler().handle(UploadServerDialog.this, ioe, "Error occurred during upload");
									}
								}
							}
						});
					}
					{
						cancelCloseButton = new JButton();
						buttonGridPanel.add(cancelCloseButton);
						cancelCloseButton.setText("Close");
						cancelCloseButton.addActionListener(new ActionListener() {
							/*
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							public void actionPerformed(ActionEvent arg0) {
								// The flag is set before dispose, so a running worker stops at its
								// next check; the worker thread is not interrupted.
								cancelled = true;
								dispose();
							}
						});
					}
				}
			}
			{
				serverPanel = new JPanel();
				GridBagLayout serverPanelLayout = new GridBagLayout();
				serverPanelLayout.columnWidths = new int[] {7};
				serverPanelLayout.rowHeights = new int[] {7, 7, 7};
				serverPanelLayout.columnWeights = new double[] {0.1};
				serverPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
				getContentPane().add(serverPanel, BorderLayout.NORTH);
				serverPanel.setLayout(serverPanelLayout);
				{
					licensePanel = new JPanel();
					GridBagLayout licensePanelLayout = new GridBagLayout();
					licensePanelLayout.columnWidths = new int[] {7, 7, 7};
					licensePanelLayout.rowHeights = new int[] {7, 7};
					licensePanelLayout.columnWeights = new double[] {0.01, 0.98, 0.01};
					licensePanelLayout.rowWeights = new double[] {0.1, 0.1};
					{
						// serverPanel rows: the hosts tab pane in row 0, the deployable file in
						// row 1, and the license in row 2.
						serverPanel.add(licensePanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
						licensePanel.setLayout(licensePanelLayout);
						licensePanel.setBorder(BorderFactory.createTitledBorder("License"));
						{
							onlineKeyButton = new JRadioButton();
							licensePanel.add(onlineKeyButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							onlineKeyButton.setText("online key:");
							onlineKeyButton.addActionListener(itemListener);
						}
						{
							licenseFileButton = new JRadioButton();
							licensePanel.add(licenseFileButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
							licenseFileButton.setText("file:");
							licenseFileButton.addActionListener(itemListener);
						}
						{
							onlineKeyTextField = new JTextField();
							licensePanel.add(onlineKeyTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						}
						{
							licenseFileTextField = new JTextField();
							licensePanel.add(licenseFileTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
							// Read-only; the path can be set only through the Select chooser.
							licenseFileTextField.setEditable(false);
						}
						{
							selectLicenseFileButton = new JButton();
							licensePanel.add(selectLicenseFileButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
							selectLicenseFileButton.setText("Select");
							selectLicenseFileButton.addActionListener(new ActionListener() {
								/*
								 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
								 */
								@Override
								public void actionPerformed(ActionEvent e) {
									// Shows only files with the l4j extension; if the chooser is
									// cancelled it returns null and the field keeps its previous
									// path.
									File licenseFile = selectFile("License4J license file *.l4j", "l4j");
									if (licenseFile != null) {
										licenseFileTextField.setText(licenseFile.getAbsolutePath());
									}
								}
							});
						}
					}
					
					// Groups the two radios so that exactly one license source is chosen once
					// either has been clicked.
					ButtonGroup licenseTypeGroup = new ButtonGroup();
					licenseTypeGroup.add(onlineKeyButton);
					licenseTypeGroup.add(licenseFileButton);
				}
				{	
					serverDeployablePanel = new JPanel();
					GridBagLayout serverDeployablePanelLayout = new GridBagLayout();
					serverDeployablePanelLayout.columnWidths = new int[] {7, 7};
					serverDeployablePanelLayout.rowHeights = new int[] {7};
					serverDeployablePanelLayout.columnWeights = new double[] {0.99, 0.01};
					serverDeployablePanelLayout.rowWeights = new double[] {0.1};
					{
						serverPanel.add(serverDeployablePanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
					}
					{
						// getHostsTabbedPane lazily builds both tabs, including the password and
						// private key radios that the constructor clicks afterwards.
						serverPanel.add(getHostsTabbedPane(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					}
					serverDeployablePanel.setLayout(serverDeployablePanelLayout);
					serverDeployablePanel.setBorder(BorderFactory.createTitledBorder("WELVITIX Server Deployable File"));
					{
						serverFileTextField = new JTextField();
						serverFileTextField.setEditable(false);
						serverDeployablePanel.add(serverFileTextField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 10, 2, 0), 0, 0));
					}
					{
						selectServerFileButton = new JButton();
						serverDeployablePanel.add(selectServerFileButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 5), 0, 0));
						selectServerFileButton.setText("Select");
						selectServerFileButton.addActionListener(new ActionListener() {
							/*
							 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
							 */
							@Override
							public void actionPerformed(ActionEvent e) {
								// FileNameExtensionFilter tests only the last extension, so "bz2"
								// accepts names such as server.tar.bz2.
								File serverFile = selectFile("WELVITIX server deployable file *.tar.bz2", "bz2");
								if (serverFile != null) {
									serverFileTextField.setText(serverFile.getAbsolutePath());
								}
							}
						});
					}
				}
			}
			// Sizes the dialog to its preferred layout; the 20 x 80 text area dominates the
			// centre.
			pack();
		}
	}

	/**
	 * Checks the fields in a fixed order (server file, license, active tab's account fields, then
	 * password or key). It stops at the first failure with a message box. As a side effect it
	 * stores walltimeMin and memoryMB for the PLGrid tab.
	 */
	private boolean validateInput() {
		if (serverFileTextField.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, "Please specify location of a server file.", "Upload server", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		File serverFile = new File(serverFileTextField.getText());
		if (!serverFile.exists()) {
			JOptionPane.showMessageDialog(this, "Cannot locate server file: " + serverFile.getAbsolutePath(), "Upload server", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		if (licenseFileButton.isSelected() && licenseFileTextField.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, "Please specify location of a license file.", "Upload server", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// A license file path must also exist locally; the online key path is checked only for
		// format.
		if (licenseFileButton.isSelected()) {
			File serverLicenseFile = new File(licenseFileTextField.getText());
			if (!serverLicenseFile.exists()) {
				JOptionPane.showMessageDialog(this, "Cannot locate license file: " + serverLicenseFile.getAbsolutePath(), "Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		if (onlineKeyButton.isSelected()) {
			if (onlineKeyTextField.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "Please specify online license key.", "Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else {
				String onlineKey = onlineKeyTextField.getText().trim();
				// Format check done by the License4J helper; the message shows the expected five
				// dash-separated groups.
				if (!License4J.isValidOnlineKey(onlineKey)) {
					JOptionPane.showMessageDialog(this, "Invalid text of online license key, it should have the following format: XXXXX-XXXXX-XXXXX-XXXXX-XXXXX",
											"Upload server", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			}
		}

		if (hostsTabbedPane.getSelectedIndex() == PLGRID_INDEX) {
			if (schedulerLoginTextField.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "Missing login value", "Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// Reset before parsing so a value from an earlier attempt cannot leak in. Example:
			// hours "2" and minutes "30" give 150; an empty hours field with "45" gives 45.
			walltimeMin = 0;
			try {
				if (walltimeHoursTextField.getText().trim().length() > 0) {
					walltimeMin = Integer.parseInt(walltimeHoursTextField.getText().trim())*60;
				}
				if (walltimeMinTextField.getText().trim().length() > 0) {
					walltimeMin += Integer.parseInt(walltimeMinTextField.getText().trim());
				}
			}
			catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "walltime is not a valid number", "Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// Catches totals of zero, for example "0" h and "0" min, and negative totals such as
			// "-1" h.
			if (walltimeMin <= 0) {
				JOptionPane.showMessageDialog(this, "walltime is not a valid number", "Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// Example: 73 h gives 4380 minutes, which exceeds 4320, and the message reports the
			// 72h limit.
			if (walltimeMin > WALLTIME_LIMIT_IN_MINUTES) {
				JOptionPane.showMessageDialog(this, "walltime limit is " + (WALLTIME_LIMIT_IN_MINUTES/60) + "h",
													"Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			// An empty field leaves 0, which means the memory line in qsub.sh is not touched.
			// Negative numbers parse and are likewise skipped later, since only values above zero
			// are applied.
			memoryMB = 0;
			try {
				if (memTextField.getText().trim().length() > 0) {
					memoryMB = Integer.parseInt(memTextField.getText().trim());
				}
			}
			catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Requested memory is not a valid number", "Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		else if (hostsTabbedPane.getSelectedIndex() == GENERIC_INDEX) {
			if (singleNodeLoginTextField.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "Missing login value", "Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			if (singleNodeHostTextField.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "Missing host name", "Upload server", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		else {
			// Any other index, such as -1 when no tab is selected, fails without a message.
			return false;
		}

		// Uses the password field of the active tab. privateKeyField lives on the generic tab but
		// is consulted for either tab, so either credential satisfies this check.
		char[] passChars = (hostsTabbedPane.getSelectedIndex() == PLGRID_INDEX ?
												schedulerPasswordField.getPassword() :
												singleNodePasswordField.getPassword());
		if (privateKeyField.getText().length() == 0 && passChars.length == 0) {
			JOptionPane.showMessageDialog(this, "Missing password or private key", "Upload server", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Turns the form into Credentials and starts the worker. If the master password is not
	 * collected, or no credentials come back, it returns quietly without starting anything.
	 */
	private void upload() throws IOException {
		String privateKeyPath = (privateKeyField.getText().length() > 0 ? privateKeyField.getText() : null);
		// The chosen key is copied into the user cache directory, and the copy's absolute path
		// replaces the original path.
		if (privateKeyField.getText().length() > 0) {
			File privateKeyFile = new File(privateKeyField.getText());
			File destDir = new File(WELVITIXPreferences.getCACheUserPath());
			FileUtils.copyFileToDirectory(privateKeyFile, destDir);
			privateKeyPath = new File(destDir, privateKeyFile.getName()).getAbsolutePath();
		}

		boolean plGridTabSelected = (hostsTabbedPane.getSelectedIndex() == PLGRID_INDEX);

		String login = (plGridTabSelected ?
							schedulerLoginTextField.getText().trim() :
							singleNodeLoginTextField.getText().trim());
		// The combo has one item, and DefaultComboBoxModel preselects it, so getSelectedItem is
		// not null here.
		String hostName = (plGridTabSelected ?
								schedulerHostComboBox.getSelectedItem().toString() :
									singleNodeHostTextField.getText().trim());
		char[] passChars = (plGridTabSelected ?
								schedulerPasswordField.getPassword() :
								singleNodePasswordField.getPassword());
		// An empty password becomes null rather than an empty string.
		String password = (passChars.length > 0 ? new String(passChars) : null);

		// If the master password prompt leaves getPassword() null, the upload ends without a
		// message.
		MasterPassword.collectMasterPassword(this);
		if (MasterPassword.getPassword() == null) {
			return;
		}
		CredentialsManager crm = CredentialsManager.getInstance();
		crm.loadCredentials(MasterPassword.getPassword());
		// The stored credentials are loaded with the master password before lookup; getCredentials
		// may return null, and then nothing runs.
		cr = crm.getCredentials(Protocol.PLGRID, login, hostName, password, privateKeyPath, password, true);
		if (cr == null) {
			return;
		}
	
		// The upload steps run off the event thread so the dialog can keep repainting and accept
		// Cancel while they run.
		new Thread(this, "Upload Server thread").start();
	}

	/*
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			// invokeAndWait makes the button changes visible before any remote work starts;
			// interruption and callback exceptions are ignored.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					uploadButton.setEnabled(false);
					cancelCloseButton.setText("Cancel");
				}
			});
		} catch (InterruptedException | InvocationTargetException e1) {}

		// The tab index is read at this point, on the worker thread, to choose the transport.
		if (hostsTabbedPane.getSelectedIndex() == PLGRID_INDEX) {
			runPLGridOverHTTP();
		}
		else {
			runOverSSH();
		}

		try {
			// Runs whether the sequence succeeded, failed or was cancelled, so Upload is enabled
			// again afterwards.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					uploadButton.setEnabled(true);
					cancelCloseButton.setText("Close");
				}
			});
		} catch (InterruptedException | InvocationTargetException e1) {}
	}

	/**
	 * Works in two phases. The first obtains the base64 certificate proxy, and any IOException
	 * there is classified by HTTP code and ends the method. The second runs the deployment steps
	 * in order, each returning early on failure or cancel. An early return leaves without the
	 * closing message, so "Upload sequence stopped" appears only when an IOException ends the
	 * second phase.
	 */
	private void runPLGridOverHTTP() {
		String base64Key = null;
		boolean scriptAccomplished;

		try {
			// Credentials of this type need a user proxy requested first; a failed response is
			// rethrown as IOException so the handler below reports it.
			if (cr.getType() == Credentials.Type.CERTIFICATE_TO_BE_RETRIEVED) {
				PLGridUserProxyResponse resp = PLGridToolbox.userProxy(cr);
				if (!resp.isResponseOK()) {
					throw new IOException("Failed to obtain user proxy:\n" + resp.getCombinedOutput());
				}
			}
			// base64Key is then passed to every toolbox call that follows.
			base64Key = cr.getCertificateProxy();

			scriptAccomplished = false;		// it's just to satisfy the compiler
		}

		catch (IOException ex) {
			logger.error("Failed to load certificate", ex);

			// The HTTP code is extracted from the exception and selects one of three messages:
			// service maintenance, a temporary problem, or the raw exception message.
			int httpResponseCode = PLGridToolbox.getHTTPResponseCode(ex);
			if (PLGridToolbox.isPLGridIssue(httpResponseCode)) {
				appendOnAWTThread("Looks like maintenance of PLGrid.\n" +
									"Please try again later or contact WELVITIX support.\n" +
									"HTTP error code: " + httpResponseCode);
			}
			else if (PLGridToolbox.isTemporaryProblem(httpResponseCode)) {
				appendOnAWTThread("Temporary problem with PLGrid network service, HTTP error code: " + httpResponseCode +
									"\nPlease try again later.");
			}
			else {
				appendOnAWTThread("Failed to load certificate due to: " + ex.getMessage());
			}
			return;
		}

		try {
			// check whether login to the remote PLGrid account succeeds
			appendOnAWTThread("Checking remote account");
			// The listing of /people/<login> serves two purposes: it confirms the account is
			// reachable, and it shows which leftovers from an earlier install exist.
			String remoteHomeDir = "/people/" + cr.getLogin();
			PLGridListDirResponse ldr = PLGridToolbox.listDirectory(base64Key, remoteHomeDir, cr.getHostName());
			String output = ldr.getCombinedOutput();
			if (containsText(output)) {
				appendOnAWTThread(output);
			}
			if (!ldr.isResponseOK() || cancelled) {
				return;
			}

			File serverFile = new File(serverFileTextField.getText());
			String serverFileName = serverFile.getName();
			String serverFolder = "WELVITIX_server";

			// remote tidy up
			if (ldr.getItem(serverFileName) != null || ldr.getItem(serverFolder) != null) {
				appendOnAWTThread("\nCleaning previous installation");
				if (ldr.getItem(serverFolder) != null) {
					// Runs through an interactive bash with a 120 s poll budget. "echo; echo $?"
					// prints rm's exit status on its own line, and "exit" ends the shell so the
					// status poll can report it finished.
					String commandLine = "rm -rf " + serverFolder + "; echo; echo $?; exit";
					boolean canContinue = executeInteractive(base64Key, commandLine, 120);
					if (!canContinue || cancelled) {
						return;
					}
				}
				if (ldr.getItem(serverFileName) != null) {
					String commandLine = "rm -f " + serverFileName;
					// Removing a single file uses the plain request-response execute instead of
					// the interactive shell.
					boolean canContinue = execute(base64Key, commandLine);
					if (!canContinue || cancelled) {
						return;
					}
				}
			}

			// deployment
			appendOnAWTThread("Uploading server deployable file");
			String remotePath = "/people/" + cr.getLogin();
			// Passing this as listener prints progress dots and lets Cancel stop the transfer
			// through transferred.
			PLGridResponse response = PLGridToolbox.uploadFile(base64Key, serverFile, remotePath, null, this);
			output = response.getCombinedOutput();
			if (containsText(output)) {
				appendOnAWTThread(output);
			}
			if (!response.isResponseOK() || cancelled) {
				return;
			}

			appendOnAWTThread("\nUnpacking deployable file");
			// GNU tar's --checkpoint=.1000 prints a dot every 1000 records, which the status poll
			// relays as progress; extraction has a 180 s budget.
			String commandLine = "tar xjf " + serverFileName + " --checkpoint=.1000; echo; echo $?; exit";
			boolean canContinue = executeInteractive(base64Key, commandLine, 180);
			if (!canContinue || cancelled) {
				return;
			}
			
			appendOnAWTThread("Uploading license file");
			File licenseFile = null;
			String targetFileName = null;
			// Either the chosen file is sent as license.l4j, or a temporary file holding the
			// online key is sent as online.l4j, into the unpacked server folder.
			if (licenseFileButton.isSelected()) {
				licenseFile = new File(licenseFileTextField.getText());
				targetFileName = "license.l4j";
			}
			else {		// use online license key
				licenseFile = getTemporaryOnlineKeyFile();
				targetFileName = "online.l4j";
			}
			remotePath = "/people/" + cr.getLogin() + "/" + serverFolder;
			response = PLGridToolbox.uploadFile(base64Key, licenseFile, remotePath, targetFileName, this);
			output = response.getCombinedOutput();
			if (containsText(output)) {
				appendOnAWTThread(output);
			}
			if (!response.isResponseOK() || cancelled) {
				return;
			}

			appendOnAWTThread("Copying PLGrid files");
			// Installs the plgrid_* variants as the active qsub/qstat/qdel scripts. The
			// non-short-circuit &= runs all three copies even if one fails, and the combined
			// result is checked afterwards.
			commandLine = String.format("cp -f %s/scripts/plgrid_qsub.sh %s/qsub.sh", serverFolder, serverFolder);
			canContinue = execute(base64Key, commandLine);
			commandLine = String.format("cp -f %s/scripts/plgrid_qstat.sh %s/qstat.sh", serverFolder, serverFolder);
			canContinue &= execute(base64Key, commandLine);
			commandLine = String.format("cp -f %s/scripts/plgrid_qdel.sh %s/qdel.sh", serverFolder, serverFolder);
			canContinue &= execute(base64Key, commandLine);
			if (!canContinue || cancelled) {
				return;
			}

			String grantID = grantTextField.getText().trim();
			// The grant ID is optional; when it is blank, the handle line stays in qsub.sh.
			if (grantID.length() > 0) {
				appendOnAWTThread("Setting grant ID in qsub script");
				String qsubPath = serverFolder + "/qsub.sh";		// don't use File.separator here
				// Replacement shell line that appends "#PBS -A <grant>" to the generated job
				// script; for grant "abc" the directive is "#PBS -A abc".
				String replacement = "echo \"#PBS -A " + grantID + "\"         >> $SCRIPTFILE";
				response = PLGridToolbox.updateRemoteFile(base64Key, GRANT_ID_HANDLE, replacement, qsubPath, cr.getHostName());
				output = response.getCombinedOutput();
				if (containsText(output)) {
					appendOnAWTThread(output);
				}
				if (!response.isResponseOK() || cancelled) {
					return;
				}
			}

			// Example: walltimeMin 150 gives "walltime=02:30:00", and 4320 gives
			// "walltime=72:00:00". This step runs on every upload.
			String walltime = String.format("walltime=%02d:%02d:00", walltimeMin/60, walltimeMin%60);
			appendOnAWTThread("Injecting " + walltime);
			String qsubPath = serverFolder + "/qsub.sh";		// don't use File.separator here
			response = PLGridToolbox.updateRemoteFile(base64Key, WALLTIME_HANDLE, walltime, qsubPath, cr.getHostName());
			output = response.getCombinedOutput();
			if (containsText(output)) {
				appendOnAWTThread(output);
			}
			if (!response.isResponseOK() || cancelled) {
				return;
			}

			if (memoryMB > 0) {
				appendOnAWTThread("Setting memory in qsub script");
				// Example: memoryMB 2048 yields a line appending "#PBS -l mem=2048mb" in place of
				// the handle line.
				String replacement = "echo \"#PBS -l mem=" + memoryMB + "mb\"     >> $SCRIPTFILE";
				response = PLGridToolbox.updateRemoteFile(base64Key, MEMORY_HANDLE, replacement, qsubPath, cr.getHostName());
				output = response.getCombinedOutput();
				if (containsText(output)) {
					appendOnAWTThread(output);
				}
				if (!response.isResponseOK() || cancelled) {
					return;
				}
			}

			String submitQueueName = getSubmitQueueCombo().getSelectedItem().toString();
			// Only a non-default choice, such as the "-long" queue, rewrites the queue directive,
			// for example to "PBS -q plgrid-long".
			if (!submitQueueName.equals(DEFAULT_QUEUE_NAME)) {
				appendOnAWTThread("Setting " + submitQueueName + " in qsub script");
				String replacement = "PBS -q " + submitQueueName;
				response = PLGridToolbox.updateRemoteFile(base64Key, QUEUE_NAME_HANDLE, replacement, qsubPath, cr.getHostName());
				output = response.getCombinedOutput();
				if (containsText(output)) {
					appendOnAWTThread(output);
				}
				if (!response.isResponseOK() || cancelled) {
					return;
				}
			}

			appendOnAWTThread("Switching MO-G to parallelized version");
			// First moves the serial plugin aside into Parallel/MO-G.serial, then moves
			// MO-G.shared into its place. The && skips the second move when the first fails, so
			// the plugin slot is never filled by the shared build over an existing one.
			commandLine = String.format("mv %s/Plugins/MO-G %s/Plugins/Parallel/MO-G.serial", serverFolder, serverFolder);
			canContinue = execute(base64Key, commandLine);
			commandLine = String.format("mv %s/Plugins/Parallel/MO-G.shared %s/Plugins/MO-G", serverFolder, serverFolder);
			canContinue = canContinue && execute(base64Key, commandLine);
			if (!canContinue || cancelled) {
				return;
			}

			// Reached only when every step above passed and no cancel was seen.
			scriptAccomplished = true;
		}

		catch (IOException ioe) {
			logger.error("Cannot execute command", ioe);
			appendOnAWTThread(ioe.getLocalizedMessage());
		}

		if (scriptAccomplished) {
			logger.info("Upload sequence accomplished successfully");
			appendOnAWTThread("Upload sequence accomplished successfully");
			// Sets the button text to Close before run() re-enables Upload.
			switchCancelToClose();
		}
		else {
			appendOnAWTThread("Upload sequence stopped");
		}
	}

	/**
	 * Opens a JSch session checked against known_hosts.txt in the user cache path, then runs
	 * cleanup, archive upload, unpack and license upload. Every exit after the session opens
	 * disconnects it. As in the HTTP path, an early return skips the final status message.
	 */
	private void runOverSSH() {
		Session session = null;
		appendOnAWTThread("Connecting to " + cr.getHostName());
		try {
			File knownHosts = new File(WELVITIXPreferences.getCACheUserPath(), "known_hosts.txt");
			session = SSHToolbox.createSession(cr.getProtocol(), cr.getLogin(), cr.getHostName(), cr.getPassword(), cr.getPrivateKeyPath(), knownHosts);
		}
		catch (Exception ex) {
			appendOnAWTThread("Failed to connect due to: " + ex.getMessage());
			return;
		}

		// A cancel pressed while connecting is honoured here, before any remote change.
		if (cancelled) {
			session.disconnect();
			return;
		}

		boolean scriptAccomplished = false;

		try {
			appendOnAWTThread("Cleaning previous installation");
			// Unlike the HTTP path, this removes unconditionally; rm -rf and rm -f exit 0 when the
			// target is missing, so a fresh account passes.
			String commandLine = "rm -rf WELVITIX_server";
			boolean canContinue = execute(session, commandLine);
			if (!canContinue || cancelled) {
				session.disconnect();
				return;
			}

			File serverFile = new File(serverFileTextField.getText());
			String serverFileName = serverFile.getName();
			commandLine = "rm -f " + serverFileName;
			canContinue = execute(session, commandLine);
			if (!canContinue || cancelled) {
				session.disconnect();
				return;
			}

			appendOnAWTThread("Uploading server deployable file");
			SCPTo uploadTool = new SCPTo(session, this);
			// Uploads to ".", the remote login directory. The empty append that follows ends the
			// line of progress dots.
			uploadTool.uploadFile(serverFile, ".");
			appendOnAWTThread("");

			appendOnAWTThread("Upacking deployable file");
			// A plain execute waits for tar to finish, so there is no poll budget here.
			commandLine = "tar xjf " + serverFileName;
			canContinue = execute(session, commandLine);
			if (!canContinue || cancelled) {
				session.disconnect();
				return;
			}

			appendOnAWTThread("Uploading server license file");
			uploadTool = new SCPTo(session, this);
			File licenseFile = null;
			String targetFileName = null;
			if (licenseFileButton.isSelected()) {
				licenseFile = new File(licenseFileTextField.getText());
				targetFileName = "license.l4j";
			}
			else {		// use online license key
				licenseFile = getTemporaryOnlineKeyFile();
				targetFileName = "online.l4j";
			}
			// The license goes into the unpacked WELVITIX_server folder under the name chosen
			// above.
			uploadTool.uploadFile(licenseFile, "WELVITIX_server/" + targetFileName);

			if (hostsTabbedPane.getSelectedIndex() == PLGRID_INDEX) {
				appendOnAWTThread("Copying PLGrid files");
				String serverPath = "WELVITIX_server";
				commandLine = String.format("cp -f %s/scripts/plgrid_qsub.sh %s/qsub.sh", serverPath, serverPath);
				canContinue = execute(session, commandLine);
				commandLine = String.format("cp -f %s/scripts/plgrid_qstat.sh %s/qstat.sh", serverPath, serverPath);
				canContinue |= execute(session, commandLine);
				commandLine = String.format("cp -f %s/scripts/plgrid_qdel.sh %s/qdel.sh", serverPath, serverPath);
				canContinue |= execute(session, commandLine);
			}

			if (!canContinue || cancelled) {
				session.disconnect();
				return;
			}

			scriptAccomplished = true;
		}

		catch (JSchException je) {
			logger.error("Cannot execute command", je);
			appendOnAWTThread(je.getLocalizedMessage());
		}
		catch (IOException ioe) {
			logger.error("Cannot execute command", ioe);
			appendOnAWTThread(ioe.getLocalizedMessage());
		}

		session.disconnect();

		if (scriptAccomplished) {
			logger.info("Upload sequence accomplished successfully");
			appendOnAWTThread("Upload sequence accomplished successfully");
			switchCancelToClose();
		}
		else {
			appendOnAWTThread("Upload sequence stopped");
		}
	}

	/*
	 * @see com.welvitix.queue.ssh.SCPTo.SSHUploadProgressListener#transferred(long)
	 */
	@Override
	public boolean transferred(long totalBytesTransferred) {
		long previousGrainsTransferred = transferredBytes/TRANSFER_GRAIN_SIZE;
		transferredBytes = totalBytesTransferred;
		long currentGrainsTransferred = transferredBytes/TRANSFER_GRAIN_SIZE;
		if (currentGrainsTransferred > previousGrainsTransferred) {
			SwingUtilities.invokeLater(new Runnable() {
				/*
				 * @see java.lang.Runnable#run()
				 */
				@Override
				public void run() {
					String grains = "";
					for (long i=0; i<(currentGrainsTransferred - previousGrainsTransferred); i++) {
						grains += ".";
					}
					outputArea.append(grains);
				}
			});
		}

		// Returning false asks the uploader to stop once Cancel has been pressed.
		return !cancelled;
	}

	/**
	 * Echoes the command to the log, runs it on the open session, and shows any stdout/stderr. It
	 * returns true only for exit status 0 and prints the non-zero code otherwise.
	 */
	private boolean execute(Session session, String commandLine) throws JSchException, IOException {
		boolean success = false;

		appendOnAWTThread(commandLine);

		SSHExec exec = new SSHExec(session);
		ExecResult baseResult = exec.execute(commandLine);

		if (baseResult.isAnyOutput()) {
			String output = SSHToolbox.aggregateMessages(baseResult, false);
			appendOnAWTThread(output);
			logger.info(output);
		}

		if (baseResult.getExitStatus() != 0) {
			String message = "Exit code " + baseResult.getExitStatus() + ", upload sequence stopped";
			appendOnAWTThread(message);
			logger.info(message);
		}
		else {
			success = true;
		}
		return success;
	}

	/**
	 * Wraps the command in a JSON request bound to the credentials' host and runs it as a regular,
	 * non-interactive execution. Any non-zero exit code is shown and gives false.
	 */
	private boolean execute(String base64Key, String commandLine) throws IOException {
		String commandJSON = PLGridToolbox.createJSON(commandLine, cr.getHostName());
		PLGridResponse response = PLGridToolbox.execute(base64Key, commandJSON, PLGridToolbox.ExecuteType.REGULAR);
		String output = response.getCombinedOutput();
		if (containsText(output)) {
			appendOnAWTThread(output);
		}
		boolean success = false;
		if (response.getExitCode() != 0) {
			String message = "Exit code " + response.getExitCode() + ", upload sequence stopped";
			appendOnAWTThread(message);
			logger.info(message);
		}
		else {
			success = true;
		}
		return success;
	}

	/**
	 * Starts a remote bash, writes commandLine to its stdin, then polls status every 3 s for at
	 * most checkStatusSeconds. It returns true only when the process reports finished with exit
	 * code 0, and false on a start or send failure, a non-zero or missing code, five failed polls,
	 * or time running out.
	 */
	private boolean executeInteractive(String base64Key, String commandLine, int checkStatusSeconds) throws IOException {
		String startBashJSON = PLGridToolbox.createJSON("bash", cr.getHostName());
		PLGridResponse startBashResponse = PLGridToolbox.startInteractive(base64Key, startBashJSON);
		String processID = startBashResponse.getProcessID();
		String output = startBashResponse.getCombinedOutput();
		if (containsText(output)) {
			appendOnAWTThread(output);
		}
		boolean success = true;
		// Without a process ID nothing can be sent or polled, so success becomes false and the
		// loop below never runs.
		if (!startBashResponse.isResponseOK() || processID == null) {
			String message = "Upload sequence stopped";
			appendOnAWTThread(message);
			logger.error(startBashResponse.getCombinedOutput());
			logger.error(message);
			success = false;
		}
		else {
			logger.info("Started interactive process with ID: " + processID);
		}
		if (success) {
			String cmdJSON = PLGridToolbox.createStdinJSON(commandLine, cr.getHostName());
			PLGridResponse cmdResponse = PLGridToolbox.executeInteractive(base64Key, cmdJSON, processID);
			output = cmdResponse.getCombinedOutput();
			if (containsText(output)) {
				appendOnAWTThread(output);
			}
			if (!cmdResponse.isResponseOK()) {
				String message = "Upload sequence stopped";
				appendOnAWTThread(message);
				logger.error(cmdResponse.getCombinedOutput());
				logger.error(message);
				success = false;
			}
			else {
				logger.info("Executed interactively: " + commandLine);
			}
		}
		
		int checkDelta = 3;
		// Integer division: 120 s gives 40 polls and 180 s gives 60, while 100 s would give 33
		// polls (99 s).
		int checkLimit = Math.round(checkStatusSeconds/checkDelta);

		int statusFailedLimit = 5;
		int statusFailedCount = 0;
		Integer interactiveExitCode = null;

		for (int i=0; i<checkLimit && success; i++) {
			try {
				Thread.sleep(1000 * checkDelta);
			} catch (InterruptedException e) {}

			PLGridResponse statusResponse = PLGridToolbox.getInteractiveStatus(base64Key, processID);
			if (!statusResponse.isResponseOK()) {
				appendOnAWTThread(statusResponse.getCombinedOutput());
				logger.info("Check interactive status failed");
				// Failed polls are counted over the whole run, not consecutively, because the
				// counter is never reset on a good poll.
				if (++statusFailedCount >= statusFailedLimit) {
					success = false;
				}
			}
			else {
				Integer stepCode = statusResponse.getInteractiveExitCode();
				logger.info("Received interactive exit code " +
								(stepCode != null ? stepCode.toString() : " (null)"));
				// The latest non-null exit code wins; a later null does not erase an earlier code.
				if (interactiveExitCode == null) {
					interactiveExitCode = stepCode;
				}
				else if (stepCode != null) {
					logger.warn("Interactive exit code " + interactiveExitCode + " about to be replaced by " + stepCode);
					interactiveExitCode = stepCode;
				}

				Boolean finished = statusResponse.isFinished();
				if (finished != null && finished) {
					logger.info("Interactive execution finished");
					// This return is reached only while success is still true.
					if (interactiveExitCode != null && interactiveExitCode == 0) {
						return success;
					}
					else {
						String exitCodeMessage = "Exit code: " + interactiveExitCode;
						logger.error(exitCodeMessage);
						appendOnAWTThread(exitCodeMessage);
						// A finished process with a non-zero or null code sets success false,
						// which ends the loop at the next condition check.
						success = false;
					}
				}
				else {
					logger.info("Interactive status checked, no conclusions");
					// While running, any output (such as tar checkpoint dots) is relayed;
					// otherwise a placeholder line shows the poll is alive.
					String stdout = statusResponse.getCombinedOutput();
					if (containsText(stdout)) {
						appendOnAWTThread(stdout);
					}
					else {
						appendOnAWTThread("... operation in progress ...");
					}
				}
			}
			// On the last allowed poll, an unfinished process is reported as a timeout. This also
			// happens when that last poll failed but fewer than five failures had accumulated.
			if (success && i == checkLimit-1) {
				String timedoutMessage = "No reply within " + checkStatusSeconds + "s";
				logger.error(timedoutMessage);
				appendOnAWTThread(timedoutMessage);
				success = false;
			}
		}
		return success;
	}

	private void appendOnAWTThread(String line) {
		appendOnAWTThread(new String[] { line });
	}

	/**
	 * Appends each line plus a newline on the event thread and blocks until done. Because
	 * invokeAndWait on the event thread throws an Error, this may only be called from the worker.
	 * The event queue is FIFO, so text queued here cannot overtake dots already queued by
	 * transferred.
	 */
	private void appendOnAWTThread(String[] lines) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				/*
				 * @see java.lang.Runnable#run()
				 */
				@Override
				public void run() {
					for (String line : lines) {
						outputArea.append(line + "\n");
					}
				}
			});
		}
		catch (InterruptedException ie) {
			logger.error("quite unexpected, isn't it?", ie);
		}
		catch (InvocationTargetException ite) {
			logger.error("quite unexpected, isn't it?", ite);
		}
	}

	/**
	 * Changes the button label on the event thread and waits; like appendOnAWTThread it must be
	 * called from the worker thread.
	 */
	private void switchCancelToClose() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				/*
				 * @see java.lang.Runnable#run()
				 */
				@Override
				public void run() {
					cancelCloseButton.setText("Close");
					validate();
				}
			});
		}
		catch (InterruptedException ie) {
			logger.error("quite unexpected, isn't it?", ie);
		}
		catch (InvocationTargetException ite) {
			logger.error("quite unexpected, isn't it?", ite);
		}
	}

	/**
	 * Returns true if any character is non-whitespace; null, "" and whitespace-only text give
	 * false, so blank remote output is not appended.
	 */
	private boolean containsText(String message) {
		if (message != null) {
			for (int i=0; i<message.length(); i++) {
				if (!Character.isWhitespace(message.codePointAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private File getTemporaryOnlineKeyFile() throws IOException {
		// The suffix has no dot, so the name ends in "l4j" directly; the remote name is chosen by
		// the caller, so the local name does not matter. The file is removed at JVM exit.
		File licenseFile = File.createTempFile("online", "l4j", new File(WELVITIXPreferences.getCACheTmp()));
		licenseFile.deleteOnExit();
		FileWriter onlineKeyWriter = new FileWriter(licenseFile); 
		try {
			// Writes the trimmed key as the file's only content; the writer is closed in finally
			// even if the append throws.
			onlineKeyWriter.append(onlineKeyTextField.getText().trim());
		}
		finally {
			onlineKeyWriter.close();
		}
		return licenseFile;
	}

	/**
	 * With an extension, only matching files are offered; with null, every file is shown, hidden
	 * ones included, so key files inside hidden directories can be picked. Returns null unless the
	 * user approves a selection.
	 */
	private File selectFile(String fileDescr, String fileExt) {
		JFileChooser fileChooser = new JFileChooser();
		if (fileExt != null) {
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(fileDescr, fileExt));
		}
		else {
			fileChooser.setAcceptAllFileFilterUsed(true);
			fileChooser.setFileHidingEnabled(false);
		}
		fileChooser.setMultiSelectionEnabled(false);
		int returnVal = fileChooser.showOpenDialog(UploadServerDialog.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		}
		return null;
	}

	/**
	 * Builds the tab pane once. The order of addTab calls defines PLGRID_INDEX and GENERIC_INDEX.
	 * getGenericPanel runs inside the second addTab and creates the password and private key
	 * radios before the ButtonGroup below adds them. The change listener is attached last.
	 */
	private JTabbedPane getHostsTabbedPane() {
		if(hostsTabbedPane == null) {
			hostsTabbedPane = new JTabbedPane();
			{
				plGridPanel = new JPanel();
				hostsTabbedPane.addTab("PLGrid", null, plGridPanel, null);
				hostsTabbedPane.addTab("generic", null, getGenericPanel(), null);
				{
					GridBagLayout serverDetailsPanelLayout = new GridBagLayout();
					serverDetailsPanelLayout.columnWidths = new int[] {7, 7, 7, 7, 7, 7};
					serverDetailsPanelLayout.rowHeights = new int[] {7, 7, 7, 7, 7};
					serverDetailsPanelLayout.columnWeights = new double[] {0.01, 0.01, 0.01, 0.01, 0.01, 0.95};
					serverDetailsPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1};
					plGridPanel.setLayout(serverDetailsPanelLayout);
					plGridPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
					{
						loginLabel = new JLabel();
						plGridPanel.add(loginLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
						loginLabel.setText("login:");
					}
					{
						schedulerLoginTextField = new JTextField();
						plGridPanel.add(schedulerLoginTextField, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
						schedulerLoginTextField.setColumns(10);
					}
					{
						atLabel = new JLabel();
						plGridPanel.add(atLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
						atLabel.setText("@");
					}
					{
						ComboBoxModel hostComboBoxModel = new DefaultComboBoxModel<String>(new String[] { "zeus.cyfronet.pl" });
						schedulerHostComboBox = new JComboBox<String>();
						plGridPanel.add(schedulerHostComboBox, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
						schedulerHostComboBox.setModel(hostComboBoxModel);
					}
					{
						grantLabel = new JLabel();
						plGridPanel.add(grantLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
						grantLabel.setText("grant ID:");
					}
					{
						grantTextField = new JTextField();
						plGridPanel.add(grantTextField, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 5, 5), 0, 0));
						grantTextField.setColumns(10);
						grantTextField.setToolTipText("This parameter is optional. When left blank, PLGrid will use a default grant ID.");
					}
					{
						hostNameLabel = new JLabel();
						plGridPanel.add(hostNameLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
						hostNameLabel.setText("host name:");
					}
					{
						passwordLabel = new JLabel();
						plGridPanel.add(passwordLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
						passwordLabel.setText("password:");
					}
					{
						schedulerPasswordField = new JPasswordField();
						plGridPanel.add(schedulerPasswordField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
					}
					{
						plGridPanel.add(getWalltimeLabel(), new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
					}
					{
						plGridPanel.add(getWalltimePanel(), new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					}
					{
						plGridPanel.add(getMemoryLabel(), new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
					}
					{
						plGridPanel.add(getMemoryPanel(), new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					}
					{
						plGridPanel.add(getQueueNameLabel(), new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
					}
					{
						plGridPanel.add(getSubmitQueueCombo(), new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
					}
					// Column width is set after the field is placed; this affects only its
					// preferred size.
					schedulerPasswordField.setColumns(10);
				}
				{
					ButtonGroup singleNodePasswordGroup = new ButtonGroup();
					// Both radios must already exist here; they are created by
					// getGenericLoginByPanel through getGenericPanel above.
					singleNodePasswordGroup.add(privateKeyButton);
					singleNodePasswordGroup.add(passwordButton);
				}
			}
			// Switching tabs re-runs itemListener so the license controls follow the
			// PLGrid/generic rule.
			hostsTabbedPane.addChangeListener(itemListener);
		}
		return hostsTabbedPane;
	}

	/**
	 * Lays out labels in row 0, login @ host fields in row 1, and the "login by" box spanning rows
	 * 2 and 3 across all four columns.
	 */
	private JPanel getGenericPanel() {
		if(genericPanel == null) {
			genericPanel = new JPanel();
			GridBagLayout genericPanelLayout = new GridBagLayout();
			genericPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			genericPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
			genericPanelLayout.columnWeights = new double[] {0.01, 0.01, 0.01, 0.96};
			genericPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			genericPanel.setLayout(genericPanelLayout);
			genericPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
			{
				singleNodeLoginTextField = new JTextField();
				genericPanel.add(singleNodeLoginTextField, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
				singleNodeLoginTextField.setColumns(10);
			}
			{
				singleNodeHostTextField = new JTextField();
				genericPanel.add(singleNodeHostTextField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				singleNodeHostTextField.setColumns(20);
			}
			{
				atLabel2 = new JLabel();
				genericPanel.add(atLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				genericPanel.add(getLoginGenericLabel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
			}
			{
				genericPanel.add(getHostNameGenericLabel(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
			}
			{
				genericPanel.add(getGenericLoginByPanel(), new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 3, 3, 50), 0, 0));
			}
			atLabel2.setText("@");
		}
		return genericPanel;
	}
	
	private JLabel getLoginGenericLabel() {
		if(loginGenericLabel == null) {
			loginGenericLabel = new JLabel();
			loginGenericLabel.setText("login:");
		}
		return loginGenericLabel;
	}
	
	private JLabel getHostNameGenericLabel() {
		if(hostNameGenericLabel == null) {
			hostNameGenericLabel = new JLabel();
			hostNameGenericLabel.setText("host name:");
		}
		return hostNameGenericLabel;
	}
	
	/**
	 * Puts the password radio and field in row 0 and the private key radio, read-only path field
	 * and Select button in row 1. The Select button opens an unfiltered chooser that includes
	 * hidden files.
	 */
	private JPanel getGenericLoginByPanel() {
		if(genericLoginByPanel == null) {
			genericLoginByPanel = new JPanel();
			GridBagLayout genericLoginByPanelLayout = new GridBagLayout();
			genericLoginByPanelLayout.columnWidths = new int[] {7, 7, 7};
			genericLoginByPanelLayout.rowHeights = new int[] {7, 7};
			genericLoginByPanelLayout.columnWeights = new double[] {0.01, 0.98, 0.01};
			genericLoginByPanelLayout.rowWeights = new double[] {0.1, 0.1};
			genericLoginByPanel.setLayout(genericLoginByPanelLayout);
			genericLoginByPanel.setBorder(BorderFactory.createTitledBorder("login by"));
			{
				selectKeyButton = new JButton();
				genericLoginByPanel.add(selectKeyButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
				selectKeyButton.setText("Select");
				selectKeyButton.addActionListener(new ActionListener() {
					/*
					 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
					 */
					@Override
					public void actionPerformed(ActionEvent e) {
						File privateKeyFile = selectFile(null, null);
						if (privateKeyFile != null) {
							privateKeyField.setText(privateKeyFile.getAbsolutePath());
						}
					}
				});
			}
			{
				privateKeyField = new JTextField();
				genericLoginByPanel.add(privateKeyField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				// Read-only, so a key path can come only from the chooser.
				privateKeyField.setEditable(false);
			}
			{
				singleNodePasswordField = new JPasswordField();
				genericLoginByPanel.add(singleNodePasswordField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
				singleNodePasswordField.setColumns(15);
			}
			{
				privateKeyButton = new JRadioButton();
				genericLoginByPanel.add(privateKeyButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				privateKeyButton.setText("private key");
				privateKeyButton.addActionListener(itemListener);
			}
			{
				passwordButton = new JRadioButton();
				genericLoginByPanel.add(passwordButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
				passwordButton.setText("password");
				passwordButton.addActionListener(itemListener);
			}
		}
		return genericLoginByPanel;
	}
	
	private JLabel getWalltimeLabel() {
		if(walltimeLabel == null) {
			walltimeLabel = new JLabel();
			walltimeLabel.setText("walltime:");
		}
		return walltimeLabel;
	}
	
	private JPanel getWalltimePanel() {
		if(walltimePanel == null) {
			walltimePanel = new JPanel();
			GridBagLayout walltimePanelLayout = new GridBagLayout();
			walltimePanelLayout.rowWeights = new double[] {0.1};
			walltimePanelLayout.rowHeights = new int[] {7};
			walltimePanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			walltimePanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			walltimePanel.setLayout(walltimePanelLayout);
			{
				walltimePanel.add(getWalltimeHoursTextField(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				walltimePanel.add(getWalltimeHLabel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
			}
			{
				walltimePanel.add(getWalltimeMinTextField(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				walltimePanel.add(getWalltimeMinLabel(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
			}
		}
		return walltimePanel;
	}
	
	private JTextField getWalltimeHoursTextField() {
		if(walltimeHoursTextField == null) {
			walltimeHoursTextField = new JTextField();
			// The defaults of 2 h and 0 min give 120 minutes if left unchanged.
			walltimeHoursTextField.setText("2");
			walltimeHoursTextField.setColumns(3);
		}
		return walltimeHoursTextField;
	}
	
	private JLabel getWalltimeHLabel() {
		if(walltimeHLabel == null) {
			walltimeHLabel = new JLabel();
			walltimeHLabel.setText("h");
		}
		return walltimeHLabel;
	}
	
	private JTextField getWalltimeMinTextField() {
		if(walltimeMinTextField == null) {
			walltimeMinTextField = new JTextField();
			walltimeMinTextField.setText("0");
			walltimeMinTextField.setColumns(3);
		}
		return walltimeMinTextField;
	}
	
	private JLabel getWalltimeMinLabel() {
		if(walltimeMinLabel == null) {
			walltimeMinLabel = new JLabel();
			walltimeMinLabel.setText("min");
		}
		return walltimeMinLabel;
	}
	
	private JLabel getMemoryLabel() {
		if(memoryLabel == null) {
			memoryLabel = new JLabel();
			memoryLabel.setText("memory:");
		}
		return memoryLabel;
	}
	
	private JPanel getMemoryPanel() {
		if(memoryPanel == null) {
			memoryPanel = new JPanel();
			GridBagLayout memoryPanelLayout = new GridBagLayout();
			memoryPanelLayout.columnWidths = new int[] {7, 7};
			memoryPanelLayout.rowHeights = new int[] {7};
			memoryPanelLayout.columnWeights = new double[] {0.1, 0.1};
			memoryPanelLayout.rowWeights = new double[] {0.1};
			memoryPanel.setLayout(memoryPanelLayout);
			{
				memoryPanel.add(getMemTextField(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			{
				memoryPanel.add(getMemMBLabel(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
			}
		}
		return memoryPanel;
	}
	
	private JTextField getMemTextField() {
		if(memTextField == null) {
			// When left blank, memoryMB stays 0 and no memory directive is written.
			memTextField = new JTextField();
			memTextField.setColumns(5);
			memTextField.setToolTipText("This parameter is optional. When left blank, default value will be assigned by PLGrid.");
		}
		return memTextField;
	}
	
	private JLabel getMemMBLabel() {
		if(memMBLabel == null) {
			memMBLabel = new JLabel();
			memMBLabel.setText("MB");
		}
		return memMBLabel;
	}
	
	private JLabel getQueueNameLabel() {
		if(queueNameLabel == null) {
			queueNameLabel = new JLabel();
			queueNameLabel.setText("submit queue:");
		}
		return queueNameLabel;
	}
	
	private JComboBox getSubmitQueueCombo() {
		if(submitQueueCombo == null) {
			// The first entry is the default and is preselected by the model; only choosing the
			// second entry rewrites the queue line in qsub.sh.
			ComboBoxModel submitQueueComboModel = 
				new DefaultComboBoxModel<String>(new String[]{ DEFAULT_QUEUE_NAME, DEFAULT_QUEUE_NAME + "-long" });
			submitQueueCombo = new JComboBox<>();
			submitQueueCombo.setModel(submitQueueComboModel);
		}
		return submitQueueCombo;
	}

}
