/*
 * Lets the user pick a frame range and a bin count for an internal-coordinate histogram, then
 * redraws or exports it. The constructor copies the frame bounds from the settings, builds the
 * widgets in initGUI, and then calls sliderStateChanged once to draw the first chart. Each slider
 * move runs sliderStateChanged, which keeps start no later than end and refreshes the labels. When
 * validateInput accepts the bin count, it asks the document for a new result and hands it to the
 * chart. The Resample and Save buttons run the same validation, and Save writes a freshly built
 * result to a CSV file through printData.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.jfreeproxy.AnalysisHistResult;
import com.welvitix.jfreeproxy.AnalysisHistResultPanel;
import com.welvitix.workspace.AnalysisHistResultDocument;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.InternalCoordinatesSettings;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class InternalCoordinatesGraphAttrDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by the start and end time labels; the "%.5g" pattern keeps five significant digits.
	 */
	private PrintfFormat prettyFmt = new PrintfFormat("%.5g");

	private AnalysisHistResultDocument doc;
	private AnalysisHistResultPanel chart;
	/**
	 * startFrame and endFrame start as the settings' range, which also fixes both sliders' bounds.
	 * After that, sliderStateChanged overwrites them with the current slider values.
	 */
	private int startFrame;
	private int endFrame;
	/**
	 * sliderStateChanged multiplies timeStep and stepIntervalForOutput by a frame index to get the
	 * time shown beside each slider.
	 */
	private double timeStep;
	private int stepIntervalForOutput;
	
	private JPanel startTimePanel;
	private JPanel buttonPanel;
	private JButton resampleButton;
	private JButton closeButton;
	private JLabel numberOfBinsLabel;
	private JTextField numberOfBinsTextField;
	private JPanel binsPanel;
	private JLabel startTimeStatLabel;
	private JTextField startFrameTextField;
	private JLabel endTimeStatLabel;
	private JSlider endFrameSlider;
	private JTextField endFrameTextField;
	private JLabel endTimeLabel;
	private JLabel spacerLabel;
	private JPanel endTimeLabelPanel;
	private JPanel startTimeLabelPanel;
	private JPanel buttonGridPanel;
	private JButton saveButton;
	private JPanel endTimePanel;
	private JSlider startFrameSlider;
	private JLabel startTimeLabel;
	
	public InternalCoordinatesGraphAttrDialog(JFrame parent, 
			AnalysisHistResultDocument doc, 
			AnalysisHistResultPanel chart, 
			InternalCoordinatesSettings settings, 
			double timeStep,
			int stepIntervalForOutput) {
		super(parent);
		this.chart = chart;
		this.doc = doc;
		this.timeStep = timeStep;
		this.stepIntervalForOutput = stepIntervalForOutput;
		startFrame = settings.getStartFrame();
		endFrame = settings.getEndFrame();
		initGUI();
		setLocationRelativeTo(parent);
		// A null event skips both clamping branches, so this call only fills the labels and builds
		// the first chart. It must come after initGUI because it reads every slider, text field
		// and label.
		sliderStateChanged(null);				// update the chart
	}

	private void initGUI() {
		String titleString = ResourceManager.getString("ANA_GRAPH_INT_ATTR");
		String saveString = ResourceManager.getString("SAVE_BUTTON");
		String startTimeString = ResourceManager.getString("ANA_GRAPH_START_TIME");
		String startTimeValueString = ResourceManager.getString("ANA_GRAPH_START_TIME_VALUE") + ":";
		String endTimeString = ResourceManager.getString("ANA_GRAPH_END_TIME");
		String endTimeValueString = ResourceManager.getString("ANA_GRAPH_END_TIME_VALUE") + ":";
		String samplingString = ResourceManager.getString("ANA_GRAPH_SAMPLING");
		String numBinsString = ResourceManager.getString("ANA_GRAPH_NUM_BINS") + ":";
		String resampleString = ResourceManager.getString("ANA_GRAPH_RESAMPLE");
		try {
			GridBagLayout thisLayout;
			{
				thisLayout = new GridBagLayout();
				getContentPane().setLayout(thisLayout);
				setTitle(titleString);

				startTimePanel = new JPanel();
				GridBagLayout startTimePanelLayout = new GridBagLayout();
				startTimePanel.setBorder(BorderFactory.createTitledBorder(startTimeString));
				startTimePanel.setLayout(startTimePanelLayout);

				// The content pane's GridBagLayout puts the start panel in row 0, end in row 1,
				// bins in row 2 and buttons in row 3. The rows come from each panel's constraints,
				// not from the order the panels are added near the end.
				startFrameSlider = new JSlider();
				startTimePanel.add(startFrameSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				startFrameSlider.setValueIsAdjusting(true);
				// Range and value are set before the listener is attached, so these calls fire no
				// sliderStateChanged. A call here would fail, because endFrameSlider and the text
				// fields do not exist yet.
				startFrameSlider.setMinimum(startFrame);
				startFrameSlider.setMaximum(endFrame);
				startFrameSlider.setValue(startFrame);
				startFrameSlider.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent evt) {
						sliderStateChanged(evt);
					}
				});

				startFrameTextField = new JTextField();
				startTimePanel.add(startFrameTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				startFrameTextField.setText(Integer.toString(startFrame));
				// The text field only shows the slider value; it is disabled and read-only, so the
				// slider is the only way to change the frame.
				startFrameTextField.setEnabled(false);
				startFrameTextField.setEditable(false);
				startFrameTextField.setColumns(6);
				
				startTimeLabelPanel = new JPanel();
				FlowLayout startTimeLabelPanelLayout = new FlowLayout();
				startTimeLabelPanelLayout.setAlignment(FlowLayout.LEFT);
				startTimePanel.add(startTimeLabelPanel,
				        new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				startTimeLabelPanel.setLayout(startTimeLabelPanelLayout);
				
				startTimeStatLabel = new JLabel();
				startTimeLabelPanel.add(startTimeStatLabel);
				startTimeStatLabel.setText(startTimeValueString);

				startTimeLabel = new JLabel();
				startTimeLabelPanel.add(startTimeLabel);
				startTimeLabel.setText("1");
				
				startTimePanelLayout.rowWeights = new double[] { 0.1, 0.1 };
				startTimePanelLayout.rowHeights = new int[] { 7, 7 };
				// The 0.99 / 0.01 column weights give almost all spare width to the slider in
				// column 0 and keep the text field at its preferred size.
				startTimePanelLayout.columnWeights = new double[] { 0.99, 0.01 };
				startTimePanelLayout.columnWidths = new int[] { 7, 7 };
			}
			{
				endTimePanel = new JPanel();
				GridBagLayout jPanel1Layout = new GridBagLayout();
				endTimePanel.setBorder(BorderFactory.createTitledBorder(endTimeString));
				endTimePanel.setLayout(jPanel1Layout);
				
				endFrameSlider = new JSlider();
				endTimePanel.add(endFrameSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				// As with the start slider, the listener is attached only after the value is set,
				// so building the dialog fires no events.
				endFrameSlider.setMinimum(startFrame);
				endFrameSlider.setMaximum(endFrame);
				endFrameSlider.setValue(endFrame);
				endFrameSlider.setValueIsAdjusting(true);
				endFrameSlider.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent evt) {
						sliderStateChanged(evt);
					}
				});

				endFrameTextField = new JTextField();
				endTimePanel.add(endFrameTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				endFrameTextField.setText(Integer.toString(endFrame));
				endFrameTextField.setEditable(false);
				endFrameTextField.setEnabled(false);
				endFrameTextField.setColumns(6);
				
				endTimeLabelPanel = new JPanel();
				FlowLayout endTimeLabelPanelLayout = new FlowLayout();
				endTimeLabelPanelLayout.setAlignment(FlowLayout.LEFT);
				endTimePanel.add(endTimeLabelPanel,
				        new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				endTimeLabelPanel.setLayout(endTimeLabelPanelLayout);

				endTimeStatLabel = new JLabel();
				endTimeLabelPanel.add(endTimeStatLabel);
				endTimeStatLabel.setText(endTimeValueString);

				endTimeLabel = new JLabel();
				endTimeLabelPanel.add(endTimeLabel);
				// This first text is replaced when the constructor calls sliderStateChanged, which
				// writes both time labels from the slider values.
				endTimeLabel.setText(prettyFmt.sprintf(timeStep * stepIntervalForOutput * 1.0E15));
				
				jPanel1Layout.rowWeights = new double[] { 0.1, 0.1 };
				jPanel1Layout.rowHeights = new int[] { 7, 7 };
				jPanel1Layout.columnWeights = new double[] { 0.99, 0.01 };
				jPanel1Layout.columnWidths = new int[] { 7, 7 };
			}
			{
				binsPanel = new JPanel();
				GridBagLayout samplingPanelLayout = new GridBagLayout();
				samplingPanelLayout.rowWeights = new double[] { 0.1 };
				samplingPanelLayout.rowHeights = new int[] { 7 };
				// The 0.7 weight on column 2 goes to the empty spacerLabel, which takes up the
				// extra width and pushes the Resample button to the right edge.
				samplingPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.7, 0.1 };
				samplingPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				binsPanel.setBorder(BorderFactory.createTitledBorder(samplingString));
				binsPanel.setLayout(samplingPanelLayout);

				numberOfBinsTextField = new JTextField();
				// Starts at 50, which lies inside the 1 to 1000 range that validateInput accepts,
				// so the first chart can be built.
				numberOfBinsTextField.setText("50");

				resampleButton = new JButton();
				resampleButton.setText(resampleString);
				resampleButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Only the Resample button reports a bad bin count; slider moves ignore it
						// quietly. The error dialog reuses the dialog title captured from initGUI.
						String error = validateInput();
						if (error != null) {
							JOptionPane.showMessageDialog(InternalCoordinatesGraphAttrDialog.this, error, titleString,
							        JOptionPane.ERROR_MESSAGE);
						} else {
							// build a new chart based on the user values
							AnalysisHistResult result = doc.buildInternalCoordResult(
									startFrameSlider.getValue(),
									endFrameSlider.getValue(),
									Integer.parseInt(numberOfBinsTextField.getText()) 
									);
							chart.updatePlot(result);
							chart.repaint();
						}
					}
				});

				numberOfBinsLabel = new JLabel();
				binsPanel.add(numberOfBinsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				binsPanel.add(numberOfBinsTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				numberOfBinsTextField.setColumns(5);
				binsPanel.add(resampleButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				spacerLabel = new JLabel();
				binsPanel.add(spacerLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

				numberOfBinsLabel.setText(numBinsString);
			}
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanel.setLayout(buttonPanelLayout);

			buttonGridPanel = new JPanel();
			// The row count is non-zero, so GridLayout ignores the column setting and makes one
			// column per button. Close and Save therefore sit side by side, Close first.
			GridLayout buttonGridPanelLayout = new GridLayout(1, 1);
			buttonGridPanelLayout.setColumns(1);
			buttonGridPanelLayout.setHgap(5);
			buttonGridPanelLayout.setVgap(5);
			buttonPanel.add(buttonGridPanel);
			buttonGridPanel.setLayout(buttonGridPanelLayout);
			{
				closeButton = new JButton();
				buttonGridPanel.add(closeButton);
				String cancelString = ResourceManager.getString("CLOSE_BUTTON");
				closeButton.setText(cancelString);
				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						InternalCoordinatesGraphAttrDialog.this.dispose();
					}
				});
			}
			{
				saveButton = new JButton();
				buttonGridPanel.add(saveButton);
				saveButton.setText(saveString);
				saveButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						saveData();
					}
				});
			}

			{
				getContentPane().add(
				        endTimePanel,
				        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			}
			{
				getContentPane().add(
				        startTimePanel,
				        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			}
			{
				getContentPane().add(
				        binsPanel,
				        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			}
			{
				getContentPane().add(
				        buttonPanel,
				        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				                GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));
			}
			thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			thisLayout.rowHeights = new int[] { 7, 7, 7, 7 };
			thisLayout.columnWeights = new double[] { 0.1 };
			thisLayout.columnWidths = new int[] { 7 };
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by both sliders and by the constructor's null call. Clamping one slider with setValue
	 * fires that slider's own change event, which re-enters this method. For example, dragging
	 * start to 80 while end is 60 sets end to 80. The nested call sees end >= start, so it
	 * refreshes the labels and rebuilds the chart, and then the outer call does the same again.
	 */
	private void sliderStateChanged(ChangeEvent evt) {
		if (evt != null && evt.getSource() == startFrameSlider ) {
			// make sure the start frame does not go past the end frame
			if (startFrameSlider.getValue() > endFrameSlider.getValue()) {
				endFrameSlider.setValue(startFrameSlider.getValue());
			}
		}
		if (evt != null && evt.getSource() == endFrameSlider ) {
			// make sure the end frame does not get before the  beginning frame
			if (endFrameSlider.getValue() < startFrameSlider.getValue()) {
				startFrameSlider.setValue(endFrameSlider.getValue());
			}
		}

		startFrame = startFrameSlider.getValue();
		startFrameTextField.setText(String.valueOf(startFrame));
		// The frame index is scaled by the output interval, the time step and 1e12. For example,
		// frame 10, interval 100 and time step 1e-15 give 10*100*1e-15*1e12 = 1.0.
		double startTime = startFrame*stepIntervalForOutput*timeStep*1.0E12;
		startTimeLabel.setText(prettyFmt.sprintf(startTime));
		
		endFrame = endFrameSlider.getValue();
		endFrameTextField.setText(String.valueOf(endFrame));
		double endTime = endFrame*stepIntervalForOutput*timeStep*1.0E12;
		endTimeLabel.setText(prettyFmt.sprintf(endTime));
		
		// an invalid bin count is reported when resampling; keep the current chart until then
		if (validateInput() != null) {
			return;
		}

		// build a new chart based on the user values
		AnalysisHistResult result = doc.buildInternalCoordResult(
				startFrameSlider.getValue(),
				endFrameSlider.getValue(),
				Integer.parseInt(numberOfBinsTextField.getText()) 
				);
		chart.updatePlot(result);
		chart.repaint();

	}
	
	/**
	 * Returns null when the bin-count text is a whole number from 1 to 1000; otherwise it returns
	 * a localized message for the caller to show. For example, "abc" gives the parse error with
	 * the exception text appended, "0" and "1001" give the range error, and "1000" passes.
	 * Integer.parseInt does not trim, so "50 " with a trailing space fails to parse.
	 */
	private String validateInput() {
		int numberOfBins = 0;
		try {
			numberOfBins = Integer.parseInt(numberOfBinsTextField.getText());
		} catch (NumberFormatException nfe) {
			String strErr = ResourceManager.getString("ANA_GRAPH_ERR_001") + " : ";
			return (strErr + nfe.getLocalizedMessage());
		}
		if (numberOfBins < 1 || numberOfBins > 1000) {
			return ResourceManager.getString("ANA_GRAPH_HIST_ERR_NUMBINS");
		}
		
		return null;
	}

	
	/**
	 * Handle the Save button
	 */
	private void saveData() {
		// Validation comes first so that no file is chosen or created for a bin count that cannot
		// be used.
		String error = validateInput();
		if (error != null) {
			JOptionPane.showMessageDialog(this, error, ResourceManager.getString("ANA_GRAPH_SAVE_DATA"),
			        JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The suggested file has the document's path with a csv extension, and the chooser opens
		// in that file's folder. If the user cancels or closes the chooser, nothing is written.
		File target = Util.replaceExtension(doc.getFilePath(), "csv");
		JFileChooser chooser = new JFileChooser(target.getParentFile());
		FileNameExtensionFilter filter = new FileNameExtensionFilter(ResourceManager.getString("ANA_GRAPH_CSV"), "csv");
		chooser.setFileFilter(filter);
		chooser.setSelectedFile(target);

		int rc = chooser.showSaveDialog(this);
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}

		PrintWriter pw = null;
		try {
			try {
				// FileWriter replaces any existing content of the chosen file. If the file cannot
				// be opened, the IOException reaches the outer catch while pw is still null, so
				// the finally block does nothing.
				pw = new PrintWriter(new FileWriter(chooser.getSelectedFile()));
				// The result is rebuilt from the current sliders and the typed bin count, not
				// taken from the chart. A bin count typed but not yet resampled is therefore used
				// in the file even though the chart does not show it.
				AnalysisHistResult result = doc.buildInternalCoordResult(
						startFrameSlider.getValue(),
						endFrameSlider.getValue(),
						Integer.parseInt(numberOfBinsTextField.getText()) 
						);
				printData(pw, result);
			} finally {
				if (pw != null) {
					// PrintWriter does not throw on write failures. checkError flushes the stream
					// and reports whether any earlier write failed, so it must run before close to
					// show the error.
					if (pw.checkError()) {
						JOptionPane.showMessageDialog(this, ResourceManager.getString("ANA_GRAPH_SAVE_ERROR"),
						        ResourceManager.getString("ANA_GRAPH_SAVE_DATA"), JOptionPane.ERROR_MESSAGE);
					}
					pw.close();
				}
			}
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, ResourceManager.getString("ANA_GRAPH_SAVE_ERROR") + " "
					+ ioe.getMessage(), ResourceManager.getString("ANA_GRAPH_SAVE_DATA"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the axis labels and the histogram points as CSV.
	 */
	private void printData(PrintWriter pw, AnalysisHistResult result) {
		// Locale.US fixes '.' as the decimal separator, and turning grouping off removes thousands
		// separators. As a result, the only commas in each line are the column separators.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

		nf.setMinimumFractionDigits(0);
		// With zero to six fraction digits, 2.5 prints as "2.5", 3.0 as "3", and 0.1234567 is
		// rounded to "0.123457".
		nf.setMaximumFractionDigits(6);
		nf.setGroupingUsed(false);

		// The header line is the two axis labels in double quotes. Each following line is one
		// histogram point, written as x,y.
		pw.print("\"" + result.getXAxisLabel() + "\",");
		pw.println("\"" + result.getYAxisLabel() + "\"");
		
		ArrayList<AnalysisHistResult.Pair> data = result.getResult();
		for (AnalysisHistResult.Pair pair : data) {
			pw.print(nf.format(pair.x) + ",");
			pw.println(nf.format(pair.y));
		}
	}

}
