/*
 * Shows a non-modal dialog for browsing Voronoi histograms across simulation steps and for saving
 * the one on display as a CSV file. The constructor copies the step range from the settings,
 * builds the widgets in initGUI, and then draws the first histogram. Moving the slider or picking
 * polyhedron or polygon asks the document for a result for the current step and type. That result
 * goes into a chart panel supplied by the caller, which this dialog updates but never lays out.
 * Saving rebuilds the same result and writes it through printData.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.jfreeproxy.AnalysisHistResult;
import com.welvitix.jfreeproxy.AnalysisHistResultPanel;
import com.welvitix.workspace.AnalysisHistResultDocument;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.VoroFuncSettings;

import java.awt.Component;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Displays Voronoi attribute histograms in a dialog 
 * 
 *
 */
public class VoronoiGraphAttrDialog extends JDialog
{

	private static final long serialVersionUID = 1L;

	/**
	 * Source of every histogram: buildVoronoiResult takes the polygon flag and a step, and
	 * getFilePath seeds the default CSV file name.
	 */
	private AnalysisHistResultDocument doc;
	
	/**
	 * Chart panel outside this dialog; each new result is pushed into it and it is repainted.
	 */
	private AnalysisHistResultPanel chart;
	
	/**
	 * Shows the time label to four significant digits.
	 */
	private PrintfFormat prettyFmt = new PrintfFormat("%.4g");

	/**
	 * First step, last step and step stride from the settings; the slider counts strides starting
	 * at startTime, not raw steps.
	 */
	private int startTime;
	private int endTime;
	private int interval;
	/**
	 * Seconds per simulation step and steps between outputs; getTime multiplies both with the step
	 * to get picoseconds.
	 */
	private double timeStep;
	private int stepIntervalForOutput;
	
    private ButtonGroup projectionButtonGroup;
	private JPanel timePanel;
	private JButton saveButton;
	private JSlider timeSlider;
	private JTextField timeTextField;
	private JRadioButton polygonRadioButton;
	private JRadioButton polyhedronRadioButton;
	private JButton closeButton;
	private JLabel timeStatLabel;
	private JLabel timeLabel;
	private JPanel typePanel;

	/**
	 * Creates the dialog and shows the histogram for the first step.
	 * @param frame 
	 * @param doc 
	 * @param chart 
	 * @param settings 
	 * @param timeStep 
	 * @param stepIntervalForOutput 
	 */
	public VoronoiGraphAttrDialog(JFrame frame, AnalysisHistResultDocument doc, AnalysisHistResultPanel chart, VoroFuncSettings settings, double timeStep, int stepIntervalForOutput) {
		super(frame);
		this.doc=doc;
		this.chart=chart;
		this.startTime = settings.getStart();
		this.endTime = settings.getEnd();
		this.interval = settings.getInterval();
		this.timeStep=timeStep;
		this.stepIntervalForOutput=stepIntervalForOutput;
		// initGUI must run first, because sliderStateChanged reads the slider, the text field, the
		// time label and the polygon button.
		initGUI();
		this.setLocationRelativeTo(frame);
		// Called with null to fill the step and time fields and draw the first histogram,
		// replacing the "1" placeholders.
		sliderStateChanged(null);
	}
	
	private void initGUI() {
		String title=ResourceManager.getString("ANA_GRAPH_VOR_ATTR");
		
		String interval=ResourceManager.getString("ANA_GRAPH_TIME");

		String direction=ResourceManager.getString("ANA_GRAPH_TYPE");
		String polyhedron=ResourceManager.getString("ANA_GRAPH_POLYHEDRON");
		String polygon=ResourceManager.getString("ANA_GRAPH_POLYGON");
		

		String close=ResourceManager.getString("CLOSE_BUTTON");
		try {
			this.setModal(false);
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			getContentPane().setLayout(thisLayout);
			this.setTitle(title);
			{
				timePanel = new JPanel();
				GroupLayout intervalPanelLayout = new GroupLayout(timePanel);
				timePanel.setLayout(intervalPanelLayout);
				timePanel.setBorder(BorderFactory.createTitledBorder(interval));
				{
					timeSlider = new JSlider();
					timeSlider.setMinimum(startTime);
					// Maximum is startTime plus the number of whole strides, so start 0, end 100
					// and interval 10 give a range of 0 to 10. Integer division drops a partial
					// stride: with end 105 the last reachable step is still 100.
					timeSlider.setMaximum(startTime + (endTime-startTime)/this.interval);
					timeSlider.setValue(startTime);;
					timeSlider.addChangeListener(new ChangeListener(){

						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
						
					});
				}
				{
					timeTextField = new JTextField();
					// Placeholder only; the field is disabled and read-only and just echoes the
					// current step.
					timeTextField.setText("1");
					
					timeTextField.setEditable(false);
					timeTextField.setEnabled(false);
				}
				intervalPanelLayout.setHorizontalGroup(intervalPanelLayout.createSequentialGroup()
					.addContainerGap()
					.add(intervalPanelLayout.createParallelGroup()
					    .add(GroupLayout.LEADING, intervalPanelLayout.createSequentialGroup()
					        .add(getTimeStatLabel(), GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
					        .addPreferredGap(LayoutStyle.RELATED)
					        .add(getTimeLabel(), GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
					        .add(102))
					    .add(GroupLayout.LEADING, timeSlider, GroupLayout.PREFERRED_SIZE, 219, GroupLayout.PREFERRED_SIZE))
					.add(timeTextField, 0, 47, Short.MAX_VALUE)
					.addContainerGap());
				intervalPanelLayout.setVerticalGroup(intervalPanelLayout.createSequentialGroup()
					.add(intervalPanelLayout.createParallelGroup()
					    .add(GroupLayout.LEADING, intervalPanelLayout.createSequentialGroup()
					        .add(timeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					        .addPreferredGap(LayoutStyle.RELATED))
					    .add(GroupLayout.LEADING, timeTextField, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.RELATED, 0, Short.MAX_VALUE)
					.add(intervalPanelLayout.createParallelGroup(GroupLayout.BASELINE)
					    .add(GroupLayout.BASELINE, getTimeLabel(), GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
					    .add(GroupLayout.BASELINE, getTimeStatLabel(), GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE))
					.addContainerGap());
			}
			{
				typePanel = new JPanel();
				GroupLayout directionPanelLayout = new GroupLayout(typePanel);
				typePanel.setLayout(directionPanelLayout);
				typePanel.setBorder(BorderFactory.createTitledBorder(null, direction, TitledBorder.LEADING, TitledBorder.TOP));
				{
					polyhedronRadioButton = new JRadioButton();
					polyhedronRadioButton.setText(polyhedron);
					polyhedronRadioButton.setSelected(true);
					// Both radio buttons share one handler, which reads only polygonRadioButton,
					// so a polyhedron click refreshes the chart too.
					polyhedronRadioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							polygonRadioButtonActionPerformed(evt);
						}
					});
				}
				{
					polygonRadioButton = new JRadioButton();
					polygonRadioButton.setText(polygon);
					polygonRadioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							polygonRadioButtonActionPerformed(evt);
						}
					});
				}
				directionPanelLayout.setHorizontalGroup(directionPanelLayout.createSequentialGroup()
					.addContainerGap(43, 43)
					.add(polyhedronRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(0, 77, Short.MAX_VALUE)
					.add(polygonRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(42, 42));
				directionPanelLayout.setVerticalGroup(directionPanelLayout.createSequentialGroup()
					.add(directionPanelLayout.createParallelGroup(GroupLayout.BASELINE)
					    .add(GroupLayout.BASELINE, polyhedronRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
					    .add(GroupLayout.BASELINE, polygonRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(41, 41));
			}
			{
				closeButton = new JButton();
				closeButton.setText(close);
				closeButton.setSize(77, 21);
				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						dispose();
					}
				});
			}
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(thisLayout.createParallelGroup()
				    .add(thisLayout.createSequentialGroup()
				        .add(timePanel, GroupLayout.PREFERRED_SIZE, 301, GroupLayout.PREFERRED_SIZE)
				        .add(0, 0, Short.MAX_VALUE))
				    .add(thisLayout.createSequentialGroup()
				        .add(typePanel, GroupLayout.PREFERRED_SIZE, 301, GroupLayout.PREFERRED_SIZE)
				        .add(0, 0, Short.MAX_VALUE))
				    .add(GroupLayout.LEADING, thisLayout.createSequentialGroup()
				        .add(0, 168, Short.MAX_VALUE)
				        .add(getSaveButton(), GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
				        .addPreferredGap(LayoutStyle.UNRELATED, 1, GroupLayout.PREFERRED_SIZE)
				        .add(closeButton, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap());
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
				.addContainerGap()
				.add(timePanel, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.UNRELATED)
				.add(typePanel, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
				.add(0, 22, GroupLayout.PREFERRED_SIZE)
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE)
				    .add(GroupLayout.BASELINE, closeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				    .add(GroupLayout.BASELINE, getSaveButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap());
			// Gives Save and Close the same width.
			thisLayout.linkSize(new Component[] {getSaveButton(), closeButton}, GroupLayout.HORIZONTAL);
			this.setSize(331, 242);
			// The group keeps the buttons mutually exclusive. With polyhedron selected at start,
			// exactly one is on, so polygonRadioButton.isSelected() alone decides the type.
			this.getProjectionButtonGroup().add(polyhedronRadioButton);
			this.getProjectionButtonGroup().add(polygonRadioButton);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Created on first use and reused afterwards.
	 */
	private ButtonGroup getProjectionButtonGroup() {
		if(projectionButtonGroup == null) {
			projectionButtonGroup = new ButtonGroup();
		}
		return projectionButtonGroup;
	}
	
	/**
	 * Runs on every slider change and once from the constructor. It updates the step field, then
	 * the time label, then fetches and plots the result for the same step.
	 */
	private void sliderStateChanged(ChangeEvent evt) {
		timeTextField.setText(String.valueOf(this.getStep()));
		
		timeLabel.setText(prettyFmt.sprintf(getTime()));

		// true asks for polygon data, false for polyhedron data.
		AnalysisHistResult result=doc.buildVoronoiResult(polygonRadioButton.isSelected(),getStep());
		chart.updatePlot(result);
		chart.repaint();
	}

	/**
	 * Inverse of the slider range: with start 0 and interval 10, slider value 3 gives step 0 + (3
	 * - 0) * 10 = 30.
	 */
	private int getStep() {
		int timeSliderValue=timeSlider.getValue();
		return startTime + (timeSliderValue-startTime)*interval;
	}

	private double getTime() {
		// Step 30, timeStep 1e-15 and stepIntervalForOutput 10 give 30 * 1e-15 * 10 * 1e12 = 0.3
		// ps.
		double actualTime=getStep()*timeStep*stepIntervalForOutput*1e12;//in ps
		return actualTime;
	}
	
	private void polygonRadioButtonActionPerformed(ActionEvent evt) {
		AnalysisHistResult result=doc.buildVoronoiResult(polygonRadioButton.isSelected(),getStep());
		chart.updatePlot(result);
		chart.repaint();
	}

	/**
	 * Lazy so that the horizontal and vertical layout groups both get the same label instance.
	 */
	private JLabel getTimeLabel() {
		if(timeLabel == null) {
			timeLabel = new JLabel();
			timeLabel.setText("1");
		}
		return timeLabel;
	}
	
	/**
	 * Lazy for the same reason as the time label; its text is a fixed caption from the resources.
	 */
	private JLabel getTimeStatLabel() {
		if(timeStatLabel == null) {
			timeStatLabel = new JLabel();
			timeStatLabel.setText(ResourceManager.getString("ANA_GRAPH_TIME_VALUE"));
		}
		return timeStatLabel;
	}
	
	/**
	 * Lazy because the layout refers to the save button three times, horizontally, vertically and
	 * in linkSize, and all three must be one component.
	 */
	private JButton getSaveButton() {
		if(saveButton == null) {
			saveButton = new JButton();
			saveButton.setText(ResourceManager.getString("SAVE_BUTTON"));
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveData();
				}
			});
		}
		return saveButton;
	}
	
	/**
	 * allow the user to write data into a comma 
	 * delimited file that can be used in Excel.
	 */
	private void saveData() {
		// Suggests the document's own path with a csv extension, and opens the chooser in that
		// file's folder.
		File target = Util.replaceExtension(doc.getFilePath(), "csv");
		JFileChooser chooser = new JFileChooser(target.getParentFile());
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
				ResourceManager.getString("ANA_GRAPH_CSV"), "csv"); //$NON-NLS-1$ //$NON-NLS-2$
		chooser.setFileFilter(filter);
		chooser.setSelectedFile(target);
		int result = chooser.showSaveDialog(this);
		// Cancel, close or error leaves without writing anything.
		if (result != JFileChooser.APPROVE_OPTION)
			return;
		PrintWriter pw = null;
		try
		{
			pw = new PrintWriter(new FileWriter(chooser.getSelectedFile()));
			
			// Rebuilds the result for the step and type now shown rather than reading it back from
			// the chart.
			AnalysisHistResult result_new=doc.buildVoronoiResult(polygonRadioButton.isSelected(),getStep());
			printData(pw,result_new);
		} 
		catch(IOException ioe)
		{
			// Reached when the file cannot be opened; pw is still null then, so the finally block
			// does nothing.
			JOptionPane.showMessageDialog(this, ResourceManager.getString("ANA_GRAPH_SAVE_ERROR") + " "
					+ ioe.getMessage(),
					ResourceManager.getString("ANA_GRAPH_SAVE_DATA"), JOptionPane.ERROR_MESSAGE);				
		}
		finally
		{
			if(pw != null)
			{
				// PrintWriter hides write failures instead of throwing them; checkError flushes
				// and reports them, so errors after opening are shown here.
				if(pw.checkError())
					JOptionPane.showMessageDialog(this, 
							ResourceManager.getString("ANA_GRAPH_SAVE_ERROR"),
							ResourceManager.getString("ANA_GRAPH_SAVE_DATA"), JOptionPane.ERROR_MESSAGE);
				// Closed in finally so the file handle is released whether or not writing worked.
				pw.close();
			}
		}
	}



	/**
	 * Writes the axis labels and the histogram data as
	 * comma separated lines to the printWriter pw.
	 * @param pw
	 * @param result
	 */
	private void printData(PrintWriter pw,AnalysisHistResult result)
	{
		// US locale always uses '.' as the decimal mark, and grouping is off, so no number
		// contains a comma that would split a CSV field.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(0);
		// At most six fraction digits and no trailing zeros: 0.1234567 prints as 0.123457, 2.5 as
		// 2.5 and 3.0 as 3.
		nf.setMaximumFractionDigits(6);
		nf.setGroupingUsed(false);
		// Header row holds the two axis labels, each wrapped in double quotes.
		pw.print("\"" + result.getXAxisLabel() + "\",");
		pw.println("\"" +result.getYAxisLabel() + "\"");

		ArrayList<AnalysisHistResult.Pair> data=result.getResult();
		// One line per histogram pair, x then y, in the order the result returns them.
		for (AnalysisHistResult.Pair pair : data) {
			pw.print(nf.format(pair.x) + ",");
			pw.println(nf.format(pair.y));
		}
		
	}
}
