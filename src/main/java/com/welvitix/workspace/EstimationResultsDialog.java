/*
 * Shows run estimates read from a message file (CPU time, elapsed time and memory), a computed
 * output file size, and recommended simulation settings. The user can copy the ticked settings
 * into a chemical sample. The constructor sets up a US-locale formatter and builds the modal
 * layout. It then creates an EstimationResultsMsgFileReader and fills every text field from it,
 * except the file size, which comes from the sample's atom count, output-step conditions and file
 * length. Apply asks for confirmation, writes each ticked estimate into the sample's condition or
 * simulation-parameter part, marks the sample modified and closes. Cancel just closes.
 */
package com.welvitix.workspace;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MEMDConditions;
import com.welvitix.chemicalsample.MEMDConditionsPart;
import com.welvitix.chemicalsample.MEMDSimulationParams;
import com.welvitix.chemicalsample.MEMDSimulationParamsPart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class EstimationResultsDialog extends JDialog {


	private static final long serialVersionUID = 1L;
	
	/**
	 * The caption labels sit in the left column of the top block, each paired by row with a
	 * read-only field and a unit label declared below.
	 */
	private JLabel cpuTimeLabel;
	private JLabel memorySizeLabel;
	private JLabel fileSizeLabel;
	/**
	 * Titled panel holding the five recommended settings, each row being a checkbox, a read-only
	 * value field and, for time step and cutoff distance only, a unit label.
	 */
	private JPanel recommendedValuesPanel;
	private JTextField cpuTimeTextField;
	private JLabel cpuTimeSecLabel;
	private JLabel elapsedTimeSecLabel;
	private JLabel cutoffDistanceLabel;
	private JLabel timeStepLabel;
	private JTextField scalFactorConvAccFactTextField;
	private JTextField fourierSpaceCutoffTextField;
	private JTextField cutoffDistanceTextField;
	private JButton applyButton;
	private JButton cancelButton;
	private JTextField scalFactorBathTextField;
	/**
	 * Each checkbox decides whether its estimate is copied into the sample on Apply; initGUI ticks
	 * all except the heat-bath checkbox.
	 */
	private JCheckBox fourierSpaceCutoffCheckBox;
	private JTextField timeStepTextField;
	private JCheckBox scalFactorConvAccFactCheckBox;
	private JCheckBox cutoffDistanceCheckBox;
	private JCheckBox scalFactorBathCheckBox;
	private JCheckBox timeStepCheckBox;
	private JLabel fileSizeMByteLabel;
	private JLabel memorySizeKByteLabel;
	private JTextField fileSizeTextField;
	private JTextField memorySizeTextField;
	private JTextField elapsedTimeTextField;
	private JLabel elapsedTimeLabel;
	
	/** The mdme msg file. */
	private File mdmeMsgFile;
	
	/** The formatter. */
	private NumberFormat formatter = NumberFormat.getInstance(Locale.US);
	
	/** The cs. */
	private ChemicalSample cs;
	
	/** The reader. */
	private EstimationResultsMsgFileReader reader;
	
	/** The frame. */
	private JFrame frame;
	
	/**
	 * Main method to display this JDialog.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event thread with a fresh frame and null for
		// both the message file and the sample.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				EstimationResultsDialog inst = new EstimationResultsDialog(frame, null, null);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Instantiates a new estimation results dialog.
	 *
	 * @param frame the frame
	 * @param mdmeMsgFile the mdme msg file
	 * @param cs the cs
	 */
	public EstimationResultsDialog(JFrame frame, File mdmeMsgFile, ChemicalSample cs) {
		super(frame);
		// No grouping, and zero to six decimals with trailing zeros dropped: 1234.5678901 shows as
		// 1234.56789 and 2.0 as 2. Locale.US keeps the point as the decimal separator.
		formatter.setGroupingUsed(false);
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(6);
		this.mdmeMsgFile = mdmeMsgFile;
		this.cs = cs;
		this.frame = frame;
		initGUI();
		// Without an owner frame the dialog keeps its default position instead of being placed
		// relative to the owner.
		if (frame != null) {
		this.setLocationRelativeTo(frame);
		}
		// The reader is created only after initGUI, because getEstimationResults writes into text
		// fields that initGUI constructs; filling earlier would hit null fields.
		reader = new EstimationResultsMsgFileReader(mdmeMsgFile);
		getEstimationResults();
	
	}
	
	/**
	 * Inits the GUI.
	 */
	private void initGUI() {
		// Any exception while building the layout is printed and swallowed, so construction
		// carries on into getEstimationResults.
		try {
			
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			getContentPane().setLayout(thisLayout);
			
			this.setTitle(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_TITLE"));
			// Modal, so setVisible blocks its caller until Apply or Cancel disposes the dialog.
			this.setModal(true);
			this.setResizable(false);
			
			cpuTimeLabel = new JLabel();
			cpuTimeLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_CPUTIME"));
			
			elapsedTimeLabel = new JLabel();
			elapsedTimeLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_ELAPSEDTIME"));
			
			memorySizeLabel = new JLabel();
			memorySizeLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_MEMORYSIZE"));
			
			fileSizeLabel = new JLabel();
			fileSizeLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_FILESIZE"));
			
			recommendedValuesPanel = new JPanel();
			GroupLayout recommendedValuesPanelLayout = new GroupLayout(recommendedValuesPanel);
			recommendedValuesPanel.setLayout(recommendedValuesPanelLayout);
			recommendedValuesPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_RECOMMENDED")));
			
			timeStepCheckBox = new JCheckBox();
			timeStepCheckBox.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_TIMESTEP"));
			timeStepCheckBox.setSelected(true);
			
			cutoffDistanceCheckBox = new JCheckBox();
			cutoffDistanceCheckBox.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_CUTOFFDIST"));
			cutoffDistanceCheckBox.setSelected(true);
			
			fourierSpaceCutoffCheckBox = new JCheckBox();
			fourierSpaceCutoffCheckBox.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_FOURIERSPACECUTOFF"));
			fourierSpaceCutoffCheckBox.setSelected(true);
			
			scalFactorConvAccFactCheckBox = new JCheckBox();
			scalFactorConvAccFactCheckBox.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_SCALFACTCONVACCFACT"));
			scalFactorConvAccFactCheckBox.setSelected(true);
			
			timeStepLabel = new JLabel();
			timeStepLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_FSLABEL"));
			
			cutoffDistanceLabel = new JLabel();
			cutoffDistanceLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_ANGSTLABEL"));
			
			// Every value field is read-only; the user can only choose which estimates to apply,
			// not change them.
			scalFactorConvAccFactTextField = new JTextField();
			scalFactorConvAccFactTextField.setEditable(false);
			
			fourierSpaceCutoffTextField = new JTextField();
			fourierSpaceCutoffTextField.setEditable(false);
			
			cutoffDistanceTextField = new JTextField();
			cutoffDistanceTextField.setEditable(false);
			
			timeStepTextField = new JTextField();
			timeStepTextField.setEditable(false);
			
			scalFactorBathTextField = new JTextField();
			scalFactorBathTextField.setEditable(false);
			
			// Unlike the other four checkboxes this one is never set selected, so the heat-bath
			// scaling factor is applied only if the user ticks it.
			scalFactorBathCheckBox = new JCheckBox();
			scalFactorBathCheckBox.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_SCALFACTBATH"));
			
			// Horizontal panel layout has three columns: checkboxes with fixed preferred widths
			// padded by gaps, 83-pixel value fields after a related gap, then a 22-pixel gap
			// before the two unit labels.
			recommendedValuesPanelLayout.setHorizontalGroup(recommendedValuesPanelLayout.createSequentialGroup()
				    .addContainerGap()
				    .add(recommendedValuesPanelLayout.createParallelGroup()
				      .add(GroupLayout.LEADING, recommendedValuesPanelLayout.createSequentialGroup()
				        .add(scalFactorBathCheckBox, GroupLayout.PREFERRED_SIZE, 216, GroupLayout.PREFERRED_SIZE)
				        .add(62))
				      .add(GroupLayout.LEADING, recommendedValuesPanelLayout.createSequentialGroup()
				        .add(timeStepCheckBox, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
				        .add(204))
				      .add(GroupLayout.LEADING, recommendedValuesPanelLayout.createSequentialGroup()
				        .add(cutoffDistanceCheckBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				        .add(164))
				      .add(GroupLayout.LEADING, recommendedValuesPanelLayout.createSequentialGroup()
				        .add(fourierSpaceCutoffCheckBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
				        .add(133))
				      .add(GroupLayout.LEADING, scalFactorConvAccFactCheckBox, GroupLayout.PREFERRED_SIZE, 278, GroupLayout.PREFERRED_SIZE))
				    .addPreferredGap(LayoutStyle.RELATED)
				    .add(recommendedValuesPanelLayout.createParallelGroup()
				      .add(GroupLayout.LEADING, scalFactorConvAccFactTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.LEADING, cutoffDistanceTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.LEADING, timeStepTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.LEADING, scalFactorBathTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.LEADING, fourierSpaceCutoffTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
				    .add(22)
				    .add(recommendedValuesPanelLayout.createParallelGroup()
				      .add(GroupLayout.LEADING, recommendedValuesPanelLayout.createSequentialGroup()
				        .add(cutoffDistanceLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
				      .add(recommendedValuesPanelLayout.createSequentialGroup()
				        .add(timeStepLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
				    .addContainerGap(12, Short.MAX_VALUE));
			// Links the five value fields to one common width, so the column stays aligned even if
			// a preferred size changes.
			recommendedValuesPanelLayout.linkSize(new Component[] {timeStepTextField, scalFactorBathTextField, cutoffDistanceTextField, fourierSpaceCutoffTextField, scalFactorConvAccFactTextField}, GroupLayout.HORIZONTAL);
			// Five baseline-aligned rows, in order: time step, heat-bath factor, cutoff distance,
			// Fourier-space cutoff, then convergence-acceleration scaling factor, separated by
			// unrelated gaps.
			recommendedValuesPanelLayout.setVerticalGroup(recommendedValuesPanelLayout.createSequentialGroup()
				    .addContainerGap()
				    .add(recommendedValuesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				      .add(GroupLayout.BASELINE, timeStepTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.BASELINE, timeStepLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.BASELINE, timeStepCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				    .addPreferredGap(LayoutStyle.UNRELATED)
				    .add(recommendedValuesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				      .add(GroupLayout.BASELINE, scalFactorBathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.BASELINE, scalFactorBathCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				    .addPreferredGap(LayoutStyle.UNRELATED)
				    .add(recommendedValuesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				      .add(GroupLayout.BASELINE, cutoffDistanceTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.BASELINE, cutoffDistanceLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.BASELINE, cutoffDistanceCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				    .addPreferredGap(LayoutStyle.UNRELATED)
				    .add(recommendedValuesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				      .add(GroupLayout.BASELINE, fourierSpaceCutoffTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.BASELINE, fourierSpaceCutoffCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				    .addPreferredGap(LayoutStyle.UNRELATED)
				    .add(recommendedValuesPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				      .add(GroupLayout.BASELINE, scalFactorConvAccFactTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				      .add(GroupLayout.BASELINE, scalFactorConvAccFactCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				    .addContainerGap(16, 16));
				
				cancelButton = new JButton();
				cancelButton.setText(ResourceManager.getResource("BUTTON_CANCEL"));
				// Cancel disposes the dialog without touching the chemical sample.
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						dispose();
					}
				});
				
				applyButton = new JButton();
				applyButton.setText(ResourceManager.getResource("BUTTON_APPLY"));
				// Nothing is written unless the user answers Yes; No or closing the confirmation
				// leaves this dialog open and the sample unchanged.
				applyButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						boolean applyConditions = false;
						// The confirmation is parented to the owner frame stored by the
						// constructor rather than to this dialog.
						applyConditions = JOptionPane.showConfirmDialog(frame, ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_APPLY_VALUES"), ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
						if (applyConditions) {
							applyEstimatedValuesOfConditions();
							dispose();
						}
					}
				});
				
				// Both time rows share the seconds label; memory is labelled in kilobytes and file
				// size in megabytes, which matches getMapFileSize dividing bytes by 1024 twice.
				cpuTimeSecLabel = new JLabel();
				cpuTimeSecLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_SECLABEL"));
				
				elapsedTimeSecLabel = new JLabel();
				elapsedTimeSecLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_SECLABEL"));
				
				memorySizeKByteLabel = new JLabel();
				memorySizeKByteLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_KBYTELABEL"));
				
				fileSizeMByteLabel = new JLabel();
				fileSizeMByteLabel.setText(ResourceManager.getResource("ESTIMATION_RESULTS_DIALOG_MBYTELABEL"));
				
				cpuTimeTextField = new JTextField();
				cpuTimeTextField.setEditable(false);
				
				elapsedTimeTextField = new JTextField();
				elapsedTimeTextField.setEditable(false);
				
				memorySizeTextField = new JTextField();
				memorySizeTextField.setEditable(false);
				
				fileSizeTextField = new JTextField();
				fileSizeTextField.setEditable(false);
				
				// Main vertical layout: the four estimate rows, then the recommendations panel at
				// a fixed 205-pixel height, then the Apply and Cancel row.
				thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(GroupLayout.BASELINE, cpuTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(GroupLayout.BASELINE, cpuTimeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(GroupLayout.BASELINE, cpuTimeSecLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(GroupLayout.BASELINE, elapsedTimeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(GroupLayout.BASELINE, elapsedTimeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(GroupLayout.BASELINE, elapsedTimeSecLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.UNRELATED)
								.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(GroupLayout.BASELINE, memorySizeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(GroupLayout.BASELINE, memorySizeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(GroupLayout.BASELINE, memorySizeKByteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.UNRELATED)
										.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
												.add(GroupLayout.BASELINE, fileSizeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
												.add(GroupLayout.BASELINE, fileSizeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
												.add(GroupLayout.BASELINE, fileSizeMByteLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(LayoutStyle.UNRELATED)
												.add(recommendedValuesPanel, GroupLayout.PREFERRED_SIZE, 205, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.UNRELATED)
												.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
														.add(GroupLayout.BASELINE, cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
														.add(GroupLayout.BASELINE, applyButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
														.addContainerGap());
				// Main horizontal layout: captions, 83-pixel fields and unit labels form the top
				// block, followed by a gap of up to 69 pixels and the two 90-pixel buttons. The
				// recommendations panel sits below with a preferred width of 462.
				thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
						.addContainerGap()
						.add(thisLayout.createParallelGroup()
								.add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
										.add(thisLayout.createParallelGroup()
												.add(GroupLayout.LEADING, fileSizeLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
												.add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
														.add(memorySizeLabel, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
														.add(7))
														.add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
																.add(elapsedTimeLabel, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
																.add(7))
																.add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
																		.add(cpuTimeLabel, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
																		.add(18)))
																		.add(thisLayout.createParallelGroup()
																				.add(GroupLayout.LEADING, fileSizeTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
																				.add(GroupLayout.LEADING, memorySizeTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
																				.add(GroupLayout.LEADING, elapsedTimeTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
																				.add(GroupLayout.LEADING, cpuTimeTextField, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
																				.add(24)
																				.add(thisLayout.createParallelGroup()
																						.add(GroupLayout.LEADING, fileSizeMByteLabel, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
																						.add(GroupLayout.LEADING, memorySizeKByteLabel, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
																						.add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
																								.add(elapsedTimeSecLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
																								.add(13))
																								.add(GroupLayout.LEADING, cpuTimeSecLabel, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE))
																								.add(0, 69, GroupLayout.PREFERRED_SIZE)
																								.add(applyButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
																								.addPreferredGap(LayoutStyle.UNRELATED)
																								.add(cancelButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
																								.add(GroupLayout.LEADING, recommendedValuesPanel, 0, 462, Short.MAX_VALUE))
																								.addContainerGap());
																								// Sizes the non-resizable dialog to the preferred
																								// sizes set above.
																								pack();
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
	
	/**
	 * Fills the text fields with the estimation results.
	 */
	private void getEstimationResults() {
		// Every value goes through the shared formatter, so each field shows a plain decimal with
		// at most six fraction digits.
		cpuTimeTextField.setText(formatter.format(reader.getEstimatedCPUTime()));
		elapsedTimeTextField.setText(formatter.format(reader.getEstimatedElapsedTime()));
		memorySizeTextField.setText(formatter.format(reader.getEstimatedMemorySize()));
		// File size is the only figure not taken from the reader; it is derived from the chemical
		// sample, so a sample must be present here.
		fileSizeTextField.setText(formatter.format(getMapFileSize()));
		timeStepTextField.setText(formatter.format(reader.getEstimatedTimeStep()));
		scalFactorBathTextField.setText(formatter.format(reader.getEstimatedHeatBathScalFact()));
		cutoffDistanceTextField.setText(formatter.format(reader.getEstimatedCutoffDistance()));
		fourierSpaceCutoffTextField.setText(formatter.format(reader.getEstimatedFourierSpaceCutoff()));
		scalFactorConvAccFactTextField.setText(formatter.format(reader.getEstimatedConvAccelFactScalFact()));
	}
	
	/**
	 * Gets the map file size.
	 *
	 * @return the map file size in megabytes
	 */
	private double getMapFileSize() {
		// Estimates output size in bytes as frame headers plus per-atom frame data plus the sample
		// file's own length, then converts the total to megabytes.
		int numberOfAtoms = cs.getAtomCount();
		int lengthOfRun = cs.getMEMDConditions().get().getLengthOfRun();
		int startStep = cs.getMEMDConditions().get().getStartStepForOutput();
		int stepInterval = cs.getMEMDConditions().get().getStepIntervalForOutput();
		// Frames include both the start step and the last full interval, with integer division
		// truncating. For example, run 1000, start 100, interval 50 gives 900/50 + 1 = 19 frames.
		// An interval of zero throws ArithmeticException.
		int numberOfFrames = ((lengthOfRun - startStep)  / stepInterval) + 1;
		
		double totalSizeMB = 0;
		// Kept as long; the atom-data term widens numberOfFrames to long before multiplying, so
		// large frame and atom counts do not overflow int.
		long totalSize = 0;
		File chemicalSample = new File(cs.getPath());
		// File.length returns 0 when the sample file does not exist, so the estimate then covers
		// only the frame data.
		long csLength = chemicalSample.length();
		
		//per-frame header: 6 values of 4 bytes each
		totalSize += numberOfFrames * 6 * 4;
		//per-frame atom data: 7 values of 4 bytes each per atom
		totalSize += (long) numberOfFrames * numberOfAtoms * 7 * 4;
		//size of the chemical sample file:
		totalSize += csLength;
		
		
		// Bytes to megabytes by dividing by 1024 twice. For example, 19 frames and 1000 atoms give
		// 19*24 = 456 plus 19*1000*28 = 532000, so about 0.51 MB before the sample file length is
		// added.
		totalSizeMB = ((double) totalSize / 1024.0) / 1024.0;
		return totalSizeMB;
	}
	
	/**
	 * Apply estimated values of conditions.
	 */
	private void applyEstimatedValuesOfConditions() {
		// Time step and heat-bath factor go into the MD conditions part; cutoff, Fourier-space
		// cutoff and the convergence scaling factor go into the simulation-parameters part.
		MEMDConditionsPart condPart = (MEMDConditionsPart) cs.getOrMakeSamplePart(DataDictionary.ME_MD_CONDITIONSID);
		MEMDConditions conditions = condPart.get();
		MEMDSimulationParamsPart paramsPart = (MEMDSimulationParamsPart) cs.getOrMakeSamplePart(DataDictionary.ME_MD_SIMULATIONPARAMSID);
		MEMDSimulationParams params = paramsPart.get();
		
		// Values are read again from the reader rather than parsed from the text fields, so the
		// applied numbers keep full precision instead of the six-digit display.
		if (timeStepCheckBox.isSelected()) {
			conditions.setTimeStep(reader.getEstimatedTimeStep());
		}
		if (scalFactorBathCheckBox.isSelected()) {
			conditions.setScallingFactorForHeatBath(reader.getEstimatedHeatBathScalFact());
		}
		if (cutoffDistanceCheckBox.isSelected()) {
			params.setCutOff(reader.getEstimatedCutoffDistance());
		}
		if (fourierSpaceCutoffCheckBox.isSelected()) {
			params.setFourierSpaceCutoff(reader.getEstimatedFourierSpaceCutoff());
		}
		if (scalFactorConvAccFactCheckBox.isSelected()) {
			params.setScalingFactor(reader.getEstimatedConvAccelFactScalFact());
		}
		// Both parts are written back, and the sample is flagged modified, even when no checkbox
		// is ticked.
		condPart.set(conditions);
		paramsPart.set(params);
		cs.setIsModified(true);
	
	}
	
}
