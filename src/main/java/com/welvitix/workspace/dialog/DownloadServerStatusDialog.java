/*
 * Modal Swing dialog that connects over SSH to the server picked in a combo box, runs a fixed
 * series of diagnostic commands and reports their output line by line in a read-only text area.
 * Pressing Check first empties the local download folder, then starts a worker thread whose run
 * method chooses the single-node or the queue sequence from the credentials' protocol. The worker
 * writes every line to the GUI through invokeAndWait, so lines keep their order. It checks the
 * shared cancelled flag between steps, and the download progress callback returns that flag's
 * negation. Each sequence ends by saving the whole text area to a communication file and showing
 * where the files went.
 */
package com.welvitix.workspace.dialog;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.welvitix.Credentials;
import com.welvitix.Protocol;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.queue.Job;
import com.welvitix.queue.RemoteFile;
import com.welvitix.queue.ssh.ExecResult;
import com.welvitix.queue.ssh.ListDirResult;
import com.welvitix.queue.ssh.QStatResult;
import com.welvitix.queue.ssh.QueryEnginesResult;
import com.welvitix.queue.ssh.SFTPFrom;
import com.welvitix.queue.ssh.SSHExec;
import com.welvitix.queue.ssh.SSHSessionManager;
import com.welvitix.queue.ssh.SSHToolbox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modal dialog that checks the status of a selected WELVITIX server and
 * downloads its output files.
 */
public class DownloadServerStatusDialog extends JDialog implements Runnable, SFTPFrom.SSHDownloadProgressListener {
	private static final long serialVersionUID = 1L;

	/** The logger. */
	private static final Logger logger = LogManager
			.getLogger(DownloadServerStatusDialog.class);

	/**
	 * Remote names are read from the WELVITIX_server directory; local copies get a distinct name
	 * in the target folder.
	 */
	private static final String REMOTE_OUT_FILE_NAME = "welvitix.out";
	private static final String LOCAL_OUT_FILE_NAME = "welvitix_server.out";

	private static final String REMOTE_ERR_FILE_NAME = "welvitix.err";
	private static final String LOCAL_ERR_FILE_NAME = "welvitix_server.err";

	/**
	 * Receives a copy of everything shown in the output area once a check sequence finishes.
	 */
	private static final String COMMUNICATION_FILE_NAME = "communication.txt";

	/**
	 * One progress dot is printed for each 2048 bytes downloaded, so a 10000-byte file yields 4
	 * dots.
	 */
	private static final int TRANSFER_GRAIN_SIZE = 2048;

	private JButton cancelCloseButton;
	private JButton checkButton;
	private JPanel buttonPanel;
	private JTextArea outputArea;
	private JScrollPane outputScrollPane;
	private JPanel serverDeployablePanel;
	private JComboBox<Credentials> serverComboBox;
	private JPanel serverPanel;

	// state
	private Credentials cr;
	/**
	 * Set only by the Close/Cancel button; the worker thread reads it after each remote step, and
	 * transferred reports its negation.
	 */
	private boolean cancelled;
	/**
	 * Bytes reported by the latest progress callback, kept so the next callback can tell how many
	 * new grains were crossed; reset to zero before each download.
	 */
	private long transferredBytes;
	/**
	 * Assigned in cleanTarget before the worker starts, then used for downloads, the communication
	 * file and the final message.
	 */
	private File targetDir;

	/**
	 * Shows the dialog with no credentials, so pressing Check only produces the empty-selection
	 * message.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				DownloadServerStatusDialog inst = new DownloadServerStatusDialog(
						frame, new Credentials[0]);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Credentials are shown in array order; the dialog is modal, so setVisible blocks its caller
	 * until it is disposed.
	 */
	public DownloadServerStatusDialog(JFrame frame, Credentials[] credentials) {
		super(frame);
		initGUI(credentials);
		setLocationRelativeTo(frame);
	}

	private void initGUI(Credentials[] credentials) {
		setModal(true);
		setTitle("Check WELVITIX server status");
		{
			outputScrollPane = new JScrollPane();
			outputScrollPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
			outputScrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			outputScrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			getContentPane().add(outputScrollPane, BorderLayout.CENTER);
			{
				outputArea = new JTextArea();
				outputScrollPane.setViewportView(outputArea);
				outputArea.setEditable(false);
				// Matches the dialog background so the read-only area does not look like an
				// editable field.
				outputArea.setBackground(getBackground());
				outputArea.setLineWrap(false);
				outputArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
				outputArea.setRows(30);
				outputArea.setColumns(120);
			}
		}
		{
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanelLayout.setHgap(10);
			buttonPanelLayout.setVgap(10);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setLayout(buttonPanelLayout);
			{
				cancelCloseButton = new JButton();
				buttonPanel.add(cancelCloseButton);
				cancelCloseButton.setText("Close");
				cancelCloseButton
						.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Raises the flag before disposing so that a running worker stops
								// at its next cancellation check.
								cancelled = true;
								dispose();
							}
						});
			}
		}
		{
			serverPanel = new JPanel();
			GridBagLayout serverPanelLayout = new GridBagLayout();
			serverPanelLayout.columnWidths = new int[] { 7 };
			serverPanelLayout.rowHeights = new int[] { 7 };
			serverPanelLayout.columnWeights = new double[] { 0.1 };
			serverPanelLayout.rowWeights = new double[] { 0.1 };
			getContentPane().add(serverPanel, BorderLayout.NORTH);
			serverPanel.setLayout(serverPanelLayout);
			{
				serverDeployablePanel = new JPanel();
				GridBagLayout serverDeployablePanelLayout = new GridBagLayout();
				serverDeployablePanelLayout.columnWidths = new int[] { 7, 7, 7 };
				serverDeployablePanelLayout.rowHeights = new int[] { 7 };
				// The third column takes nearly all extra width, which keeps the combo box and
				// Check button packed at the left.
				serverDeployablePanelLayout.columnWeights = new double[] { 0.01,
						0.01, 0.98 };
				serverDeployablePanelLayout.rowWeights = new double[] { 0.1 };
				serverPanel.add(serverDeployablePanel, new GridBagConstraints(0,
						0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(8, 3, 8, 3),
						0, 0));
				serverDeployablePanel.setLayout(serverDeployablePanelLayout);
				serverDeployablePanel.setBorder(BorderFactory
						.createTitledBorder("WELVITIX Server"));

				// A DefaultComboBoxModel built from a non-empty array starts with its first
				// element selected, so no selection is possible only when the array is empty.
				DefaultComboBoxModel<Credentials> serverComboBoxModel = new DefaultComboBoxModel<Credentials>(
						credentials);
				{
					serverComboBox = new JComboBox<Credentials>();
					serverDeployablePanel.add(serverComboBox,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.LINE_START,
									GridBagConstraints.NONE, new Insets(5, 5,
											5, 0), 0, 0));
					serverComboBox.setModel(serverComboBoxModel);
				}
				{
					checkButton = new JButton();
					serverDeployablePanel.add(checkButton,
							new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
									GridBagConstraints.LINE_START,
									GridBagConstraints.NONE, new Insets(5, 15,
											5, 0), 0, 0));
					checkButton.setText("Check");
					checkButton
							.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									// Short-circuit order means the folder is cleaned only after a
									// server is selected; the check runs on its own thread so the
									// event thread stays free to handle Cancel.
									if (validateInput() && cleanTarget()) {
										new Thread(
												DownloadServerStatusDialog.this,
												"Check status thread").start();
									}
								}
							});
				}
			}
		}
		pack();
	}

	/**
	 * Stores the selection in cr, which the worker reads; returns false and informs the user when
	 * nothing is selected.
	 */
	private boolean validateInput() {
		cr = (Credentials) serverComboBox.getSelectedItem();
		if (cr == null) {
			JOptionPane.showMessageDialog(this, "Empty server selection.",
					"Check server status", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Creates the folder if missing and deletes earlier output and communication files; &= keeps
	 * any failure, so with a failed mkdirs the later deletes are still attempted but the result
	 * stays false.
	 */
	private boolean cleanTarget() {
		boolean allGood = true;

		targetDir = WELVITIXPreferences.getCACheUserMessagesFolder();
		if (!targetDir.exists())
			allGood &= targetDir.mkdirs();

		File localOut = new File(targetDir, LOCAL_OUT_FILE_NAME);
		if (localOut.exists())
			allGood &= localOut.delete();

		File localErr = new File(targetDir, LOCAL_ERR_FILE_NAME);
		if (localErr.exists())
			allGood &= localErr.delete();

		File commFile = new File(targetDir, COMMUNICATION_FILE_NAME);
		if (commFile.exists())
			allGood &= commFile.delete();

		if (!allGood) {
			JOptionPane.showMessageDialog(this,
					"Failed to cleanup download folder: "
							+ targetDir.getAbsolutePath(),
					"Check server status", JOptionPane.INFORMATION_MESSAGE);
		}

		return allGood;
	}

	/**
	 * Runs on the worker thread; each invokeAndWait finishes before the check starts or before the
	 * buttons are restored.
	 */
	public void run() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					checkButton.setEnabled(false);
					cancelCloseButton.setText("Cancel");
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			// probably never
		}

		// Only SSH, QUEUE and STRICTQUEUE protocols run a sequence; for any other protocol the
		// buttons are toggled and nothing else happens.
		if (cr.getProtocol() == Protocol.SSH) {
			checkSingleNode();
		} else

		if (cr.getProtocol() == Protocol.QUEUE
				|| cr.getProtocol() == Protocol.STRICTQUEUE) {
			checkQueue();
		}

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					checkButton.setEnabled(true);
					cancelCloseButton.setText("Close");
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			// probably never
		}
	}

	/**
	 * Sequence: list remote directory, download the out and err files if listed, then run
	 * maintenance status, free, df and ps, checking for cancellation between steps.
	 */
	private void checkSingleNode() {
		SSHSessionManager sessionManager = null;
		Session session = null;

		appendOnAWTThread("Connecting to " + cr.getHostName());

		// open connection. on failure, update the gui and do nothing
		try {
			// Host keys are kept in a known_hosts.txt file under the user cache path.
			File knownHosts = new File(WELVITIXPreferences.getCACheUserPath(),
					"known_hosts.txt");
			sessionManager = new SSHSessionManager(cr.getProtocol(),
					cr.getLogin(), cr.getHostName(), knownHosts);
			session = sessionManager.getSession();
		} catch (Exception ex) {
			// Returns without saving a communication file or showing the final message; run still
			// restores the buttons afterwards.
			appendOnAWTThread("Failed to connect due to: " + ex.getMessage());
			return;
		}

		// Cancel may have been pressed while connecting; the session is closed and the sequence
		// dropped.
		if (cancelled) {
			session.disconnect();
			return;
		}

		boolean scriptAccomplished = false;
		try {
			appendOnAWTThread("Listing remote directory");
			// The listing output is fed to ListDirResult so later steps can ask whether each
			// remote file exists.
			String commandLine = "ls -l --time-style=\"+%m-%d %H:%M\" WELVITIX_server";
			ExecResult execResult = execute(session, commandLine, true);

			if (cancelled) {
				session.disconnect();
				return;
			}

			ListDirResult ldr = new ListDirResult(execResult);
			// This dialog is passed as the progress listener, so each download reports through
			// transferred.
			SFTPFrom fromTool = new SFTPFrom(sessionManager, this);

			// welvitix.out
			if (ldr.getItem(REMOTE_OUT_FILE_NAME) != null) {
				appendOnAWTThread("Downloading " + REMOTE_OUT_FILE_NAME
						+ " file as " + LOCAL_OUT_FILE_NAME);
				// Without this reset, the err download would compare its first byte counts against
				// the out file's total and print no dots until it exceeded it.
				transferredBytes = 0;
				fromTool.download("WELVITIX_server/" + REMOTE_OUT_FILE_NAME,
						new File(targetDir, LOCAL_OUT_FILE_NAME));
			} else {
				appendOnAWTThread(REMOTE_OUT_FILE_NAME
						+ " not present on server");
			}

			// vertical space
			appendOnAWTThread("");

			// welvitix.err
			if (ldr.getItem(REMOTE_ERR_FILE_NAME) != null) {
				appendOnAWTThread("Downloading " + REMOTE_ERR_FILE_NAME
						+ " file as " + LOCAL_ERR_FILE_NAME);
				transferredBytes = 0;
				fromTool.download("WELVITIX_server/" + REMOTE_ERR_FILE_NAME,
						new File(targetDir, LOCAL_ERR_FILE_NAME));
			} else {
				appendOnAWTThread(REMOTE_ERR_FILE_NAME
						+ " not present on server");
			}

			// vertical space
			appendOnAWTThread("");

			// maintenance status
			appendOnAWTThread("Checking if server works");
			// Runs the maintenance script from inside the server directory; the && skips it when
			// the cd fails.
			commandLine = "cd WELVITIX_server && ./maintenance status";
			execute(session, commandLine, true);

			if (cancelled) {
				session.disconnect();
				return;
			}

			// free -m
			appendOnAWTThread("Checking RAM usage [MB].");
			commandLine = "free -m";
			execute(session, commandLine, true);

			if (cancelled) {
				session.disconnect();
				return;
			}

			// df -BM
			appendOnAWTThread("Checking disk usage [MB].");
			commandLine = "df -BM";
			execute(session, commandLine, true);

			if (cancelled) {
				session.disconnect();
				return;
			}

			// ps
			appendOnAWTThread("Checking CPU and memory usage. There should be at least java executable listed.");
			// Keeps only lines mentioning .exe or java; grep -v grep removes the grep process
			// itself from the list.
			commandLine = "ps xww -o state,pcpu,rss,args | egrep '(\\.exe|java)' | grep -v grep";
			execResult = execute(session, commandLine, true);
			// Empty filtered output means neither a java nor an .exe process belongs to this
			// login's listing.
			if (!execResult.isAnyOutput()) {
				appendOnAWTThread("No processes detected. It suggests that the whole server is not working.");
			}

			if (cancelled) {
				session.disconnect();
				return;
			}
			// Set only when every step ran without an exception or cancellation; it decides the
			// closing message.
			scriptAccomplished = true;
		} catch (JSchException je) {
			logger.error("Cannot execute command", je);
			appendOnAWTThread(je.getLocalizedMessage());
		} catch (IOException ioe) {
			logger.error("Cannot execute command", ioe);
			appendOnAWTThread(ioe.getLocalizedMessage());
		}
		// Reached after either a completed sequence or a caught JSch or I/O error, so the session
		// is closed in both cases.
		session.disconnect();

		if (scriptAccomplished) {
			logger.info("Check sequence accomplished successfully");
			appendOnAWTThread("Check sequence accomplished successfully");
		} else {
			appendOnAWTThread("Check sequence stopped");
		}
		try {
			// Saved even when the sequence stopped early, so error messages end up in the file as
			// well.
			saveCommunication();
			appendOnAWTThread("Communication saved to "
					+ COMMUNICATION_FILE_NAME);
		} catch (IOException ioe) {
			logger.error("Failed to save a communication file", ioe);
			appendOnAWTThread("Failed to save communication to a file: "
					+ ioe.getMessage());
		}
		// Blocks the worker until the user dismisses the message, after which run re-enables
		// Check.
		switchCancelToClose(true);
	}

	/**
	 * Queue sequence: query engines, list the remote tmp work directory, read qstat output with
	 * per-job recognition, then list processes, checking for cancellation between steps.
	 */
	private void checkQueue() {
		SSHSessionManager sessionManager = null;
		Session session = null;

		appendOnAWTThread("Connecting to " + cr.getHostName());

		// open connection. on failure, update the gui and do nothing
		try {
			File knownHosts = new File(WELVITIXPreferences.getCACheUserPath(),
					"known_hosts.txt");
			sessionManager = new SSHSessionManager(cr.getProtocol(),
					cr.getLogin(), cr.getHostName(), knownHosts);
			session = sessionManager.getSession();
		} catch (Exception ex) {
			appendOnAWTThread("Failed to connect due to: " + ex.getMessage());
			return;
		}

		if (cancelled) {
			session.disconnect();
			return;
		}

		boolean scriptAccomplished = false;
		try {
			appendOnAWTThread("Querying available engines");
			QueryEnginesResult recentResult = SSHToolbox
					.queryAvailableEngines(session, "WELVITIX_server", false);
			appendOnAWTThread(SSHToolbox
					.aggregateMessages(recentResult, true));

			// vertical space
			appendOnAWTThread("");

			appendOnAWTThread("Listing work directory");
			String commandLine = "ls -l --time-style=\"+%m-%d %H:%M\" WELVITIX_server/tmp";
			// Exit status is not reported by execute here; it is used below to tell an empty
			// directory from a failed listing.
			ExecResult execResult = execute(session, commandLine, false);

			if (cancelled) {
				session.disconnect();
				return;
			}

			ListDirResult ldr = new ListDirResult(execResult);

			// Every listed item counts here, but only directories are printed under the heading.
			if (ldr.getItemCount() > 0) {
				appendOnAWTThread("Following remote directories have been detected");
				for (RemoteFile file : ldr.getItems()) {
					if (file.isDirectory())
						appendOnAWTThread("  " + file.getName());
				}
			} else if (execResult.getExitStatus() == 0) {
				appendOnAWTThread("Remote work directory is empty");
			}

			// vertical space
			appendOnAWTThread("");

			appendOnAWTThread("Checking current queue content");
			QStatResult qstatResult = SSHToolbox.qstat(session);

			// These three checks cover failure, empty success and output present; a failed qstat
			// with output reaches both the error message and the output block.
			if (qstatResult.getExitStatus() != 0) {
				appendOnAWTThread(SSHToolbox.aggregateErrorMessages(
						qstatResult, "qstat failed"));
			}

			if (!qstatResult.isAnyOutput()
					&& qstatResult.getExitStatus() == 0) {
				appendOnAWTThread("Job queue is empty");
			}

			if (qstatResult.isAnyOutput()) {
				appendOnAWTThread(SSHToolbox
						.aggregateMessages(qstatResult, true));

				if (qstatResult.getJobCount() > 0) {
					appendOnAWTThread("Task status recognition:");

					for (final Job job : qstatResult.getJobs()) {
						// Jobs whose state could not be parsed are still listed by ID and
						// recognized scheduler.
						if (job.getState() != null)
							appendOnAWTThread(String.format(
									"Job ID %d -> %s, recognized as %s",
									job.getJobID(),
									job.getState().getDescription(),
									job.getRecognizedScheduler().name()));
						else
							appendOnAWTThread(String
									.format("Job ID %d recognized as %s"
											+ " but state is NOT KNOWN",
											job.getJobID(), job
													.getRecognizedScheduler()
													.name()));
					}
				} else {
					appendOnAWTThread("Could not recognize any job in qstat output.");
				}
			}

			if (cancelled) {
				session.disconnect();
				return;
			}

			// vertical space
			appendOnAWTThread("");

			// ps
			appendOnAWTThread("Checking CPU and memory usage. There should be at least java executable listed.");
			commandLine = "ps xww -o state,pcpu,rss,args | egrep '(\\.exe|java)' | grep -v grep";
			execResult = execute(session, commandLine, false);
			if (!execResult.isAnyOutput()) {
				appendOnAWTThread("No WELVITIX-related processes detected.");
			}

			if (cancelled) {
				session.disconnect();
				return;
			}

			// vertical space
			appendOnAWTThread("");

			// Reached only if no exception or cancellation cut the sequence short.
			scriptAccomplished = true;
		} catch (JSchException je) {
			logger.error("Cannot execute command", je);
			appendOnAWTThread(je.getLocalizedMessage());
		} catch (IOException ioe) {
			logger.error("Cannot execute command", ioe);
			appendOnAWTThread(ioe.getLocalizedMessage());
		}
		session.disconnect();

		if (scriptAccomplished) {
			logger.info("Check sequence accomplished successfully");
			appendOnAWTThread("Check sequence accomplished successfully");
		} else {
			appendOnAWTThread("Check sequence stopped");
		}
		try {
			saveCommunication();
			appendOnAWTThread("Communication saved to "
					+ COMMUNICATION_FILE_NAME);
		} catch (IOException ioe) {
			logger.error("Failed to save a communication file", ioe);
			appendOnAWTThread("Failed to save communication to a file: "
					+ ioe.getMessage());
		}
		switchCancelToClose(true);
	}

	@Override
	public boolean transferred(final long bytes) {
		final long previousGrainsTransferred = transferredBytes
				/ TRANSFER_GRAIN_SIZE;

		transferredBytes = bytes;

		final long currentGrainsTransferred = transferredBytes
				/ TRANSFER_GRAIN_SIZE;

		if (currentGrainsTransferred > previousGrainsTransferred) {
			// invokeLater lets the download continue without waiting for the dots to be drawn.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					String grains = "";
					for (long i = 0; i < currentGrainsTransferred
							- previousGrainsTransferred; ++i) {
						grains += ".";
					}
					outputArea.append(grains);
				}
			});
		}

		// Tells the downloader whether Cancel or Close has been pressed since the check began.
		return !cancelled;
	}

	/**
	 * Echoes the command, then shows and logs any output; with checkExitStatus, a nonzero exit
	 * code is also shown and logged, while the result is returned either way for the caller to
	 * inspect.
	 */
	private ExecResult execute(Session session, String commandLine,
			boolean checkExitStatus) throws JSchException, IOException {
		appendOnAWTThread(commandLine);

		SSHExec exec = new SSHExec(session);
		ExecResult execResult = exec.execute(commandLine);

		if (execResult.isAnyOutput()) {
			String output = SSHToolbox.aggregateMessages(execResult, false);
			appendOnAWTThread(output);
			logger.info(output);
		}

		if (checkExitStatus && execResult.getExitStatus() != 0) {
			final String message = "Exit code " + execResult.getExitStatus();
			appendOnAWTThread(message);
			logger.info(message);
		}

		return execResult;
	}

	private void appendOnAWTThread(String line) {
		appendOnAWTThread(new String[] { line });
	}

	/**
	 * Must be called off the event thread, because invokeAndWait throws when called from it;
	 * waiting keeps the lines in call order and in the area before saveCommunication reads it.
	 */
	private void appendOnAWTThread(final String[] lines) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					for (String line : lines) {
						outputArea.append(line + "\n");
					}
				}
			});
		} catch (InterruptedException ie) {
			// quite unexpected, isn't it?
			logger.error("quite unexpected, isn't it?", ie);
		} catch (InvocationTargetException ite) {
			// quite unexpected, isn't it?
			logger.error("quite unexpected, isn't it?", ite);
		}
	}

	/**
	 * The message is shown inside invokeAndWait, so the calling thread stays blocked until the
	 * dialog is closed.
	 */
	private void switchCancelToClose(final boolean displayMessage) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					cancelCloseButton.setText("Close");
					validate();

					if (displayMessage) {
						JOptionPane.showMessageDialog(
								DownloadServerStatusDialog.this,
								"Files have been saved to "
										+ targetDir.getAbsolutePath(),
								"Check server status",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});
		} catch (InterruptedException ie) {
			// quite unexpected, isn't it?
			logger.error("quite unexpected, isn't it?", ie);
		} catch (InvocationTargetException ite) {
			// quite unexpected, isn't it?
			logger.error("quite unexpected, isn't it?", ite);
		}
	}

	/**
	 * PrintWriter overwrites any existing file and println adds one trailing newline;
	 * try-with-resources closes it even if writing fails.
	 */
	private File saveCommunication() throws IOException {
		File commFile = new File(targetDir, COMMUNICATION_FILE_NAME);

		try (PrintWriter pw = new PrintWriter(commFile)) {
			pw.println(outputArea.getText());
		}

		return commFile;
	}
}
