/*
 * Runs a queue of train or predict tasks one after another through an external executor program
 * inside a modal dialog. The title, the search scope panel and the opening text all come from the
 * first queued task. Start removes the head task, writes its settings JSON, and launches a
 * CommandUtilWorker whose output lines stream into the text area through TrainingProcessor. When a
 * run finishes, the PostProcessor gets the result files, which are named from the job name and the
 * suffixes below, and the next queued task starts from inside that same callback. The buttons
 * follow a TrainState that each step sets.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.util.CommandUtilWorker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * Display data to the user and handle the GUI for training the model.
 * 
 *
 */
public class ModelExecutorDialog extends JDialog {

	// Executor name and suffixes.
	private static final String EXEC_NAME = "ModelExecutor.exe";
	/**
	 * The suffixes are appended to a task's job name to form file names in the settings file's
	 * directory; for example, job "run1" gives "run1_output.tsv".
	 */
	public static final String INPUT_NAME_SUFFIX = "_input.tsv";
	private static final String MODEL_NAME_SUFFIX = "_model.pkl";
	private static final String OUTPUT_NAME_SUFFIX = "_output.tsv";
	private static final String IMAGE_NAME_SUFFIX = "_fig01.png";

	// The parent frame.
	private JFrame parent;

	// The model training listener.
	private PostProcessor modelListener;

	// Tasks to execute
	private LinkedList<Task> tasks;

	// Task being executed
	private Task currentTask;

	// Search scope radio buttons
	private JRadioButton quickSearchButton;
	/**
	 * The radio buttons are created only when the first task is TRAIN, and runTask reads
	 * quickSearchButton for every TRAIN task.
	 */
	private JRadioButton fullSearchButton;

	// The training output.
	private JTextArea trainOutputArea;
	private JScrollPane trainOutputScrollPane;

	// Buttons to start, cancel the training and close the dialog.
	private JButton startTrainingButton;
	private JButton cancelTrainingButton;
	private JButton closeButton;

	// The executor worker
	private CommandUtilWorker executorWoker;

	/**
	 * Post processor of trained model.
	 * 
	 *
	 */
	public interface PostProcessor {
		/**
		 * Handles training output and model data stored into the output file, the image file
		 * and the model file.
		 * 
		 * @param outputFile
		 * @param imageFile
		 * @param modelFile
		 */
		void modelTrained(File outputFile, File imageFile, File modelFile);
		/**
		 * Handles the predictions stored in the passed in file.
		 * @param outputFile
		 */
		void predicted(File outputFile);
	}

	/**
	 * The state of the ModelExecutorDialog
	 *
	 */
	private enum TrainState {
		/**
		 * INIT is the state before any run, and RUNNING lasts while a worker is active.
		 */
		INIT,
		RUNNING,
		/**
		 * CANCELLED covers a user cancel, a nonzero exit and a settings write failure, and it
		 * re-enables Start; FINISHED is reached once the queue is drained.
		 */
		CANCELLED,
		FINISHED
	}

	/**
	 * Parameters of the job task. 
	 *
	 */
	public static class Task {
		/**
		 * The dialog reads these fields directly. The settings file's parent directory is both the
		 * executor's working directory and the place where the result files are looked for.
		 */
		private String jobName;
		private ModelExecutorSettings.TaskType taskType;
		private ModelExecutorSettings settings;
		private File inputFile;
		private File settingsFile;

		public Task(String jobName,
				ModelExecutorSettings.TaskType taskType,
				File inputFile,
				ModelExecutorSettings settings,
				File settingsFile) {
			this.jobName = jobName;
			this.taskType = taskType;
			this.inputFile = inputFile;
			this.settings = settings;
			this.settingsFile = settingsFile;
		}
	}

	/**
	 * Ctor
	 * 
	 * @param parent
	 * @param modelListener
	 * @param tasks jobs to execute 
	 */
	public ModelExecutorDialog(final JFrame parent, final PostProcessor modelListener, final LinkedList<Task> tasks) {
		// The task list is consumed by runTask, and it must be non-empty because init reads
		// tasks.get(0).
		super(parent);

		this.parent = parent;
		this.modelListener = modelListener;
		this.tasks = tasks;

		// init ends with pack(), so the dialog already has its size when it is centred on the
		// parent.
		init();
		setLocationRelativeTo(parent);
	}

	private void init() {
		// Set up the dialog based on job type.
		if (tasks.get(0).taskType == ModelExecutorSettings.TaskType.TRAIN) {
			setTitle(ResourceManager.getResource("CI_TRAIN_RFR_TITLE"));
		} else if (tasks.get(0).taskType == ModelExecutorSettings.TaskType.PREDICT) {
			setTitle(ResourceManager.getResource("CI_PREDICT_TITLE"));
		}
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// disposed.
		setModal(true);

		// Size and display.
		getContentPane().setLayout(new BorderLayout());
		setPreferredSize(new Dimension(500, 700));

		final JPanel combinedPanel = new JPanel(new BorderLayout());
		combinedPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		// The search scope panel
		if (tasks.get(0).taskType == ModelExecutorSettings.TaskType.TRAIN) {
			JPanel parametersPanel = new JPanel(new GridBagLayout());
			parametersPanel.setBorder(BorderFactory.createTitledBorder(
					ResourceManager.getResource("CI_TRAIN_SCOPE_TITLE")));	
			// Full search is preselected, matching the FULL default that ModelExecutorSettings
			// sets for TRAIN.
			quickSearchButton = new JRadioButton(ResourceManager.getString("CI_TRAIN_SCOPE_QUICK"), false);
			parametersPanel.add(quickSearchButton, new GridBagConstraints(
					0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
			fullSearchButton = new JRadioButton(ResourceManager.getString("CI_TRAIN_SCOPE_FULL"), true); 
			parametersPanel.add(fullSearchButton, new GridBagConstraints(
					0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));

			ButtonGroup searchGroup = new ButtonGroup();
			searchGroup.add(quickSearchButton);
			searchGroup.add(fullSearchButton);

			combinedPanel.add(parametersPanel, BorderLayout.NORTH);
		}

		// Training/prediction output
		trainOutputArea = new JTextArea(100, 256);	// defaults
		// The message names only the first task's input file, even when several tasks are queued.
		trainOutputArea.setText(String.format("Created input file %s\nClick Start button to run the %s.\n",
				tasks.get(0).inputFile.toString(), tasks.get(0).taskType.getOperationName(false)));
		trainOutputArea.setEditable(false);

		trainOutputScrollPane = new JScrollPane(trainOutputArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		combinedPanel.add(trainOutputScrollPane, BorderLayout.CENTER);

		// The buttons.
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		final JPanel buttonGridPanel = new JPanel(new GridLayout(1, 3, 10, 10));
		buttonPanel.add(buttonGridPanel);

		// Start the training.
		startTrainingButton = new JButton(ResourceManager.getString("BUTTON_START"));
		startTrainingButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				startTraining();
			}
		});
		buttonGridPanel.add(startTrainingButton);

		// Cancel the training.
		cancelTrainingButton = new JButton(ResourceManager.getString("BUTTON_CANCEL"));
		cancelTrainingButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelTraining();
			}
		});
		buttonGridPanel.add(cancelTrainingButton);

		// Close the dialog.
		closeButton = new JButton(ResourceManager.getString("BUTTON_CLOSE"));
		closeButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ModelExecutorDialog.this.dispose();
			}
		});
		buttonGridPanel.add(closeButton);

		// Add the panel.
		combinedPanel.add(buttonPanel, BorderLayout.SOUTH);
		// In INIT only Start and Close are usable, since there is nothing to cancel yet.
		setButtonEnabled(TrainState.INIT);

		this.add(combinedPanel, BorderLayout.CENTER);
		pack();
	}

	/**
	 * Sets the enablement of the buttons.
	 * 
	 * @param trainState
	 */
	private void setButtonEnabled(final TrainState trainState) {
		// Close is disabled only while RUNNING, so the dialog cannot be closed while a worker is
		// active.
		if (trainState == TrainState.INIT) {
			// Initial state.
			startTrainingButton.setEnabled(true);
			cancelTrainingButton.setEnabled(false);
			closeButton.setEnabled(true);
		} else if (trainState == TrainState.RUNNING) {
			startTrainingButton.setEnabled(false);
			cancelTrainingButton.setEnabled(true);
			closeButton.setEnabled(false);
		} else if (trainState == TrainState.CANCELLED) {
			startTrainingButton.setEnabled(true);
			cancelTrainingButton.setEnabled(false);
			closeButton.setEnabled(true);
		} else if (trainState == TrainState.FINISHED) {
			startTrainingButton.setEnabled(false);
			cancelTrainingButton.setEnabled(false);
			closeButton.setEnabled(true);
		}
	}

	// Execute the model training.
	private void startTraining() {

		// runTask removes each task before running it. A restart after a cancel therefore goes on
		// with the task after the cancelled one, and if none is left the dialog moves to FINISHED.
		if (tasks.isEmpty()) {
			setButtonEnabled(TrainState.FINISHED);
			return;
		}

		setButtonEnabled(TrainState.RUNNING);

		// An IOException here comes from writing the settings file; the dialog returns to
		// CANCELLED so Start can be pressed again.
		try {
			runTask();
		} catch (IOException ioe) {
			setButtonEnabled(TrainState.CANCELLED);
			new AWTExceptionHandler().handle(parent, ioe, "Error", "Failed to save settings");
		}
	}

	/**
	 * Removes the next task from the queue, creates the settings file and spawns its worker thread.
	 * 
	 * @throws IOException
	 */
	private void runTask() throws IOException {
		// remove() throws on an empty queue, so both callers check for remaining tasks first.
		currentTask = tasks.remove();

		// The scope is read from the radio buttons when each task starts, so changing the
		// selection between tasks affects the later ones.
		if (currentTask.taskType == ModelExecutorSettings.TaskType.TRAIN) {
			// Get the search scope.
			currentTask.settings.setSearchScope(quickSearchButton.isSelected() ? ModelExecutorSettings.SearchScope.QUICK : ModelExecutorSettings.SearchScope.FULL);
		}

		// Serialize settings and set up the executor parameters.
		currentTask.settings.serialize(currentTask.settingsFile.getParentFile());
		trainOutputArea.append(String.format("Created settings file %s\n", currentTask.settingsFile.toString()));
		// The executor is looked up in the directory returned by
		// WELVITIXPreferences.getCAChePath().
		final File exec = new File(WELVITIXPreferences.getCAChePath(), ModelExecutorDialog.EXEC_NAME);
		final TrainingProcessor processor = new TrainingProcessor();
		// The command runs in the settings directory with two arguments: the executor's absolute
		// path and the settings file name relative to that directory.
		this.executorWoker = new CommandUtilWorker(currentTask.settingsFile.getParentFile(), processor,
				new String[] { exec.getAbsolutePath(), currentTask.settingsFile.getName() });
		// This message goes through the listener so it follows the same append-and-scroll path as
		// the process output.
		processor.output(String.format("Executing %s program", currentTask.taskType.getOperationName(false)), false);
		executorWoker.start();
	}

	/**
	 * Cancels training.
	 */
	private void cancelTraining() {
		// The worker's later done callback with CANCELLED also prints a message and sets CANCELLED
		// again.
		executorWoker.cancel();
		setButtonEnabled(TrainState.CANCELLED);
	}

	/**
	 * Training output space.
	 * 
	 *
	 */
	private class TrainingProcessor implements CommandUtilWorker.OutputListener {

		// The executor process output.
		@Override
		public synchronized void output(final String line, final boolean error) {
			// output may be called off the event dispatch thread, so Swing components are touched
			// only there, through invokeLater when needed.
			if(!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						trainOutputArea.append(line + "\n");
						// Scroll to the left.
						JScrollBar hScroll = trainOutputScrollPane.getHorizontalScrollBar();
						// Resetting the horizontal scroll bar keeps the view at the left edge
						// after a long line is appended.
						hScroll.setValue(hScroll.getMinimum());
					}
				});
			} else {	
				trainOutputArea.append(line + "\n");
				// Scroll to the left.
				JScrollBar hScroll = trainOutputScrollPane.getHorizontalScrollBar();
				hScroll.setValue(hScroll.getMinimum());
			}	
		}

		@Override
		public String collectAnswer(String line) {	
			return null;
		}

		@Override
		public void done(CommandUtilWorker.State state, Integer exitValue) {	
			// Only a non-null, nonzero exit value counts as failure. For example, exit 2 prints
			// "Training failed with exit code 2" and sets CANCELLED, while exit 0 or a null exit
			// value falls through to the success branch.
			if (state == CommandUtilWorker.State.FINISHED && exitValue != null && exitValue.intValue() != 0) {
				output(String.format("%s failed with exit code %d\n", currentTask.taskType.getOperationName(true),
						exitValue), true);
				setButtonEnabled(TrainState.CANCELLED);
			} else if (state == CommandUtilWorker.State.FINISHED) {
				output(String.format("%s finished\n", currentTask.taskType.getOperationName(true)), false);
				// Notify listeners and the user.
				File outputFile = new File(currentTask.settingsFile.getParentFile(),
						currentTask.jobName + ModelExecutorDialog.OUTPUT_NAME_SUFFIX);
				File modelFile = new File(currentTask.settingsFile.getParentFile(),
						currentTask.jobName + ModelExecutorDialog.MODEL_NAME_SUFFIX);	
				if (currentTask.taskType == ModelExecutorSettings.TaskType.TRAIN) {
					modelListener.modelTrained(outputFile,
							new File(currentTask.settingsFile.getParentFile(),
									currentTask.jobName + ModelExecutorDialog.IMAGE_NAME_SUFFIX),
							modelFile);
				} else if (currentTask.taskType == ModelExecutorSettings.TaskType.PREDICT) {
					modelListener.predicted(outputFile);
				}
				// The next task starts from inside this callback, chaining the queue without any
				// user action; the buttons stay in RUNNING.
				if (tasks.size() > 0) {
					try {
						runTask();
					} catch (IOException ioe) {
						setButtonEnabled(TrainState.CANCELLED);
						new AWTExceptionHandler().handle(parent, ioe, "Error", "Failed to save settings");
					}
				} else {
					setButtonEnabled(TrainState.FINISHED);
				}
			} else if (state == CommandUtilWorker.State.CANCELLED) {
				// Any state other than FINISHED or CANCELLED prints nothing and leaves the buttons
				// unchanged.
				output(String.format("%s cancelled\n", currentTask.taskType.getOperationName(true)), false);
				setButtonEnabled(TrainState.CANCELLED);
			}
		}
	}
}
