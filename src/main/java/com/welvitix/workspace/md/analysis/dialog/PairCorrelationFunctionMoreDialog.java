/*
 * A modal dialog that edits the extra pair-correlation settings and keeps them in its own
 * controls, which callers read through the getters. initGUI builds three panels and an OK/Cancel
 * row: the cutoff and periodic-boundary panel, a step-interval slider tied to a text field, and
 * the rMax and deltaR sampling fields. Each call to setVisible(true) stores a Data snapshot of the
 * controls. Cancel, or closing the window, hides the dialog and writes that snapshot back. OK
 * hides the dialog only when both sampling fields parse.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.PairFuncSettings;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog for the extra pair-correlation settings: cutoff display, periodic boundaries, step
 * interval, rMax and deltaR. Callers read the getters after it hides. Cancel, or closing the
 * window, puts back the values the dialog held when it was shown.
 */
public class PairCorrelationFunctionMoreDialog extends JDialog {
	private static final long serialVersionUID = 8574933330611484677L;
	/**
	 * Snapshot taken by the last setVisible(true). It is null until the dialog is first shown,
	 * which is why Cancel checks it before restoring.
	 */
	private Data copy;
	/**
	 * Upper bound of the interval slider. The second constructor and adjustIntervalRange raise it
	 * to at least 1.
	 */
	private int intervalRange;
	/**
	 * Shown read-only in the cutoff label and used as the starting rMax text.
	 */
	private float cutOff;
	/**
	 * Formats the cutoff and the default deltaR with the default locale.
	 */
	private NumberFormat formatter;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Standalone launcher that shows the dialog with an empty parent frame.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				try {
					// If the look and feel cannot be set, the exception is swallowed and the
					// default look stays.
					UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				}
				catch (Exception e) {
				}
				PairCorrelationFunctionMoreDialog inst = new PairCorrelationFunctionMoreDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * intervalRange and cutOff keep their default of 0 here, so the cutoff label and the initial
	 * rMax text both read "0".
	 */
	public PairCorrelationFunctionMoreDialog(JFrame frame) {
		super(frame);
		formatter = NumberFormat.getInstance();
		// With zero minimum and three maximum fraction digits, 10.0 formats as "10" and 2.34567 as
		// "2.346".
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(3);
		initGUI();
	}

	/**
	 * Both fields must be set before initGUI, because it reads them to build the slider maximum,
	 * the cutoff label and the rMax text. For example, intervalRange 0 becomes 1.
	 */
	public PairCorrelationFunctionMoreDialog(JDialog frame, int intervalRange, float cutOff) {
		super(frame);
		this.intervalRange = Math.max(intervalRange, 1);
		this.cutOff = cutOff;
		formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(3);
		initGUI();
		setLocationRelativeTo(frame);
	}

	/**
	 * Reads the slider, not the text field, so a typed number only counts once Enter or focus loss
	 * has pushed it onto the slider.
	 */
	public int getIntervalValue() {
		return intervalSlider.getValue();
	}

	public boolean isPeriodic() {
		return periodicCheckBox.isSelected();
	}

	/**
	 * Parses the current text each time it is called. OK refuses to close until this text and
	 * deltaR's parse with the same Util.parseDouble.
	 */
	public double getRMax() {
		return Util.parseDouble(rMaxTextField.getText());
	}

	public double getDeltaR() {
		return Util.parseDouble(deltaRTextField.getText());
	}

	/**
	 * Clamps the current value before lowering the maximum. For example, with value 8 and range 5,
	 * the value becomes 5 and the maximum becomes 5. A range of 0 or less is treated as 1.
	 */
	public void adjustIntervalRange(int range) {
		intervalRange = Math.max(range, 1);
		intervalSlider.setValue(Math.min(intervalSlider.getValue(), intervalRange));
		intervalSlider.setMaximum(intervalRange);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The snapshot is retaken on every show, so a Cancel reverts only the edits made since
			// this particular show.
			copy = new Data();
		}
		super.setVisible(visible);
	}

	/**
	 * Call this before setVisible(true) so that the snapshot, and therefore Cancel, keeps these
	 * values. rMax and deltaR are written with Double.toString, not with the formatter.
	 */
	public void setSettings(PairFuncSettings settings) {
		intervalSlider.setValue(settings.getStepInterval());
		periodicCheckBox.setSelected(settings.isPeriodic());
		rMaxTextField.setText(Double.toString(settings.getRMax()));
		deltaRTextField.setText(Double.toString(settings.getDeltaR()));
	}

	private void initGUI() {
		final String titleString = ResourceManager.getString("ANA_COND_MORE");
		final String okString = ResourceManager.getString("OK_BUTTON");
		final String cancelString = ResourceManager.getString("CANCEL_BUTTON");
		final String simCondString = ResourceManager.getString("ANA_COND_SIM_COND");
		final String cutOffString = ResourceManager.getString("ANA_COND_CUTOFF_VALUE") + ":";
		final String applyPerioString = ResourceManager.getString("ANA_COND_APPLY_PERIO");
		final String intervalString = ResourceManager.getString("ANA_COND_TIME_INTERVAL");
		final String rmaxString = ResourceManager.getString("ANA_COND_RMAX") + ":";
		final String samplingString = ResourceManager.getString("ANA_COND_SAMPLING");
		final String deltarString = ResourceManager.getString("ANA_COND_DELTAR") + ":";
		final String angString = "[" + ResourceManager.getString("ANA_COND_ANGSTROM") + "]";
		try {
			setTitle(titleString);
			setModal(true);
			// Closing with the window's close control is the same as Cancel.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					cancelButton.doClick();
				}
			});
			GridBagLayout thisLayout = new GridBagLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				condPanel = new JPanel();
				GridLayout condPanelLayout = new GridLayout(2, 1, 5, 5);
				condPanel.setLayout(condPanelLayout);
				condPanel.setBorder(BorderFactory.createTitledBorder(simCondString));
				{
					cutoffPanel = new JPanel(new java.awt.FlowLayout(FlowLayout.LEFT));
					cutOffStatLabel = new JLabel(cutOffString);
					cutoffPanel.add(cutOffStatLabel);
					cutOffLabel = new JLabel();
					cutOffLabel.setText(formatter.format(cutOff));
					cutoffPanel.add(cutOffLabel);
					condPanel.add(cutoffPanel);
				}
				{
					periodicCheckBox = new JCheckBox(applyPerioString);
					// Periodic boundaries start selected until setSettings or the user changes
					// them.
					periodicCheckBox.setSelected(true);
					condPanel.add(periodicCheckBox);
				}
			}
			{
				intervalPanel = new JPanel();
				GridBagLayout intervalPanelLayout = new GridBagLayout();
				intervalPanel.setLayout(intervalPanelLayout);
				intervalPanel.setBorder(BorderFactory.createTitledBorder(intervalString));
				{
					intervalSlider = new JSlider();
					intervalSlider.setMinimum(1);
					intervalSlider.setValue(1);
					intervalSlider.setMaximum(intervalRange);
					intervalSlider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
					});
					intervalPanel.add(intervalSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					intervalTextField = new JTextField();
					intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
					intervalTextField.setColumns(6);
					intervalTextField.setEditable(true);
					intervalTextField.setEnabled(true);
				}
				// Losing focus commits a typed whole number to the slider only when it lies within
				// [minimum, maximum] and differs from the current value. For example, with maximum
				// 10, "12" or "abc" leaves the slider unchanged, and the field keeps the rejected
				// text until the slider next moves.
				intervalTextField.addFocusListener(new FocusListener() {
					public void focusLost(FocusEvent e) {
						try {
							int value = Integer.parseInt(intervalTextField.getText());
							if (value < intervalSlider.getMinimum() || value > intervalSlider.getMaximum())
								return;
							if (value == intervalSlider.getValue())
								return;
							intervalSlider.setValue(value);
						}
						catch (NumberFormatException nfe) {
						}
					}

					public void focusGained(FocusEvent e) {
					}
				});
				// Pressing Enter applies the same checks as losing focus, so either way of
				// committing gives the same result.
				intervalTextField.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							int value = Integer.parseInt(intervalTextField.getText());
							if (value < intervalSlider.getMinimum() || value > intervalSlider.getMaximum())
								return;
							if (value == intervalSlider.getValue())
								return;
							intervalSlider.setValue(value);
						}
						catch (NumberFormatException nfe) {
						}
					}
				});
				intervalPanel.add(intervalTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				intervalPanelLayout.rowWeights = new double[] { 0.1 };
				intervalPanelLayout.rowHeights = new int[] { 7 };
				// Nearly all spare width goes to the slider column, which fills horizontally,
				// while the text field keeps its six-column size.
				intervalPanelLayout.columnWeights = new double[] { 0.99, 0.01 };
				intervalPanelLayout.columnWidths = new int[] { 7, 7 };
			}
			{
				samplingPanel = new JPanel();
				GridBagLayout samplingPanelLayout = new GridBagLayout();
				samplingPanel.setLayout(samplingPanelLayout);
				samplingPanel.setBorder(BorderFactory.createTitledBorder(samplingString));
				{
					rMaxLabel = new JLabel(rmaxString);
				}
				{
					rMaxTextField = new JTextField();
					// rMax starts at the cutoff value, formatted to at most three decimals.
					rMaxTextField.setText(formatter.format(cutOff));
					rMaxTextField.setColumns(5);
				}
				{
					angstLabel = new JLabel(angString);
				}
				{
					angst2Label = new JLabel(angString);
				}
				{
					deltaRTextField = new JTextField();
					// Default sampling step, formatted as "0.05" or its equivalent in the default
					// locale.
					deltaRTextField.setText(formatter.format(0.05));
					deltaRTextField.setColumns(5);
					samplingPanel.add(deltaRTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					deltaRLabel = new JLabel(deltarString);
					samplingPanel.add(deltaRLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					samplingPanel.add(angst2Label, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					samplingPanel.add(rMaxTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					samplingPanel.add(rMaxLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					samplingPanel.add(angstLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					spacerLabel = new JLabel();
					samplingPanel.add(spacerLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					spacer2Label = new JLabel();
					samplingPanel.add(spacer2Label, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				samplingPanelLayout.rowWeights = new double[] { 0.1, 0.1 };
				samplingPanelLayout.rowHeights = new int[] { 7, 7 };
				// The empty spacer labels in column 3 take 0.97 of the spare width, which keeps
				// the labels, fields and unit labels packed at the left.
				samplingPanelLayout.columnWeights = new double[] { 0.01, 0.01, 0.01, 0.97 };
				samplingPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			}
			this
					.getContentPane()
					.add(
							condPanel,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
									5, 5, 5, 5), 0, 0));
			this
					.getContentPane()
					.add(
							intervalPanel,
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
									5, 5, 5, 5), 0, 0));
			// The internal padding of 10 and 20 makes the sampling panel 10 pixels wider and 20
			// pixels taller than its preferred size.
			this
					.getContentPane()
					.add(
							samplingPanel,
							new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
									5, 5, 5, 5), 10, 20));
			{
				buttonPanel = new javax.swing.JPanel(new java.awt.FlowLayout(FlowLayout.RIGHT));
				buttonGridPanel = new javax.swing.JPanel();
				GridLayout buttonGridPanelLayout = new GridLayout(1, 1, 5, 5);
				buttonGridPanelLayout.setColumns(1);
				buttonPanel.add(buttonGridPanel);
				buttonGridPanel.setLayout(buttonGridPanelLayout);
				{
					okButton = new JButton(okString);
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// On a parse error, the message box is shown and the dialog stays open
							// with the user's text untouched.
							String error = validateInput();
							if (error != null) {
								JOptionPane.showMessageDialog(PairCorrelationFunctionMoreDialog.this, error, titleString,
										JOptionPane.ERROR_MESSAGE);
								return;
							}
							setVisible(false);
						}
					});
					buttonGridPanel.add(okButton);
				}
				{
					cancelButton = new javax.swing.JButton(cancelString);
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The snapshot is written back after hiding, and the restored slider
							// value also resets the interval text through the change listener.
							setVisible(false);
							if (copy != null) {
								copy.apply();
							}
						}
					});
					buttonGridPanel.add(cancelButton);
				}
				this.getContentPane().add(buttonPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));
			}
			thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			thisLayout.rowHeights = new int[] { 7, 7, 7, 7 };
			thisLayout.columnWeights = new double[] { 0.1 };
			thisLayout.columnWidths = new int[] { 7 };
			// Sizes the dialog to the preferred sizes of the panels laid out above.
			pack();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when both sampling fields parse. Otherwise it returns the localized prefix
	 * followed by the parse exception's message. A parse error in rMax stops the check before
	 * deltaR is read.
	 */
	private String validateInput() {
		try {
			Util.parseDouble(rMaxTextField.getText());
			Util.parseDouble(deltaRTextField.getText());
		}
		catch (NumberFormatException nfe) {
			String strErr = ResourceManager.getString("ANA_COND_ERR_001") + " : ";
			return strErr + nfe.getLocalizedMessage();
		}
		return null;
	}

	/**
	 * Keeps the text field equal to the slider on every change, whether it comes from dragging, a
	 * committed entry, setSettings or a restore.
	 */
	private void sliderStateChanged(ChangeEvent evt) {
		intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
	}

	/**
	 * Holds rMax and deltaR as raw text, so a restore brings back exactly what was shown, even
	 * text that does not parse.
	 */
	private class Data {
		private int interval;
		private boolean periodic;
		private String rMax;
		private String deltaR;

		public Data() {
			interval = intervalSlider.getValue();
			periodic = periodicCheckBox.isSelected();
			rMax = rMaxTextField.getText();
			deltaR = deltaRTextField.getText();
		}

		/**
		 * The slider is set last, and its change listener rewrites the interval text to match.
		 */
		public void apply() {
			rMaxTextField.setText(rMax);
			deltaRTextField.setText(deltaR);
			periodicCheckBox.setSelected(periodic);
			intervalSlider.setValue(interval);
		}
	}

	private JPanel condPanel;
	private JLabel cutOffStatLabel;
	private JLabel angstLabel;
	private JLabel spacer2Label;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel deltaRLabel;
	private JTextField deltaRTextField;
	private JLabel spacerLabel;
	private JPanel cutoffPanel;
	private JLabel angst2Label;
	private JTextField rMaxTextField;
	private JLabel rMaxLabel;
	private JPanel samplingPanel;
	private JTextField intervalTextField;
	private JSlider intervalSlider;
	private JPanel intervalPanel;
	private JCheckBox periodicCheckBox;
	private JLabel cutOffLabel;
}
