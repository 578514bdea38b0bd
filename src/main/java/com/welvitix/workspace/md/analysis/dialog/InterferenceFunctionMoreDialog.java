/*
 * A modal Swing dialog that gathers extra settings for an interference function analysis: a
 * time-interval slider mirrored by a text field, a periodic flag, an x-axis and y-axis choice, and
 * r and s sampling values. Callers build it with an interval range and cutoff, may push stored
 * values in through setSettings, show it, and read the getters once it closes. Each
 * setVisible(true) snapshots part of the form into a Data copy, which Cancel or the window close
 * control writes back. OK only hides the dialog once every sampling field parses. The x-axis radio
 * buttons rewrite the lower sampling row's labels, units and default texts.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.InterferenceFunctionSettings;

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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InterferenceFunctionMoreDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = -3512506568893586180L;

	
	/**
	 * Snapshot taken on every setVisible(true) and applied by Cancel. It is null until the dialog
	 * has been shown once.
	 */
	private Data copy;

	/**
	 * Maximum of the interval slider. Both the second constructor and adjustIntervalRange clamp it
	 * to at least 1, while the frame-only constructor leaves it at 0.
	 */
	private int intervalRange;

	/**
	 * Cutoff shown read-only in the conditions panel and also used as the starting r max text.
	 */
	private float cutOff;
	/**
	 * Default-locale number format with 0 to 3 fraction digits, so 100 shows as "100", 0.05 as
	 * "0.05" and 1.5418 as "1.542".
	 */
	private NumberFormat formatter;

	private JPanel condPanel;
	private JLabel cutOffStatLabel;
	private JLabel angstLabel;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel deltaRLabel;
	private JTextField deltaRTextField;
	private JLabel angst2Label;
	private JTextField rMaxTextField;
	private JLabel rMaxLabel;
	private JPanel samplingPanel;

	private JTextField intervalTextField;
	private JSlider intervalSlider;
	private JPanel intervalPanel;
	private JCheckBox periodicCheckBox;
	private JLabel cutOffLabel;
	private JRadioButton thetaRadioButton;
	private JRadioButton sRadioButton;
	private JRadioButton iRadioButton;
	private JRadioButton sIRadioButton;
	private JRadioButton sSIRadioButton;
	private JLabel sMaxLabel;
	private JTextField sMaxTextField;
	private JPanel sPanel;
	private JPanel rPanel;
	private JPanel cutoffPanel;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JLabel inverseAngstLabel;
	private JLabel inverseAngst2Label;
	private JTextField deltaSTextField;
	private JLabel deltaSLabel;
	private JSeparator separator;
	private JPanel xPanel;
	private JPanel yPanel;
	private ButtonGroup xAxisButtonGroup;
	private ButtonGroup yAxisButtonGroup;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Builds and shows the dialog on the event dispatch thread with a throwaway frame, so
		// intervalRange and cutOff keep their zero defaults.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				InterferenceFunctionMoreDialog inst = new InterferenceFunctionMoreDialog(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * The formatter must exist before initGUI, because initGUI formats cutOff (0 here) and every
	 * default text.
	 */
	public InterferenceFunctionMoreDialog(JFrame frame) {
		super(frame);
		formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(0);
		formatter.setMaximumFractionDigits(3);
		initGUI();
	}

	/**
	 * A range of 0 or less becomes 1, so the slider never has a maximum below its minimum of 1.
	 * Centering happens after initGUI has packed the dialog, so the final size is known.
	 */
	public InterferenceFunctionMoreDialog(JDialog frame, int intervalRange, float cutOff) {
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
	 * doClick fires each radio button's action listener, and the x-axis listeners reset the s max
	 * and delta s texts to that axis's defaults. The setText calls further down must therefore
	 * stay after the clicks, or the stored values would be overwritten. Xcoord 0 selects s and any
	 * other value selects 2θ. Ycoord 0 selects I, 1 selects sI and anything else selects s²I.
	 * Double.toString writes 17 as "17.0", not in the formatter's style.
	 */
	public void setSettings(InterferenceFunctionSettings settings) {
		// The slider model clamps a stored interval that lies outside 1..intervalRange to the
		// nearest bound.
		intervalSlider.setValue(settings.getInterval());
		
		if (settings.getXcoord() == 0){
			sRadioButton.doClick();
		}
		else{
			thetaRadioButton.doClick();
		}
		
		if (settings.getYcoord() == 0){
			iRadioButton.doClick();
		}
		else if (settings.getYcoord() == 1){
			sIRadioButton.doClick();
		}
		else{
			sSIRadioButton.doClick();
		}

		rMaxTextField.setText(Double.toString(settings.getRMax()));
		deltaRTextField.setText(Double.toString(settings.getDeltaR()));
		sMaxTextField.setText(Double.toString(settings.getSMax()));
		deltaSTextField.setText(Double.toString(settings.getDeltaS()));
		
		periodicCheckBox.setSelected(settings.isPeriodic());
	}

	/**
	 * The value is lowered before the maximum is set. Example: range 5 with value 8 gives value 5,
	 * then maximum 5. Each change fires sliderStateChanged, so the text field follows.
	 */
	public void adjustIntervalRange(int range) {
		intervalRange = Math.max(range, 1);
		intervalSlider.setValue(Math.min(intervalSlider.getValue(), intervalRange));
		intervalSlider.setMaximum(intervalRange);
	}

	/**
	 * The dialog is modal, so super.setVisible(true) blocks until it is hidden. The snapshot
	 * therefore has to be taken before that call, or it would capture the edited values instead of
	 * the starting ones.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			copy = new Data();
		}
		super.setVisible(visible);
	}

	public int getIntervalValue() {
		return intervalSlider.getValue();
	}

	/**
	 * Each sampling getter parses the field text with Util.parseDouble, which validateInput
	 * expects to throw NumberFormatException on bad text. These getters do not catch it, so read
	 * them after OK has passed validation.
	 */
	public double getRMax() {
		return Util.parseDouble(rMaxTextField.getText());
	}

	public double getDeltaR() {
		return Util.parseDouble(deltaRTextField.getText());
	}
	

	public double getSMax() {
		return Util.parseDouble(sMaxTextField.getText());
	}

	public double getDeltaS() {
		return Util.parseDouble(deltaSTextField.getText());
	}
	

	public boolean isPeriodic() {
		return periodicCheckBox.isSelected();
	}

	/**
	 * Returns 0 for s and 1 for 2θ, the same codes setSettings reads. The starting value of 1 is
	 * also returned if neither button is selected.
	 */
	public int getXcoord() {
		int xcoord = 1;	//s or theta
		if (sRadioButton.isSelected()) {
			xcoord = 0;		//s
		} else if (thetaRadioButton.isSelected()) {
			xcoord = 1;		//theta
		} 			
		return xcoord;
	}	
	

	/**
	 * Returns 0 for I, 1 for sI and 2 for s²I, matching setSettings. It falls back to 1 when no
	 * button is selected.
	 */
	public int getYcoord() {
		int ycoord = 1;
		if (iRadioButton.isSelected()) {
			ycoord = 0;		//Intensity
		} else if (sIRadioButton.isSelected()) {
			ycoord = 1;		//sI
		} else if (sSIRadioButton.isSelected()) {
			ycoord = 2;		//s^2I
		}
		return ycoord;
	}		

	private void initGUI() {

		// Every label text is fetched up front because several of these locals are captured by the
		// x-axis listeners. Field labels get a trailing ":" and unit labels are wrapped in
		// brackets.
		String titleString = ResourceManager.getString("ANA_COND_MORE");
		String okString = ResourceManager.getString("OK_BUTTON");
		String cancelString = ResourceManager.getString("CANCEL_BUTTON");

		String simCondString = ResourceManager.getString("ANA_COND_SIM_COND");
		String cutOffString = ResourceManager.getString("ANA_COND_CUTOFF_VALUE") + ":";
		String applyPerioString = ResourceManager.getString("ANA_COND_APPLY_PERIO");
		String intervalString = ResourceManager.getString("ANA_COND_TIME_INTERVAL");
		String xaxisString = ResourceManager.getString("ANA_COND_XAXIS");
		String yaxisString = ResourceManager.getString("ANA_COND_YAXIS");
		String sString = ResourceManager.getString("ANA_COND_S");
		String n2thetaString = ResourceManager.getString("ANA_COND_2THETA");
		String isString = ResourceManager.getString("ANA_COND_IS");
		String sisString = ResourceManager.getString("ANA_COND_SIS");
		String ssisString = ResourceManager.getString("ANA_COND_SSIS");
		String samplingString = ResourceManager.getString("ANA_COND_SAMPLING");
		String rmaxString = ResourceManager.getString("ANA_COND_RMAX") + ":";
		String smaxString = ResourceManager.getString("ANA_COND_SMAX") + ":";
		String deltarString = ResourceManager.getString("ANA_COND_DELTAR") + ":";
		String deltasString = ResourceManager.getString("ANA_COND_DELTAS") + ":";
		String lambdaString = ResourceManager.getString("ANA_COND_LAMBDA") + ":";
		String outputString = ResourceManager.getString("ANA_COND_OUTPUT") + ":";
		String pointsString = ResourceManager.getString("ANA_COND_POINTS");
		String angString = "[" + ResourceManager.getString("ANA_COND_ANGSTROM") + "]";
		String n1aString = "[" + ResourceManager.getString("ANA_COND_1A") + "]";

		
		// An exception anywhere in the layout is printed and swallowed, leaving the dialog only
		// partly built.
		try {
			setTitle(titleString);
			setModal(true);			
			// Closing with the window's close control is the same as Cancel.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					// Routing through doClick makes closing run the Cancel listener, so the
					// snapshot is restored the same way.
					cancelButton.doClick();
				}
			});

			GridBagLayout thisLayout = new GridBagLayout();
			getContentPane().setLayout(thisLayout);
			{
				condPanel = new JPanel();
				GridBagLayout condPanelLayout = new GridBagLayout();
				condPanelLayout.rowWeights = new double[] { 0.1, 0.1 };
				condPanelLayout.rowHeights = new int[] { 7, 7 };
				condPanelLayout.columnWeights = new double[] { 0.1 };
				condPanelLayout.columnWidths = new int[] { 7 };
				condPanel.setLayout(condPanelLayout);
				condPanel.setBorder(BorderFactory.createTitledBorder(simCondString));
				{
					periodicCheckBox = new JCheckBox(applyPerioString);
					condPanel.add(periodicCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					// The periodic box starts checked until setSettings or a snapshot restore
					// changes it.
					periodicCheckBox.setSelected(true);
				}
				{
					cutoffPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					condPanel.add(cutoffPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					{
						cutOffStatLabel = new JLabel(cutOffString);
						cutoffPanel.add(cutOffStatLabel);
					}
					{
						cutOffLabel = new JLabel();
						cutoffPanel.add(cutOffLabel);
						// Only shows the cutoff through the formatter, so 12.34567 appears as
						// "12.346". Nothing here edits it.
						cutOffLabel.setText(formatter.format(cutOff));
					}
				}
			}
			{
				intervalPanel = new JPanel();
				GridBagLayout intervalPanelLayout = new GridBagLayout();
				intervalPanel.setLayout(intervalPanelLayout);
				intervalPanel.setBorder(BorderFactory.createTitledBorder(intervalString));
				{
					intervalSlider = new JSlider();
					intervalPanel.add(intervalSlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					// The minimum and value are set before the maximum, so the slider starts at 1.
					intervalSlider.setMinimum(1);
					intervalSlider.setValue(1);
					intervalSlider.setMaximum(intervalRange);
					// Every slider change, from the user or from setValue, is copied into the text
					// field by sliderStateChanged.
					intervalSlider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent evt) {
							sliderStateChanged(evt);
						}
					});
				}
				{
					intervalTextField = new JTextField();
					intervalPanel.add(intervalTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
					intervalTextField.setColumns(6);
					intervalTextField.setEditable(true);
					intervalTextField.setEnabled(true);
					// Losing focus commits typed text only if it is an integer within the slider's
					// range and differs from the current value. With a maximum of 10, typing 25 or
					// "abc" leaves the slider as it was, and the text stays as typed until the
					// slider next changes.
					intervalTextField.addFocusListener(new FocusListener() {
						public void focusLost(FocusEvent e) {
							try {
								int value = Integer.parseInt(intervalTextField.getText());
								if (value >= intervalSlider.getMinimum() && value <= intervalSlider.getMaximum() && value != intervalSlider.getValue()) {
									intervalSlider.setValue(value);
								}
							} catch (NumberFormatException e1) {
								// ignore
							}
						}

						public void focusGained(FocusEvent e) {
						}
					});
					// Pressing Enter applies the same rule as losing focus.
					intervalTextField.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								int value = Integer.parseInt(intervalTextField.getText());
								if (value >= intervalSlider.getMinimum() && value <= intervalSlider.getMaximum() && value != intervalSlider.getValue()) {
									intervalSlider.setValue(value);
								}
							} catch (NumberFormatException e1) {
								// ignore
							}
						}
					});
				}
				intervalPanelLayout.rowWeights = new double[] { 0.1 };
				intervalPanelLayout.rowHeights = new int[] { 7 };
				// The 0.99 weight gives the slider column nearly all spare width, keeping the text
				// field at its six-column size.
				intervalPanelLayout.columnWeights = new double[] { 0.99, 0.01 };
				intervalPanelLayout.columnWidths = new int[] { 7, 7 };
			}

			{
				xPanel = new JPanel();
				GridBagLayout xPanelLayout = new GridBagLayout();
				xPanel.setLayout(xPanelLayout);
				xPanel.setBorder(BorderFactory.createTitledBorder(xaxisString));
				{
					sRadioButton = new JRadioButton(sString);
					sRadioButton.addActionListener(new ActionListener() {
				
						// Switching to s relabels the lower row as s max and delta s, both in 1/Å
						// units. It also replaces any typed values with the defaults 17 and 0.1.
						public void actionPerformed(ActionEvent evt) {
							sMaxLabel.setText(smaxString);
							sMaxTextField.setText(formatter.format(17.0));	
							inverseAngstLabel.setText(n1aString);
							inverseAngst2Label.setText(n1aString);	
							deltaSTextField.setText(formatter.format(0.1));
							deltaSLabel.setText(deltasString);	
						}
					});
					xPanel.add(sRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					

					}
					{
					thetaRadioButton = new JRadioButton(n2thetaString);
					// 2θ is the starting axis, and the lower sampling row is created with this
					// listener's labels and default texts to match.
					thetaRadioButton.setSelected(true);
					thetaRadioButton.addActionListener(new ActionListener() {
				
						// Switching to 2θ relabels the lower row as lambda in Å and output in
						// points. The defaults become 1.5418, shown as "1.542", and 100.
						public void actionPerformed(ActionEvent evt) {
							sMaxLabel.setText(lambdaString);
							sMaxTextField.setText(formatter.format(1.5418));
							inverseAngstLabel.setText(angString);
							inverseAngst2Label.setText(pointsString);
							deltaSTextField.setText(formatter.format(100));
							deltaSLabel.setText(outputString);
						}
					});	
					xPanel.add(thetaRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				xPanelLayout.rowWeights = new double[] { 0.1 };
				xPanelLayout.rowHeights = new int[] { 7 };
				xPanelLayout.columnWeights = new double[] { 0.1, 0.1 };
				xPanelLayout.columnWidths = new int[] { 7, 7 };
			}

			{
				yPanel = new JPanel();
				GridBagLayout yPanelLayout = new GridBagLayout();
				yPanel.setLayout(yPanelLayout);
				yPanel.setBorder(BorderFactory.createTitledBorder(yaxisString));
				{
					iRadioButton = new JRadioButton(isString);
					iRadioButton.addActionListener(new ActionListener() {
						
						public void actionPerformed(ActionEvent evt) {				
							
						}
					});
					yPanel.add(iRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					sIRadioButton = new JRadioButton(sisString);
					// sI is the starting y-axis selection, the same one getYcoord returns when
					// nothing is selected.
					sIRadioButton.setSelected(true);
					sIRadioButton.addActionListener(new ActionListener() {
						
						public void actionPerformed(ActionEvent evt) {				
							
						}
					});
					yPanel.add(sIRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					sSIRadioButton = new JRadioButton(ssisString);
					sSIRadioButton.addActionListener(new ActionListener() {
						
						public void actionPerformed(ActionEvent evt) {				
							
						}
					});				
					yPanel.add(sSIRadioButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
				yPanelLayout.rowWeights = new double[] { 0.1 };
				yPanelLayout.rowHeights = new int[] { 7 };
				yPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1 };
				yPanelLayout.columnWidths = new int[] { 7, 7, 7 };
			}

			{
				samplingPanel = new JPanel();
				GridBagLayout samplingPanelLayout = new GridBagLayout();
				samplingPanel.setLayout(samplingPanelLayout);
				samplingPanel.setBorder(BorderFactory.createTitledBorder(samplingString));

				{
					// Row 0 holds the r max label, field and Å unit, and row 1 holds delta r. The
					// fourth, empty column's weight of 0.97 takes the spare width, so the first
					// three columns stay packed to the left.
					rPanel = new JPanel();
					GridBagLayout rPanelLayout = new GridBagLayout();
					rPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
					rPanelLayout.rowHeights = new int[] { 7, 7 };
					rPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.97 };
					rPanelLayout.rowWeights = new double[] { 0.1, 0.1 };
					rPanel.setLayout(rPanelLayout);
					{
						angst2Label = new JLabel(angString);
						rPanel.add(angst2Label, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						deltaRTextField = new JTextField();
						// Delta r starts at 0.05.
						deltaRTextField.setText(formatter.format(0.05));
						deltaRTextField.setColumns(4);
						rPanel.add(deltaRTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
					}
					{
						deltaRLabel = new JLabel(deltarString);
						rPanel.add(deltaRLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						rMaxLabel = new JLabel(rmaxString);
						rPanel.add(rMaxLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						rMaxTextField = new JTextField();
						rMaxTextField.setColumns(4);
						// R max starts at the cutoff, so a cutoff of 8.5 shows "8.5".
						rMaxTextField.setText(formatter.format(cutOff));
						rPanel.add(rMaxTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
					}
					{
						angstLabel = new JLabel(angString);
						rPanel.add(angstLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
				}
				{
					separator = new JSeparator();
				}
				{
					// Same four-column grid as the r panel. The x-axis buttons rewrite its labels,
					// units and texts at run time, and it is created in the 2θ state.
					sPanel = new JPanel();
					GridBagLayout sPanelLayout = new GridBagLayout();
					sPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
					sPanelLayout.rowHeights = new int[] { 7, 7 };
					sPanelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.97 };
					sPanelLayout.rowWeights = new double[] { 0.1, 0.1 };
					sPanel.setLayout(sPanelLayout);
					{
						inverseAngst2Label = new JLabel(pointsString);
						sPanel.add(inverseAngst2Label, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						deltaSTextField = new JTextField();
						// Starts at 100, the 2θ default that the output label describes.
						deltaSTextField.setText(formatter.format(100));
						deltaSTextField.setColumns(4);
						sPanel.add(deltaSTextField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
					}
					{
						deltaSLabel = new JLabel(outputString);
						sPanel.add(deltaSLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						inverseAngstLabel = new JLabel(angString);
						sPanel.add(inverseAngstLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						sMaxTextField = new JTextField();
						// Starts at 1.5418, which the three-digit formatter shows as "1.542".
						sMaxTextField.setText(formatter.format(1.5418));
						sMaxTextField.setColumns(4);
						sPanel.add(sMaxTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
					}
					{
						sMaxLabel = new JLabel(lambdaString);
						sPanel.add(sMaxLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
				}
				// Stacks the r rows, the separator and the s rows vertically inside the sampling
				// border.
				samplingPanel.add(rPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
				samplingPanel.add(separator, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				samplingPanel.add(sPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
				samplingPanelLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
				samplingPanelLayout.rowHeights = new int[] { 7, 7, 7 };
				samplingPanelLayout.columnWeights = new double[] { 0.1 };
				samplingPanelLayout.columnWidths = new int[] { 7 };

			}

			{
				buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				// The one-row grid gives OK and Cancel equal widths, and the outer FlowLayout
				// pushes the pair to the right edge.
				buttonGridPanel = new JPanel(new GridLayout(1, 2, 5, 5));
				{
					okButton = new JButton(okString);
					buttonGridPanel.add(okButton);
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The dialog hides only when validateInput returns null, which also
							// releases the modal wait in the caller. On an error, the message is
							// shown and the dialog stays open with the typed values.
							String error = validateInput();
							if (error != null) {
								JOptionPane.showMessageDialog(InterferenceFunctionMoreDialog.this, error, "Input validation", JOptionPane.ERROR_MESSAGE);
							} else {
								setVisible(false);
							}
						}
					});
				}
				{
					cancelButton = new JButton(cancelString);
					buttonGridPanel.add(cancelButton);
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Cancel hides the dialog first, then writes the snapshot back. Only
							// the interval, periodic flag, r max and delta r are restored, so the
							// axis choice and the s row keep their edits.
							setVisible(false);
							// The copy is null only if setVisible(true) has not yet run.
							if (copy != null) {
								copy.apply();
							}
						}
					});
				}
				buttonPanel.add(buttonGridPanel);
			}
			// Content rows from top to bottom: conditions, interval, x-axis, y-axis, sampling,
			// buttons. The buttons row gets extra space above it.
			getContentPane().add(condPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(intervalPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(xPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(yPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(samplingPanel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			getContentPane().add(buttonPanel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 5, 5, 5), 0, 0));
			thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
			thisLayout.rowHeights = new int[] { 7, 7, 7, 7, 7, 7 };
			thisLayout.columnWeights = new double[] { 0.1 };
			thisLayout.columnWidths = new int[] { 7 };
			pack();

			// create groups
			xAxisButtonGroup = new ButtonGroup();
			// The groups are created after the buttons' starting selections, and each one keeps
			// its single preselected button (2θ and sI) as the group's selection. From then on the
			// buttons are mutually exclusive.
			xAxisButtonGroup.add(sRadioButton);
			xAxisButtonGroup.add(thetaRadioButton);

			yAxisButtonGroup = new ButtonGroup();
			yAxisButtonGroup.add(iRadioButton);
			yAxisButtonGroup.add(sIRadioButton);
			yAxisButtonGroup.add(sSIRadioButton);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses s max, delta s, r max and delta r in that order and stops at the first failure. It
	 * returns the localized prefix plus the exception message, or null when all four parse. The
	 * interval is not checked because the slider always holds an in-range integer.
	 */
	private String validateInput() {
		try {
			Util.parseDouble(sMaxTextField.getText());
			Util.parseDouble(deltaSTextField.getText());
			Util.parseDouble(rMaxTextField.getText());
			Util.parseDouble(deltaRTextField.getText());
		} catch (NumberFormatException nfe) {
			String strErr = ResourceManager.getString("ANA_COND_ERR_001") + " : ";
			return strErr + nfe.getLocalizedMessage();
		}
		return null;
	}

	private void sliderStateChanged(ChangeEvent evt) {
		// Runs for every slider change, including those from setSettings, adjustIntervalRange and
		// Data.apply, so the text field always shows the committed value.
		intervalTextField.setText(String.valueOf(intervalSlider.getValue()));
	}

	/**
	 * copy of original values
	 */
	private class Data {
		/**
		 * Holds only the interval, periodic flag and the r max and delta r texts. The r values are
		 * kept as raw strings, so restoring brings back exactly what was in the fields, even
		 * unparsable text.
		 */
		private int interval;
		private boolean periodic;
		private String rMax;
		private String deltaR;

		/**
		 * Reads the controls directly, so it can only be built after initGUI has created them,
		 * which setVisible(true) guarantees.
		 */
		public Data() {
			interval = intervalSlider.getValue();
			periodic = periodicCheckBox.isSelected();
			rMax = rMaxTextField.getText();
			deltaR = deltaRTextField.getText();
		}

		/**
		 * Writes the saved values back into the controls. The slider value passes through the
		 * current model bounds, so a saved interval of 8 becomes 5 if adjustIntervalRange(5) ran
		 * meanwhile, and the text field follows through sliderStateChanged.
		 */
		public void apply() {
			rMaxTextField.setText(rMax);
			deltaRTextField.setText(deltaR);
			periodicCheckBox.setSelected(periodic);
			intervalSlider.setValue(interval);
		}
	}

}
