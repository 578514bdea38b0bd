/*
 * Builds a modal Swing dialog where the user picks one compound and a frame window (start, end,
 * interval) from the trajectory held by an IMap. It then either runs the radius of gyration
 * analysis locally on a background AnalysisWorker or hands it to a SubmitButton. The sliders hold
 * the real values: text fields only push parsed numbers into them, and every slider change goes
 * through sliderStateChanged, which keeps start ≤ end, clamps the interval and rewrites the fields
 * and time labels. buildSettings turns the sliders and the selected list index into the
 * RadiusOfGyrationSettings used by both paths.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.IMap;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.AnalysisXYResultDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.Method;
import com.welvitix.workspace.md.analysis.RadiusOfGyration;
import com.welvitix.workspace.md.analysis.RadiusOfGyrationSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingworker.SwingWorker;

/**
 * The dialog to configure and execute the radius of gyration analysis
 */
public class RadiusOfGyrationDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Also used as the title of every error message box this dialog shows.
	 */
	private static final String TITLE_STRING = ResourceManager
			.getString("ANA_COND_RG");

	/**
	 * Null only when the dialog is opened without a sample, as main does; every map access below
	 * is guarded for that case except the analysis paths.
	 */
	private IMap map;
	/**
	 * Four significant digits, used for the time step label and the start and end time labels.
	 */
	private PrintfFormat prettyFmt = new PrintfFormat("%.4g");

	/**
	 * Frame count from the map, minus one when an initial configuration is present; e.g. 101
	 * frames with an initial configuration gives 100. It bounds the start and interval sliders and
	 * is shown as the output length.
	 */
	private int numberOfFrames;
	/**
	 * When true, execute and submit start disabled, and setButtonsEnabled keeps submit disabled.
	 */
	private boolean readOnly;

	// dialog components
	private JPanel simulationPanel;
	/**
	 * Kept as a field so getSelectedCompoundIndex can check how many entries the list has.
	 */
	private DefaultComboBoxModel<String> moleculeListModel;
	private JList<String> moleculeList;
	private JPanel outputLengthPanel;
	private JLabel outputLengthStatLabel;
	private JLabel outputLengthLabel;
	private JPanel outputTimePanel;
	private JLabel outputTimeStatLabel;
	private JLabel outputTimeLabel;
	private JPanel startTimePanel;
	private JLabel startTimeStatLabel;
	private JSlider startTimeSlider;
	private JTextField startTimeTextField;
	private JLabel startTimeLabel;
	private JPanel startTimeLabelPanel;
	private JPanel endTimePanel;
	private JLabel endTimeStatLabel;
	private JSlider endTimeSlider;
	private JTextField endTimeTextField;
	private JLabel endTimeLabel;
	private JPanel endTimeLabelPanel;
	private JSlider intervalSlider;
	private JTextField intervalTextField;
	private JPanel buttonPanel;
	private JButton closeButton;
	private JButton executeButton;
	private SubmitButton submitButton;

	/**
	 * Main method to display this JDialog without a chemical sample
	 */
	public static void main(String[] args) {
		// Built on the event thread with a null map, so the list shows two placeholder items and
		// the simulation labels show "???".
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				RadiusOfGyrationDialog inst = new RadiusOfGyrationDialog(frame,
						null, false);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Create the dialog to configure and execute the radius of gyration
	 * analysis.
	 * 
	 * @param frame
	 *            the owning UI frame
	 * @param map
	 *            the chemical sample to perform the analysis on
	 * @param readOnly
	 *            true to disable executing and submitting the analysis
	 */
	public RadiusOfGyrationDialog(JFrame frame, IMap map, boolean readOnly) {
		super(frame);
		this.map = map;
		this.readOnly = readOnly;
		if (map != null) {
			// The frame count must be known before initGUI, because the slider ranges and the
			// output length label are derived from it.
			numberOfFrames = map.getNumberOfFrames();
			if (map.isInitialConfigPresent()) {
				numberOfFrames--;
			}
		}
		initGUI();
		// A null event skips the start/end cross-correction but still clamps the interval and
		// fills the text fields and time labels; with a null map it returns at once.
		sliderStateChanged(null);
		if (frame != null) {
			this.setLocationRelativeTo(frame);
		}
	}

	/**
	 * Update the UI components with the given settings
	 */
	public void setSettings(RadiusOfGyrationSettings settings) {
		// Each setValue fires the slider listener, so order matters: a start above the current end
		// first drags the end up, then the end is set, then the interval is clamped to end minus
		// start. The compound selection is not changed.
		startTimeSlider.setValue(settings.getStartFrame());
		endTimeSlider.setValue(settings.getEndFrame());
		intervalSlider.setValue(settings.getInterval());
	}

	/**
	 * Create the components of the dialog.
	 */
	private void initGUI() {
		String closeString = ResourceManager.getString("CLOSE_BUTTON");
		String executeString = ResourceManager.getString("ANA_COND_EXECUTE");
		String simulationString = ResourceManager
				.getString("ANA_COND_SIMULATION");
		// A colon is appended to each label caption read from the resources.
		String outputLengthString = ResourceManager.getString("ANA_COND_OUT_LEN")
				+ ":";
		String timeStepString = ResourceManager.getString("ANA_COND_TIME_STEP")
				+ ":";
		String startTimeString = ResourceManager
				.getString("ANA_COND_START_TIME");
		String endTimeString = ResourceManager.getString("ANA_COND_END_TIME");
		String startTimeValueString = ResourceManager.getString("ANA_COND_START_TIME_VALUE")
				+ ":";
		String endTimeValueString = ResourceManager.getString("ANA_COND_END_TIME_VALUE")
				+ ":";

		// Any exception while building the components is only printed, and the constructor carries
		// on with whatever was built.
		try {
			// initial setup of this dialog
			setTitle(TITLE_STRING);
			// Being modal, setVisible(true) blocks its caller until the dialog is hidden or
			// disposed.
			setModal(true);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			getContentPane().setLayout(new GridBagLayout());

			// the molecule panel
			JPanel moleculePanel = new JPanel();
			moleculePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("ANA_COND_COMPOUND")));
			moleculePanel.setLayout(new BorderLayout());
			JScrollPane moleculeScrollPanel = new JScrollPane();
			// getMoleculeList creates the list and its model on first use.
			moleculeScrollPanel.setViewportView(getMoleculeList());
			moleculePanel.add(moleculeScrollPanel, BorderLayout.CENTER);

			// the simulation panel
			GridBagLayout simulationPanelLayout = new GridBagLayout();
			simulationPanelLayout.rowWeights = new double[] { 0.1, 0.1 };
			simulationPanelLayout.columnWeights = new double[] { 0.1 };
			simulationPanel = new JPanel(simulationPanelLayout);
			simulationPanel.setBorder(BorderFactory
					.createTitledBorder(simulationString));
			outputLengthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			outputLengthStatLabel = new JLabel(outputLengthString);
			outputLengthPanel.add(outputLengthStatLabel);
			outputLengthLabel = new JLabel();
			// Shown when there is no map.
			String outputLengthText = "???";
			if (map != null) {
				outputLengthText = String.valueOf(numberOfFrames);
			}
			outputLengthLabel.setText(outputLengthText);
			outputLengthPanel.add(outputLengthLabel);
			outputTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			outputTimeStatLabel = new JLabel(timeStepString);
			outputTimePanel.add(outputTimeStatLabel);
			outputTimeLabel = new JLabel();
			String outputTimeText = "???";
			if (map != null) {
				// Time step times output step interval, scaled by 1.0e+15 and formatted; e.g.
				// 2.0e-15 × 100 × 1.0e+15 gives "200".
				outputTimeText = prettyFmt.sprintf(map.getTimeStep()
						* map.getStepIntervalForOutput() * 1.0e+15);
			}
			outputTimeLabel.setText(outputTimeText);
			outputTimePanel.add(outputTimeLabel);
			GridBagConstraints simulationPanelConstraints = new GridBagConstraints();
			simulationPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			simulationPanelConstraints.gridx = 0;
			// RELATIVE puts each added panel in the next row of column 0.
			simulationPanelConstraints.gridy = GridBagConstraints.RELATIVE;
			simulationPanel.add(outputLengthPanel,
					simulationPanelConstraints);
			simulationPanel.add(outputTimePanel,
					simulationPanelConstraints);

			// the start time panel
			GridBagLayout startTimePanelLayout = new GridBagLayout();
			startTimePanelLayout.rowWeights = new double[] { 0.1, 0.1 };
			startTimePanelLayout.columnWeights = new double[] { 0.99, 0.01 };
			startTimePanel = new JPanel(startTimePanelLayout);
			startTimePanel.setBorder(BorderFactory
					.createTitledBorder(startTimeString));
			startTimeSlider = new JSlider();
			// Set before the listener is attached, so this call fires no sliderStateChanged.
			startTimeSlider.setValueIsAdjusting(true);
			startTimeSlider.setMinimum(0);
			startTimeSlider.setValue(0);
			if (map != null) {
				// Start frames range from 0 to numberOfFrames - 1. End frames range from 2 to the
				// last map frame (numberOfFrames with an initial configuration at 0).
				startTimeSlider.setMaximum(numberOfFrames - 1);
			}
			// Every slider routes its changes through sliderStateChanged, which enforces the
			// constraints between all three sliders.
			startTimeSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					sliderStateChanged(evt);
				}
			});
			startTimeTextField = new JTextField();
			startTimeTextField.setText(String.valueOf(startTimeSlider
					.getValue()));
			startTimeTextField.setColumns(6);
			startTimeTextField.setEnabled(true);
			startTimeTextField.setEditable(true);
			// Losing focus applies the typed number to the slider. Unparsable or out-of-range text
			// is ignored and stays visible until a slider change rewrites the field; an equal
			// value is skipped so no change event fires.
			startTimeTextField.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					try {
						int value = Integer.parseInt(startTimeTextField
								.getText());
						if ((value >= startTimeSlider.getMinimum())
								&& (value <= startTimeSlider.getMaximum())
								&& (value != startTimeSlider.getValue())) {
							startTimeSlider.setValue(value);
						}
					} catch (NumberFormatException e1) {
					}
				}

				public void focusGained(FocusEvent e) {
				}
			});
			// Pressing Enter applies the value the same way, so it takes effect whether the user
			// presses Enter or tabs away.
			startTimeTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						int value = Integer.parseInt(startTimeTextField
								.getText());
						if ((value >= startTimeSlider.getMinimum())
								&& (value <= startTimeSlider.getMaximum())
								&& (value != startTimeSlider.getValue())) {
							startTimeSlider.setValue(value);
						}
					} catch (NumberFormatException e1) {
					}
				}
			});
			startTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			startTimeStatLabel = new JLabel(startTimeValueString);
			startTimeLabelPanel.add(startTimeStatLabel);
			// Placeholder text; sliderStateChanged replaces it with the formatted time when a map
			// is present.
			startTimeLabel = new JLabel("1");
			startTimeLabelPanel.add(startTimeLabel);
			// Slider in cell (0,0) taking most of the width, text field in (1,0), and the label
			// row below spanning both columns.
			GridBagConstraints startTimePanelConstraints = new GridBagConstraints();
			startTimePanelConstraints.gridx = 0;
			startTimePanelConstraints.gridy = 0;
			startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			startTimePanel.add(startTimeSlider,
					startTimePanelConstraints);
			startTimePanelConstraints.gridx = 1;
			startTimePanelConstraints.gridy = 0;
			startTimePanelConstraints.fill = GridBagConstraints.NONE;
			startTimePanel.add(startTimeTextField,
					startTimePanelConstraints);
			startTimePanelConstraints.gridx = 0;
			startTimePanelConstraints.gridy = 1;
			startTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			startTimePanelConstraints.gridwidth = 2;
			startTimePanel.add(startTimeLabelPanel, startTimePanelConstraints);

			// the end time panel
			GridBagLayout endTimePanelLayout = new GridBagLayout();
			endTimePanelLayout.rowWeights = new double[] { 0.1, 0.1 };
			endTimePanelLayout.columnWeights = new double[] { 0.99, 0.01 };
			endTimePanel = new JPanel(endTimePanelLayout);
			endTimePanel.setBorder(BorderFactory.createTitledBorder(endTimeString));
			endTimeSlider = new JSlider();
			// Ends start at frame 2, and the maximum comes from the raw map frame count rather
			// than numberOfFrames.
			endTimeSlider.setMinimum(2);
			if (map != null) {
				endTimeSlider.setMaximum(map.getNumberOfFrames() - 1);
			}
			if (map != null) {
				// The end slider starts at its maximum, so the default window covers the whole
				// run.
				endTimeSlider.setValue(map.getNumberOfFrames() - 1);
			} else {
				endTimeSlider.setValue(2);
			}
			endTimeSlider.setValueIsAdjusting(true);
			endTimeSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					sliderStateChanged(evt);
				}
			});
			endTimeTextField = new JTextField();
			endTimeTextField
					.setText(String.valueOf(endTimeSlider.getValue()));
			endTimeTextField.setColumns(6);
			endTimeTextField.setEditable(true);
			endTimeTextField.setEnabled(true);
			endTimeTextField.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					try {
						int value = Integer.parseInt(endTimeTextField
								.getText());
						if ((value >= endTimeSlider.getMinimum())
								&& (value <= endTimeSlider.getMaximum())
								&& (value != endTimeSlider.getValue())) {
							endTimeSlider.setValue(value);
						}
					} catch (NumberFormatException e1) {
					}
				}

				public void focusGained(FocusEvent e) {
				}
			});
			endTimeTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						int value = Integer.parseInt(endTimeTextField
								.getText());
						if ((value >= endTimeSlider.getMinimum())
								&& (value <= endTimeSlider.getMaximum())
								&& (value != endTimeSlider.getValue())) {
							endTimeSlider.setValue(value);
						}
					} catch (NumberFormatException e1) {
					}
				}
			});
			endTimeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			endTimeStatLabel = new JLabel(endTimeValueString);
			endTimeLabelPanel.add(endTimeStatLabel);
			// Placeholder text, replaced by sliderStateChanged when a map is present.
			endTimeLabel = new JLabel("2");
			endTimeLabelPanel.add(endTimeLabel);
			GridBagConstraints endTimePanelConstraints = new GridBagConstraints();
			endTimePanelConstraints.gridx = 0;
			endTimePanelConstraints.gridy = 0;
			endTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			endTimePanel.add(endTimeSlider, endTimePanelConstraints);
			endTimePanelConstraints.gridx = 1;
			endTimePanelConstraints.gridy = 0;
			endTimePanelConstraints.fill = GridBagConstraints.NONE;
			endTimePanel.add(endTimeTextField, endTimePanelConstraints);
			endTimePanelConstraints.gridx = 0;
			endTimePanelConstraints.gridy = 1;
			endTimePanelConstraints.fill = GridBagConstraints.HORIZONTAL;
			endTimePanelConstraints.gridwidth = 2;
			endTimePanel.add(endTimeLabelPanel, endTimePanelConstraints);

			// the interval panel
			JPanel intervalPanel = new JPanel();
			GridBagLayout intervalPanelLayout = new GridBagLayout();
			intervalPanel.setLayout(intervalPanelLayout);
			intervalPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("ANA_COND_TIME_INTERVAL")));
			intervalSlider = new JSlider();
			intervalSlider.setMinimum(1);
			intervalSlider.setValue(1);
			// With 100 usable frames the interval may range from 1 to 99; sliderStateChanged
			// further caps it at end minus start.
			intervalSlider.setMaximum(numberOfFrames - 1);
			intervalSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent evt) {
					sliderStateChanged(evt);
				}
			});
			// Slider in column 0 and text field in column 1, mirroring the start and end panels.
			intervalPanel.add(intervalSlider, new GridBagConstraints(0, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0));
			intervalTextField = new JTextField();
			intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
			intervalTextField.setColumns(6);
			intervalTextField.setEditable(true);
			intervalTextField.setEnabled(true);
			// Same parse-and-apply behaviour as the start and end fields.
			intervalTextField.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					try {
						int value = Integer.parseInt(intervalTextField
								.getText());
						if ((value >= intervalSlider.getMinimum())
								&& (value <= intervalSlider.getMaximum())
								&& (value != intervalSlider.getValue())) {
							intervalSlider.setValue(value);
						}
					} catch (NumberFormatException e1) {
					}
				}

				public void focusGained(FocusEvent e) {
				}
			});
			intervalTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						int value = Integer.parseInt(intervalTextField
								.getText());
						if ((value >= intervalSlider.getMinimum())
								&& (value <= intervalSlider.getMaximum())
								&& (value != intervalSlider.getValue())) {
							intervalSlider.setValue(value);
						}
					} catch (NumberFormatException e1) {
					}
				}
			});
			intervalPanel.add(intervalTextField, new GridBagConstraints(1, 0, 1,
					1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			// Set after the components are added; GridBagLayout reads these arrays when it lays
			// out, not when components are added.
			intervalPanelLayout.rowWeights = new double[] { 0.1 };
			intervalPanelLayout.rowHeights = new int[] { 7 };
			intervalPanelLayout.columnWeights = new double[] { 0.99, 0.01 };
			intervalPanelLayout.columnWidths = new int[] { 7, 7 };

			// the button panel
			this.buttonPanel = new JPanel();
			// Four rows of equal height with 5-pixel gaps; the three buttons fill the first three.
			JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
			closeButton = new JButton();
			closeButton.setText(closeString);
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Hides and releases the dialog; nothing else is cleaned up here.
					RadiusOfGyrationDialog.this.setVisible(false);
					RadiusOfGyrationDialog.this.dispose();
				}
			});
			buttons.add(closeButton);
			executeButton = new JButton();
			executeButton.setText(executeString);
			// Executing needs a writable dialog; a map is not required to enable it.
			executeButton.setEnabled(!readOnly);
			executeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// isSelectionValid shows an error message itself, so a missing compound just
					// ends the click here.
					if (isSelectionValid()) {
						executeButtonActionPerformed(evt);
					}
				}
			});
			buttons.add(executeButton);
			this.submitButton = new SubmitButton();
			// Submitting needs a writable dialog and a WELVITIXMap. A null map is never an
			// instance, so submit stays disabled then.
			submitButton.setEnabled(!readOnly && (map instanceof WELVITIXMap));
			this.submitButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					if (!isSelectionValid()) {
						return;
					}
					try {
						// Builds the same settings and analyzer as the execute path but passes
						// them to submitProcedure together with Method.RG and the sample file. On
						// success the dialog is disposed; on any exception, including one from
						// submitProcedure, the error is shown with a localized lead text and the
						// dialog stays open.
						RadiusOfGyrationSettings settings = buildSettings();
						RadiusOfGyration analyzer = new RadiusOfGyration(map,
								settings);
						submitButton.submitProcedure(Method.RG, map.getSourceFile(), analyzer);
						RadiusOfGyrationDialog.this.dispose();
					} catch (Exception exc) {
						String messageLead = ResourceManager.getString(
								"ANA_COND_CREATE_EXP_FAILED");
						new AWTExceptionHandler().handle(RadiusOfGyrationDialog.this, exc, messageLead);
					}

				}
			});
			buttons.add(submitButton);
			buttonPanel.add(buttons);

			// add all panels to the content pane 
			GridBagConstraints mainConstraints = new GridBagConstraints();
			// Column 0 holds the five setting panels in rows 0 to 4, stretched in both directions
			// with 5-pixel insets.
			mainConstraints.insets = new Insets(5, 5, 5, 5);
			mainConstraints.weightx = 1.0;
			mainConstraints.weighty = 0.1;
			mainConstraints.fill = GridBagConstraints.BOTH;
			mainConstraints.gridx = 0;
			mainConstraints.gridy = 0;
			getContentPane().add(moleculePanel, mainConstraints);
			mainConstraints.gridy = 1;
			getContentPane().add(simulationPanel, mainConstraints);
			mainConstraints.gridy = 2;
			getContentPane().add(startTimePanel, mainConstraints);
			mainConstraints.gridy = 3;
			getContentPane().add(endTimePanel, mainConstraints);
			mainConstraints.gridy = 4;
			getContentPane().add(intervalPanel, mainConstraints);
			// The button panel sits alone in column 1, row 0, at its preferred size and aligned to
			// the line end.
			mainConstraints.anchor = GridBagConstraints.LINE_END;
			mainConstraints.fill = GridBagConstraints.NONE;
			mainConstraints.gridx = 1;
			mainConstraints.gridy = 0;
			mainConstraints.weightx = 0.0;
			mainConstraints.weighty = 0.0;
			getContentPane().add(buttonPanel, mainConstraints);

			// Sizes the dialog to the preferred sizes of all panels.
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enforce constraints between each slider and react to changes
	 */
	private void sliderStateChanged(ChangeEvent evt) {
		// Without a map there is no time variable to show, so the sliders are left unconstrained.
		if (map == null) {
			return;
		}

		// fix slider values to ensure that invalid values cannot be selected
		if ((evt != null) && (evt.getSource() == startTimeSlider)
				&& (startTimeSlider.getValue() > endTimeSlider.getValue())) {
			// start time > end time
			endTimeSlider.setValue(startTimeSlider.getValue()); 
		}
		// Dragging the end below the start pulls the start down to it; e.g. start 50 and end moved
		// to 40 sets start to 40. Each correcting setValue fires a nested call that sees the
		// corrected values and refreshes the labels before this call continues.
		if ((evt != null) && (evt.getSource() == endTimeSlider) 
				&& (endTimeSlider.getValue() < startTimeSlider.getValue())) {
			// end time < start time
			startTimeSlider.setValue(endTimeSlider.getValue()); 
		}
		// The interval may not exceed the window length, with 1 as the floor; e.g. start 10 and
		// end 30 allow at most 20, and start equal to end still allows 1.
		int maxInterval = Math.max(1, endTimeSlider.getValue()
				- startTimeSlider.getValue());
		if (intervalSlider.getValue() > maxInterval) {
			intervalSlider.setValue(maxInterval);
		}

		// update the UI to reflect changes to the sliders
		MapIndependentVariable timeVar = map.getTimeVariable();

		// start time panel
		int startFrame = startTimeSlider.getValue();
		// Rewriting the field from the slider replaces any invalid text left there by the text
		// field handlers.
		startTimeTextField.setText(String.valueOf(startFrame));
		double startTime = timeVar.getValueOfTick(startFrame);
		startTimeLabel.setText(prettyFmt.sprintf(startTime));
		
		// end time panel
		int endFrame = endTimeSlider.getValue();
		endTimeTextField.setText(String.valueOf(endFrame));
		double endTime = timeVar.getValueOfTick(endFrame);
		endTimeLabel.setText(prettyFmt.sprintf(endTime));
		
		// time interval panel
		intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
	}

	/**
	 * Execute the analysis. The analysis will be executed in a background
	 * thread.
	 * 
	 * @param evt
	 *            the ActionEvent
	 */
	private void executeButtonActionPerformed(ActionEvent evt) {
		// construct the settings object for the analysis
		RadiusOfGyrationSettings settings = buildSettings();
		// Settings and analyzer are built on the event thread before the worker starts, so later
		// slider moves cannot change a running analysis.
		RadiusOfGyration analyzer = new RadiusOfGyration(map, settings);

		// create and execute a worker for the analysis
		final AnalysisWorker worker = new AnalysisWorker(analyzer, map, this);
		// The worker reports several property changes; only the move to DONE is acted on.
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
					// Buttons come back even when the worker was cancelled or failed, so the
					// dialog can be used again.
					setButtonsEnabled(true);
					if (worker.wasCancelled() || worker.wasError()) {
						return;
					}
					// Results are registered in the project under the sample's absolute path
					// before any of them is displayed.
					addResultsToProjectExplorer(
							map.getSourceFile().getAbsolutePath(),
							worker.getResultsFiles());
					// Only the first result and the first results file are displayed, although
					// every file is added to the project.
					AnalysisXYResultDocument doc = 
							new AnalysisXYResultDocument(
							analyzer.getResults().get(0), 
							settings, worker.getResultsFiles().get(0));
					// Opens the first result as a document in the workspace.
					Workspace.getInstance().displayAnalysisDocument(doc);
				}
			}
		});

		// once analysis complete, results are displayed
		this.setVisible(false);
		setButtonsEnabled(false);
		worker.execute();
	}

	/**
	 * Return a RadiusOfGyrationSettings object for the UI components set for
	 * this particular calculation.
	 */
	private RadiusOfGyrationSettings buildSettings() {
		// Reads all three sliders and the compound index; both callers run isSelectionValid first,
		// so an index is present here.
		int startFrame = startTimeSlider.getValue();
		int endFrame = endTimeSlider.getValue();
		int interval = intervalSlider.getValue();
		int moleculeType = getSelectedCompoundIndex();
		RadiusOfGyrationSettings settings = new RadiusOfGyrationSettings(
				moleculeType, startFrame, endFrame, interval);

		return settings;
	}

	/**
	 * Return a ComboBoxModel for the molecules to use for the radius of
	 * gyration analysis
	 */
	private ListModel<String> getMoleculeListModel() {
		// Builds a fresh model on each call and stores it in the field; getMoleculeList only calls
		// it once.
		this.moleculeListModel = null;
		if (map == null) {
			// used when running the test method for this class
			moleculeListModel = new DefaultComboBoxModel<String>(
					new String[] { "Item One", "Item Two" });
		} else {
			// loop over all molecules to create the list from
			moleculeListModel = new DefaultComboBoxModel<String>();
			// List position i matches sgRefs[i], so the index stored in the settings is the
			// compound's position in the supergroups sorted by atom type ID.
			Supergroups sgTable = map.getChemicalSample().getSupergroups();
			PartRef[] sgRefs = sgTable.getAllSupergroupsSortedByAtomTypeID();
			for (int i = 0; i < sgRefs.length; i++) {
				moleculeListModel.addElement(sgTable.getName(sgRefs[i]));
			}
		}
		return moleculeListModel;

	}

	/**
	 * Returns a list of molecules to use for the radius of gyration
	 * analysis
	 */
	private JList<String> getMoleculeList() {
		// The list is created once and always used in single-selection mode.
		if (moleculeList == null) {
			moleculeList = new JList<String>();
			moleculeList.setModel(getMoleculeListModel());
			moleculeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return moleculeList;
	}

	/**
	 * Check the selection in the UI for the permitted values.
	 * 
	 * @return true if the selection is valid, false otherwise
	 */
	private boolean isSelectionValid() {
		// ensure that one and only one molecule is selected
		boolean valid = (getSelectedCompoundIndex() != null);
		// The error box uses the dialog title and blocks until dismissed, after which the caller
		// sees false.
		if (!valid) {
			String errorMsg = ResourceManager.getString("ANA_COND_SELECT_MOLECULE");
			JOptionPane.showMessageDialog(this, errorMsg, TITLE_STRING, JOptionPane.ERROR_MESSAGE);
		}

		return valid;
	}

	/**
	 * Return the index of the selected molecule/compound in the list
	 */
	private Integer getSelectedCompoundIndex() {
		Integer selectedCompound = null;
		// With single selection there are zero or one selected indices. One selection returns that
		// index; otherwise a list with exactly one entry returns 0 even with nothing selected;
		// otherwise the result is null, e.g. two compounds and no selection.
		if (moleculeList.getSelectedIndices().length == 1) {
			selectedCompound = moleculeList.getSelectedIndex();
		} else if (moleculeListModel.getSize() == 1) {
			// only molecule in the chemical sample
			selectedCompound = 0;
		}
		return selectedCompound;
	}

	/**
	 * Enable or disable the buttons on this dialog
	 * 
	 * @param enabled
	 *            true to enable the buttons, false to disable
	 */
	private void setButtonsEnabled(boolean enabled) {
		executeButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		// The submit condition is recomputed, so re-enabling never turns submit on for a read-only
		// dialog or a map that is not a WELVITIXMap.
		if (submitButton != null) {
			submitButton.setEnabled(enabled && !readOnly && (map instanceof WELVITIXMap));
		}
	}

	/**
	 * Add the results files to the project explorer tree.
	 */
	private void addResultsToProjectExplorer(String csPath, List<File> results) {
		// Each file is added in list order; the first IOException shows its localized message and
		// stops the loop, so later files are not added.
		for (File result : results) {
			try {
				ProjectExplorer.getInstance().addItemToProject(csPath,
						result, false);
			} catch (IOException ioe) {
				String errorMsg = ResourceManager.getString("ANA_COND_PROJECT_SAVE_ERR");
				JOptionPane.showMessageDialog(this,
						errorMsg + " "
								+ ioe.getLocalizedMessage(),
								TITLE_STRING,
						JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}
}
