/*
 * Records a movie of the map display by stepping the first independent variable of the map
 * processor from a start value to an end value, and capturing each view as an AVI frame. The
 * dialog collects the range, a playback length in seconds and an output path. startCreation checks
 * the path, builds an AviRec sized to the display, moves the x-axis spinner model to the start
 * value and hands off to a MovieThread. The worker advances the spinner on the event thread,
 * snapshots the display and writes frames until the count is reached or a stop is requested, then
 * finalizes the file and restores the controls. The state field is shared between the event thread
 * and the worker, and one button toggles it between start and stop.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.AviRec;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.workspace.CACheMapVariableSpinnerValue;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.window3d.ChemicalSampleDisplay;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Save the 2D map view to a movie dialog.
 * 
 * Depends on the sgvfc native library.
 * 
 */
public class SaveMovieDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(SaveMovieDialog.class);

	/** Dialog recording state. */
	public enum State {
		/** Recording state. */
		RECORDING,
		/** User requested a stop, eventually goes to STOPPED state.. */
		STOP_REQUESTED,
		/** Stopped state. */
		STOPPED
	};

	/**
	 * Labels and messages are looked up once, when the class loads.
	 */
	private static final String START_LABEL = ResourceManager.getResource("BUTTON_START");
	private static final String STOP_LABEL = ResourceManager.getResource("BUTTON_STOP");
	private static final String CLOSE_LABEL = ResourceManager.getResource("BUTTON_CLOSE");
	private static final String TITLE_LABEL = ResourceManager.getResource("SAVE_MOVIE_TITLE");
	private static final String RANGE_LABEL = ResourceManager.getResource("SAVE_MOVIE_RANGE");
	private static final String AND_LABEL = ResourceManager.getResource("SAVE_MOVIE_AND");
	private static final String LOCATION_LABEL = ResourceManager.getResource("SAVE_MOVIE_LOCATION");
	private static final String CHANGE_LABEL = ResourceManager.getResource("SAVE_MOVIE_CHANGE");
	private static final String LENGTH_LABEL = ResourceManager.getResource("SAVE_MOVIE_LENGTH");
	/**
	 * Shown when AviRec cannot be created because its native library fails to load.
	 */
	private static final String SGVFC_FAILED = ResourceManager.getResource("SAVE_MOVIE_SGVFC");

	private JFrame parent;
	private Conformation3DChildWindow mapWindow;
	private MapProcessor mapProcessor;
	private MapIndependentVariable xVar;
	/**
	 * Stays null with the one-argument constructor; the map-window constructor sets STOPPED. It is
	 * written by startCreation and by the worker's closing task on the event thread, and the
	 * worker reads it after each frame.
	 */
	private SaveMovieDialog.State state;
	/**
	 * Prefills the range fields with three significant digits, so 12.3456 is shown as 12.3.
	 */
	PrintfFormat gFormatter = new PrintfFormat("%.3g");

	private JLabel timeSpanUnitLabel;
	private JTextField timeSpanTextField;
	private JLabel timeSpanLabel;
	private JLabel unitLabel;
	private JTextField endTimeTextField;
	private JLabel andLabel;
	private JTextField startTimeTextField;
	private JLabel rangeLabel;
	private JButton changeLocationBtn;
	private JButton startStopButton;
	private JButton closeButton;
	private JTextField locationTextField;
	private JLabel locationLabel;

	/**
	 * Standalone launcher that tries the Windows look and feel, ignores any failure, and opens the
	 * dialog without a map window.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				try {
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				} catch (Exception e) {
					/* Ignore */ }
				SaveMovieDialog inst = new SaveMovieDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Leaves mapWindow, mapProcessor and xVar unset and state null.
	 */
	public SaveMovieDialog(JFrame frame) {
		super(frame);
		this.parent = frame;
		initGUI();
	}


	/**
	 * The map processor and its independent variable 0 are cached before initGUI because initGUI
	 * reads them to prefill the range and unit fields.
	 */
	public SaveMovieDialog(JFrame frame, Conformation3DChildWindow mapWindow) {
		super(frame);
		this.parent = frame;

		this.mapWindow = mapWindow;

		this.mapProcessor = mapWindow.getDocument().getMapProcessor();
		xVar = mapProcessor.getIndependent(0);

		initGUI();
		state = SaveMovieDialog.State.STOPPED;
		setLocationRelativeTo(frame);
	}

	/**
	 * Creates the modal dialog's components, fills in defaults and lays them out. Any exception is
	 * printed and not rethrown, which leaves the dialog partly built.
	 */
	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			this.setTitle(TITLE_LABEL);
			getContentPane().setLayout(thisLayout);
			this.setModal(true);
			{
				rangeLabel = new JLabel();
				rangeLabel.setText(RANGE_LABEL);
			}
			{
				locationLabel = new JLabel();
				locationLabel.setText(LOCATION_LABEL);
			}
			// With a map window, the default path is the document path with its last extension
			// replaced, so /data/run.csf becomes /data/run.avi; with no dot at all, .avi is
			// appended.
			String defaultText = "C:\\movie.avi";
			if (mapWindow != null) {
				String path = mapWindow.getDocument().getFilePath().getAbsolutePath();
				int dotIndex = path.lastIndexOf('.');
				String basePath = dotIndex >= 0 ? path.substring(0, dotIndex) : path;
				defaultText = basePath + ".avi";
			}
			{
				locationTextField = new JTextField();
				locationTextField.setText(defaultText);
			}
			{
				startTimeTextField = new JTextField();
				// The start defaults to the spinner's current value for variable 0, and the end
				// defaults to the variable's ending value.
				startTimeTextField.setText(gFormatter.sprintf(mapProcessor.getSpinnerValueForVariable(0).getValue()));
			}
			{
				andLabel = new JLabel();
				andLabel.setText(AND_LABEL);
			}
			{
				endTimeTextField = new JTextField();
				endTimeTextField.setText(gFormatter.sprintf(xVar.getEndingValue()));
			}
			{
				unitLabel = new JLabel();
				// The unit is shown in brackets, or the label is left empty when there is no unit.
				String unitLabelText = xVar.getVariableDisplayUnit() != null
						? "[" + xVar.getVariableDisplayUnit() + "]"
						: "";
				unitLabel.setText(unitLabelText);
			}
			{
				changeLocationBtn = new JButton();
				changeLocationBtn.setText(CHANGE_LABEL);
				changeLocationBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						changePath();
					}
				});
			}
			{
				timeSpanLabel = new JLabel();
				timeSpanLabel.setText(LENGTH_LABEL);
			}
			{
				timeSpanTextField = new JTextField();
				// The playback length in seconds, which is passed to AviRec as the recording time.
				timeSpanTextField.setText("10");
			}
			{
				timeSpanUnitLabel = new JLabel();
				timeSpanUnitLabel.setText("[s]");
			}
			{
				closeButton = new JButton();
				closeButton.setText(CLOSE_LABEL);
				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Close is disabled while recording and enabled again by the worker when
						// it finishes.
						setVisible(false);
						dispose();
					}
				});
			}
			{
				startStopButton = new JButton();
				startStopButton.setText(START_LABEL);
				startStopButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// One button both starts and stops; startCreation decides which from
						// state.
						startCreation();
					}
				});
			}
			// Vertical order: range label, the start/and/end/unit row, a 26-pixel gap, the length
			// row, a 29-pixel gap, the location label, field and Change button, a stretchable gap
			// (preferred 70), then the Close/Start row.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap()
					.add(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
							.add(GroupLayout.BASELINE, startTimeTextField, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.BASELINE, andLabel, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.BASELINE, endTimeTextField, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.BASELINE, unitLabel, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(26)
					.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
							.add(GroupLayout.BASELINE, timeSpanTextField, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.BASELINE, timeSpanLabel, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.BASELINE, timeSpanUnitLabel, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(29)
					.add(locationLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(locationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.UNRELATED)
					.add(changeLocationBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE)
					.add(0, 70, Short.MAX_VALUE)
					.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
							.add(GroupLayout.BASELINE, closeButton, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.BASELINE, startStopButton, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap());
			// Widths are fixed preferred sizes; only the location field grows, from 253 pixels.
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap()
					.add(thisLayout.createParallelGroup()
							.add(thisLayout.createSequentialGroup()
									.add(thisLayout.createParallelGroup().add(GroupLayout.LEADING, rangeLabel,
											GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE)
											.add(GroupLayout.LEADING,
													thisLayout.createSequentialGroup()
															.add(timeSpanLabel, GroupLayout.PREFERRED_SIZE, 90,
																	GroupLayout.PREFERRED_SIZE)
															.add(77))
											.add(GroupLayout.LEADING,
													thisLayout.createSequentialGroup()
															.add(startTimeTextField, GroupLayout.PREFERRED_SIZE,
																	57, GroupLayout.PREFERRED_SIZE)
															.addPreferredGap(LayoutStyle.RELATED)
															.add(thisLayout.createParallelGroup()
																	.add(GroupLayout.LEADING,
																			thisLayout.createSequentialGroup()
																					.add(andLabel,
																							GroupLayout.PREFERRED_SIZE,
																							27,
																							GroupLayout.PREFERRED_SIZE)
																					.add(12)
																					.add(thisLayout.createParallelGroup()
																							.add(GroupLayout.LEADING,
																									timeSpanTextField,
																									GroupLayout.PREFERRED_SIZE,
																									57,
																									GroupLayout.PREFERRED_SIZE)
																							.add(GroupLayout.LEADING,
																									endTimeTextField,
																									GroupLayout.PREFERRED_SIZE,
																									57,
																									GroupLayout.PREFERRED_SIZE)))
																	.add(GroupLayout.LEADING,
																			thisLayout.createSequentialGroup()
																					.add(0, 0, Short.MAX_VALUE)
																					.add(startStopButton,
																							GroupLayout.PREFERRED_SIZE,
																							86,
																							GroupLayout.PREFERRED_SIZE)
																					.add(9))))
									.add(GroupLayout.LEADING,
											thisLayout.createSequentialGroup()
													.add(locationLabel, GroupLayout.PREFERRED_SIZE, 121,
															GroupLayout.PREFERRED_SIZE)
													.add(46)))
							.add(thisLayout.createParallelGroup()
									.add(GroupLayout.LEADING, closeButton, GroupLayout.PREFERRED_SIZE, 86,
											GroupLayout.PREFERRED_SIZE)
									.add(GroupLayout.LEADING,
											thisLayout.createSequentialGroup()
													.add(timeSpanUnitLabel, GroupLayout.PREFERRED_SIZE, 34,
															GroupLayout.PREFERRED_SIZE)
													.add(0, 52, GroupLayout.PREFERRED_SIZE))
									.add(GroupLayout.LEADING,
											thisLayout.createSequentialGroup()
													.add(unitLabel, GroupLayout.PREFERRED_SIZE, 34,
															GroupLayout.PREFERRED_SIZE)
													.add(0, 52, GroupLayout.PREFERRED_SIZE))
									.add(GroupLayout.LEADING, changeLocationBtn, GroupLayout.PREFERRED_SIZE, 86,
											GroupLayout.PREFERRED_SIZE)))
					.add(GroupLayout.LEADING, locationTextField, 0, 253, Short.MAX_VALUE))
					.addContainerGap());

			// Gives the three buttons a common width.
			thisLayout.linkSize(new Component[] { startStopButton, closeButton, changeLocationBtn },
					GroupLayout.HORIZONTAL);
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check that specified path doesn't conflict with any existing files.
	 * 
	 * @return if true then go ahead in writing to file, otherwise abort.
	 */
	private boolean isInputValid() {
		
		// Check if the file exists, ask for overwrite confirmation
		File target = new File(locationTextField.getText());
		// A missing file passes with no further checks. An existing one needs confirmation and is
		// deleted before recording starts.
		if (target.exists()) {
			
			int reply = JOptionPane.showConfirmDialog(this, "Specified file already exists, do you to overwrite it?", "Save Movie Dialog",
					JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) {
				return false;
			}
			
			// Check if clean delete succeeded, otherwise abort!
			target.delete();
			// If the file is still present after delete (for example, because it is locked),
			// recording is refused.
			if (target.exists()) {
				JOptionPane.showMessageDialog(this, "File cannot be deleted, maybe it is opened in another application?", "Save Message Dialog", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
		}
		return true;
	}

	/**
	 * While RECORDING, a click only sets STOP_REQUESTED and disables the button. The worker sees
	 * the request after writing its current frame, finalizes the file, then resets the button.
	 * Clicks during STOP_REQUESTED are ignored.
	 */
	private void startCreation() {
		if (state == State.RECORDING) {
			// Gracefully stop creation process, finalize the movie file.
			state = SaveMovieDialog.State.STOP_REQUESTED;
			startStopButton.setEnabled(false);
			return;
		} else if (state == State.STOP_REQUESTED) {
			// Do nothing, the creation is already being finalized.
			return;
		}

		// If the input is invalid then abort
		if (!isInputValid()) {
			return;
		}
	
		// Frame count is the range divided by the step size: start 0, end 5, step 0.1 gives 50. An
		// end below the start gives a negative count, which is made positive and recorded as
		// oppositeDirection.
		float startTime = (float) Util.parseDouble(startTimeTextField.getText());
		float timeSpan = (float) Util.parseDouble(endTimeTextField.getText()) - startTime;
		int frameCount = (int) Math.round(timeSpan / xVar.getStepSize());
		boolean oppositeDirection = frameCount < 0;
		if (oppositeDirection)
			frameCount = -frameCount;

		float recordTime = (float) Util.parseDouble(timeSpanTextField.getText());

		ChemicalSampleDisplay display = mapWindow.getConformation3DView().getDisplay();

		// Round the frame width down to a multiple of 4 and the height to an even number.
		int widthNorm = display.getWidth() - display.getWidth() % 4;
		// Frame size is trimmed to a width that is a multiple of 4 and an even height, so 1023x767
		// becomes 1020x766.
		int heightNorm = display.getHeight() - display.getHeight() % 2;

		AviRec recorder = null;
		try {
			// If the native library cannot load, the error is logged and a message shown, and
			// nothing else changes.
			recorder = new AviRec(locationTextField.getText(), widthNorm, heightNorm, recordTime, frameCount);
		} catch (UnsatisfiedLinkError ule) {
			logger.error("Failed to load sgvfc", ule);
			JOptionPane.showMessageDialog(this, SGVFC_FAILED, TITLE_LABEL, JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Disable the trackball while recording
		mapWindow.getChemicalSample().getViewSettings(mapWindow.getWindowPartRef()).setTrackBallActive(false);

		// Image capture starts before the spinner moves to the start value, so the first snapshot
		// shows the start position.
		display.startImageCapture();
		Map3DPropertySpinnerModel xAxisModel = mapWindow.get2DModeXAxisModel();
		CACheMapVariableSpinnerValue currentValue = (CACheMapVariableSpinnerValue) xAxisModel.getValue();
		// Move to the start position
		int newFrame = xVar.getTick(startTime);
		CACheMapVariableSpinnerValue newValue = new CACheMapVariableSpinnerValue(new int[] { newFrame },
				currentValue.getIndependentOrDependentIndex(), (double) startTime);
		display.setCustomText(getCurrentPositionLabel(newValue, xVar));
		xAxisModel.setValue(newValue);

		// RECORDING is set before the thread starts, so the next button click is treated as a
		// stop.
		state = State.RECORDING;
		startStopButton.setText(STOP_LABEL);

		closeButton.setEnabled(false);

		// Each written frame advances the tick by framesToSkip + 1, and the +1 counts the start
		// frame. For 50 ticks and a skip of 1: 50 / 2 + 1 = 26 frames, covering ticks 0 to 50.
		int recordableFrameCount = frameCount / (recorder.getFramesToSkip() + 1) + 1;
		MovieThread thread = new MovieThread(recorder, recordableFrameCount, xAxisModel, display, oppositeDirection);
		thread.start();
	}

	/**
	 * Get current position labeled as the value followed by its unit.
	 */
	private String getCurrentPositionLabel(CACheMapVariableSpinnerValue xAxisModel, MapIndependentVariable xVar) {
		StringBuffer label = new StringBuffer();

		Double value = xAxisModel.getValue();
		label.append(String.format("%.4f", value));

		if (xVar.getVariableDisplayUnit() != null) {
			label.append(xVar.getVariableDisplayUnit());
		}

		return label.toString();
	}

	/**
	 * Capture AVI.
	 */
	private class MovieThread extends Thread {
		private AviRec recorder;
		private int frameCount;
		private Map3DPropertySpinnerModel xAxisModel;
		private ChemicalSampleDisplay display;
		private boolean oppositeDirection, resetCustomText, started;

		public MovieThread(final AviRec recorder, int frameCount, Map3DPropertySpinnerModel xAxisModel,
				ChemicalSampleDisplay display, boolean oppositeDirection) {
			this.recorder = recorder;
			this.frameCount = frameCount;
			this.xAxisModel = xAxisModel;
			this.display = display;
			this.oppositeDirection = oppositeDirection;
		}

		public void run() {
			// A failure is kept, so it can be reported after the movie is finalized and the
			// controls restored.
			Throwable error = null;
			try {
				// started is set only after startMovie returns, so finishMovie is called only on a
				// movie that was opened.
				recorder.startMovie();
				started = true;

				for (int i = 0; i < frameCount; ++i) {
					// The first frame uses the start position set by startCreation; each later
					// frame steps first.
					if (i > 0) {
						try {
							// The spinner model is updated on the event thread, and the worker
							// waits for that to finish before taking the snapshot.
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									CACheMapVariableSpinnerValue currentSpinnerValue = (CACheMapVariableSpinnerValue) xAxisModel
											.getValue();
									// Get next position
									int newFrame = currentSpinnerValue.getAxisValue();
									if (oppositeDirection) {
										// Steps by framesToSkip + 1 ticks, backwards for a
										// reversed range: from tick 10 with a skip of 2, the next
										// tick is 7 backwards or 13 forwards.
										newFrame = newFrame - recorder.getFramesToSkip() - 1;
									} else {
										newFrame = newFrame + recorder.getFramesToSkip() + 1;
									}

									double newValue = xVar.getValueOfTick(newFrame);
									// Create new position spinnerModel
									CACheMapVariableSpinnerValue newSpinnerValue = new CACheMapVariableSpinnerValue(
											new int[] { newFrame },
											currentSpinnerValue.getIndependentOrDependentIndex(), newValue);

									String customText = getCurrentPositionLabel(newSpinnerValue, xVar);
									display.setCustomText(customText);
									// This is true once any label has been set, which tells the
									// closing task to repaint the view.
									resetCustomText = (customText != null);
									// Fire model changed.
									xAxisModel.setValue(newSpinnerValue);
								}
							});
						} catch (InterruptedException e) {
							// An interrupted or failed step is printed, and the loop still
							// snapshots and writes a frame.
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
					BufferedImage image = display.getSnapshot();

					recorder.writeFrame(image);
					// The stop request is checked after each write, so the frame in progress is
					// always kept.
					if (state == SaveMovieDialog.State.STOP_REQUESTED) {
						break;
					}
				}
			} catch (Throwable err) {
				// Any Throwable, including native errors, ends the loop and is kept for the report
				// below.
				logger.error("Cannot create a movie", err);
				error = err;
			} finally {
				if (started) {
					recorder.finishMovie();
				}
			}

			// Runs on the event thread after every run, failed or not. It stops capture, clears
			// the label, re-enables the controls and returns state to STOPPED so that a new
			// recording can start.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					display.stopImageCapture();
					display.setCustomText(null);
					startStopButton.setText(START_LABEL);
					startStopButton.setEnabled(true);
					closeButton.setEnabled(true);

					state = SaveMovieDialog.State.STOPPED;
					if (resetCustomText) {
						mapWindow.getView().repaint();
					}
				}
			});

			if (error != null) {
				// Close the dialog, show error.
				final String errorMessage = "Movie creation error: " + error.getMessage();
				// This is queued after the restore task, so the dialog is disposed and the error
				// shown on the parent frame only after the controls are reset.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dispose();
						JOptionPane.showMessageDialog(parent, errorMessage, "Save Movie Dialog", JOptionPane.ERROR_MESSAGE);
					}
				});
			}
		}
	}

	/**
	 * Opens a save chooser filtered to .avi, with the current path preselected. The field changes
	 * only on approval, and no extension is added.
	 */
	private void changePath() {
		final JFileChooser chooser = new JFileChooser();
		final FileNameExtensionFilter filter = new FileNameExtensionFilter("AVI Movies", "avi");
		chooser.setFileFilter(filter);
		chooser.setSelectedFile(new File(locationTextField.getText()));
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			locationTextField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}
}
