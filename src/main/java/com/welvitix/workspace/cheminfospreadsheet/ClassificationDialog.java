/*
 * Shows a modal histogram chart with two draggable thresholds, LOW and HIGH, that split values
 * into a lower class, a grey zone and an upper class. The constructor copies the histogram data
 * into the base class chart, builds the controls, and then fills the two text fields from the
 * plot's current markers. Typing a number and pressing Enter in a field moves the matching marker,
 * but only within the histogram bounds and without crossing the other marker. After the dialog
 * closes, callers read isCancelled, the two thresholds and the class on each side. The swap
 * checkbox decides which side is POSITIVE.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.jfreeproxy.ClassificationDialogBase;
import com.welvitix.jfreeproxy.ClassificationPlot.DraggedValue;
import com.welvitix.workspace.md.analysis.Histogram;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ClassificationDialog extends ClassificationDialogBase {
	private static final boolean INITIAL_SWAP = false;
	
	private Histogram histogram;
	private JTextField lowLimitField, highLimitField;
	private JLabel lowValueLabel, undefinedValueLabel, highValueLabel;
	private JCheckBox swapClassesCheckBox;
	private JButton okButton, cancelButton;
	
	/**
	 * Starts true and is cleared only by OK, so closing the window any other way counts as a
	 * cancel.
	 */
	private boolean cancelled = true;
	
	/**
	 * The "%.3g" pattern keeps three significant digits, so a marker at 0.123456 shows as 0.123 in
	 * its field.
	 */
	private PrintfFormat gFormatter;
	
	public ClassificationDialog(JFrame frame, Histogram histogram) {
		super(frame);
		
		this.histogram = histogram;
		this.gFormatter = new PrintfFormat("%.3g");

		// The chart must exist before initGUI adds chartPanel to the layout, and updateValue must
		// run after initGUI, because it writes into the text fields created there.
		createChartPanel(histogram);
		initGUI();
		updateValue(DraggedValue.LOW);
		updateValue(DraggedValue.HIGH);
		setLocationRelativeTo(frame);
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public double getLowTreshold() {
		return plot.getSelectedValue(DraggedValue.LOW);
	}
	
	public double getHighTreshold() {
		return plot.getSelectedValue(DraggedValue.HIGH);
	}
	
	/**
	 * Unswapped (the default) gives NEGATIVE below the low threshold and POSITIVE above the high
	 * one; the checkbox reverses both.
	 */
	public DataClass getLowValueClass() {
		return swapClassesCheckBox.isSelected() ? DataClass.POSITIVE : DataClass.NEGATIVE;
	}
	
	public DataClass getHighValueClass() {
		return swapClassesCheckBox.isSelected() ? DataClass.NEGATIVE : DataClass.POSITIVE;
	}
	
	private void initGUI() {
		// Application modality makes setVisible(true) block the caller until dispose, so the
		// getters are read after the user has finished.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle(ResourceManager.getString("CLASSIFICATION_DLG_TITLE"));
		setLayout(new GridBagLayout());
		
		add(chartPanel, 
				new GridBagConstraints(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 20, 10), 0, 0));
		
		lowValueLabel = new JLabel();
		add(lowValueLabel,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		lowLimitField = new JTextField(6);
		add(lowLimitField, 
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 80, 0));
		lowLimitField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustLimit(e);
			}
		});
		undefinedValueLabel = new JLabel(DataClass.GREYZONE.getPrettyName());
		add(undefinedValueLabel,
				new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		highLimitField = new JTextField(6);
		add(highLimitField, 
				new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 80, 0));
		highLimitField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustLimit(e);
			}
		});
		highValueLabel = new JLabel();
		add(highValueLabel,
				new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Called before the checkbox exists because it touches only the labels; the initial labels
		// then agree with the checkbox's INITIAL_SWAP state.
		setValueClasses(INITIAL_SWAP);
		
		swapClassesCheckBox = new JCheckBox(ResourceManager.getString("CLASSIFICATION_DLG_SWAP"), INITIAL_SWAP);
		add(swapClassesCheckBox, 
				new GridBagConstraints(0, 2, 5, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20, 10, 10, 10), 0, 0));
		swapClassesCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setValueClasses(swapClassesCheckBox.isSelected());
			}
		});
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		add(buttonPanel, 
				new GridBagConstraints(0, 3, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 10, 10), 0, 0));
		JPanel buttonGridPanel = new JPanel(new GridLayout(1, 2, 10, 5));
		buttonPanel.add(buttonGridPanel);
		
		okButton = new JButton(ResourceManager.getString("BUTTON_OK"));
		buttonGridPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(isInputValid()) {
					cancelled = false;
					dispose();
				}
			}
		});
		
		cancelButton = new JButton(ResourceManager.getString("BUTTON_CANCEL"));
		buttonGridPanel.add(cancelButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		setSize(1000, 600);
	}
	
	/**
	 * Copies each histogram value into a plain array and passes it with the histogram's bounds and
	 * range to the base class's chart builder.
	 */
	private void createChartPanel(Histogram histogram) {
		double[] resultsToPlot = new double[histogram.getDataCount()];
		
		for(int i = 0; i < resultsToPlot.length; i++) {
			resultsToPlot[i] = histogram.getData(i);
		}
		
		createChartPanel(resultsToPlot, histogram.getLowBound(), histogram.getHighBound(), histogram.getRange());
	}

	/**
	 * Writes the plot's current value for the given marker into its text field.
	 */
	@Override
	protected void updateValue(DraggedValue dragged) {
		if(dragged == DraggedValue.LOW) {
			lowLimitField.setText(gFormatter.sprintf(plot.getSelectedValue(dragged)));
		}
		else if(dragged == DraggedValue.HIGH) {
			highLimitField.setText(gFormatter.sprintf(plot.getSelectedValue(dragged)));
		}
	}

	private void setValueClasses(boolean swapped) {
		if(swapped) {
			lowValueLabel.setText(DataClass.POSITIVE.getPrettyName());
			highValueLabel.setText(DataClass.NEGATIVE.getPrettyName());
		}
		else {
			lowValueLabel.setText(DataClass.NEGATIVE.getPrettyName());
			highValueLabel.setText(DataClass.POSITIVE.getPrettyName());
		}
	}
	
	/**
	 * Enter in either field lands here. Text that does not parse is ignored and the field keeps
	 * what was typed. A parsed value is applied only if it stays strictly inside the histogram
	 * bound on its own side and does not cross the other threshold. For example, with low bound 0,
	 * high bound 10 and HIGH at 6, typing 7 into the low field leaves LOW where it was.
	 */
	private void adjustLimit(ActionEvent e) {
		if(e.getSource() == lowLimitField) {
			try {
				double value = Double.parseDouble(lowLimitField.getText());
				
				if(value > histogram.getLowBound() && value <= getHighTreshold()) {
					plot.setSelectedValue(DraggedValue.LOW, value);
					chartPanel.repaint();
				}
			}
			catch (NumberFormatException ex) {}
		}
		else if(e.getSource() == highLimitField) {
			try {
				double value = Double.parseDouble(highLimitField.getText());

				if(value >= getLowTreshold() && value < histogram.getHighBound()) {
					plot.setSelectedValue(DraggedValue.HIGH, value);
					chartPanel.repaint();
				}
			}
			catch (NumberFormatException ex) {}
		}
	}
	
	private boolean isInputValid() {
		return true;
	}
}
