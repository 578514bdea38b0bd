/*
 * Modal Swing dialog that lets the user choose how atoms are colored. The choices are atom type,
 * which uses no legend, or temperature, potential or internal energy, which use a ColorLegend with
 * an automatic or manual value range, a color count and an option to hide out-of-range atoms. The
 * legend-taking constructor builds the widgets and then reads the incoming legend back into them
 * by clicking radio buttons in code, so the same listeners that react to the user also set which
 * controls are enabled. OK validates the manual range, rebuilds the legend and sets applyNeeded,
 * while Cancel only hides the dialog. Because the dialog is modal, setVisible(true) returns only
 * once it closes, and callers then read getLegend and isApplyNeeded.
 */
package com.welvitix.workspace.md.visualization;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ColorLegend;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class SetAtomicConfigurationColoringDialog extends javax.swing.JDialog {
	

	private static final long serialVersionUID = 1L;
	/**
	 * Upper bound of the color-count spinner; the lower bound is 1 and the start value is 7.
	 */
	private static final int MAX_NUM_OF_COLORS = 256;
	
	/**
	 * Colored-by names passed to ColorLegend; indexes 0, 1 and 2 pair with range source codes 5, 7
	 * and 6 in makeNewLegend.
	 */
	private static final String[] LABELS = { "Temperature", "Potential", "Internal Energy" };

	/**
	 * Legend being edited, where null means coloring by atom type; OK replaces it, Cancel leaves
	 * it as given, and getLegend returns it.
	 */
	private ColorLegend legend;

	private JPanel coloredByPanel;
	private JRadioButton atomTypeRadioButton;
	private JRadioButton temperatureRadioButton;
	private JRadioButton potentialRadioButton;
	private JRadioButton internalEnergyRadioButton;
	private JPanel colorByRangePanel;
	private JRadioButton autoRadioButton;
	private JRadioButton manualRadioButton;
	private JLabel minLabel;
	private JLabel maxLabel;
	private JTextField minTextField;
	private JTextField maxTextField;
	private JLabel numOfColorsLabel;
	private JSpinner numOfColorsSpinner;
	private SpinnerNumberModel numOfColorsModel;
	private JCheckBox hideOutOfRangeCheckBox;

	private ButtonGroup coloredByGroup;
	private ButtonGroup colorByRangeGroup;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Set true only by a successful OK and false by Cancel; it stays false if the dialog is closed
	 * without either button.
	 */
	private boolean applyNeeded;

	private boolean attributesDialogNeeded;

	
	/**
	 * Standalone launcher that shows the dialog on the Swing event thread through the JFrame
	 * constructor, so no legend is loaded.
	 */
	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JFrame frame = new JFrame();
				SetAtomicConfigurationColoringDialog inst = new SetAtomicConfigurationColoringDialog(
						frame);
				inst.setVisible(true);
			}
		});
	}
	
	 /**
	  * Order matters: initGUI creates every widget the later calls touch,
	  * colorByRangeRadioButtonsActionPerformed applies the default Auto state (range fields and
	  * hide check box disabled), and updateColoringDialog then selects the options that match the
	  * given legend.
	  */
	 public SetAtomicConfigurationColoringDialog(javax.swing.JDialog frame, ColorLegend legend) {
		    super(frame);
		    this.legend = legend;
		    initGUI();
		    colorByRangeRadioButtonsActionPerformed();
		    updateColoringDialog();
		    if (frame != null)
		      setLocationRelativeTo(frame);
		  }
	 
	 	/**
	 	 * Builds the widgets only; legend stays null and nothing is read back, so the dialog
	 	 * starts on atom type.
	 	 */
	 	public SetAtomicConfigurationColoringDialog(JFrame frame) {
			super(frame);
			initGUI();
		}
	 	
	 	
		/**
		 * Places the colored-by panel at grid cell (0,0) and the range panel at (1,0), with the
		 * OK/Cancel row below spanning both columns and aligned right. Any exception during
		 * building is printed, leaving the dialog partly built.
		 */
		private void initGUI() {
			try {
				getContentPane().setLayout(new GridBagLayout());
				setTitle(ResourceManager.getString("COLORING"));
				setModal(true);
				GridBagConstraints constraints = new GridBagConstraints();
				constraints.insets = new Insets(10, 10, 10, 10);
				{
					coloredByPanel = new JPanel(new GridLayout(4, 1, 10, 10));
					coloredByPanel.setBorder(BorderFactory
							.createTitledBorder(ResourceManager.getString("COLORED_BY")));
					{
						atomTypeRadioButton = new JRadioButton();
						atomTypeRadioButton.setText(ResourceManager.getString("ATOM_TYPE"));
						// Atom type is the default, and choosing it disables every range control
						// because no legend is built for it.
						atomTypeRadioButton.setSelected(true);
						atomTypeRadioButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent evt) {
								setColorBarRangeEnable(false);
							}
						});
						getColoredByGroup().add(atomTypeRadioButton);
					}
					{
						temperatureRadioButton = new JRadioButton();
						temperatureRadioButton.setText(ResourceManager.getString("TEMPERATURE"));
						temperatureRadioButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent evt) {
								// setColorBarRangeEnable also disables the min/max fields, so the
								// range-mode handler must follow to enable them again when Manual
								// is selected.
								setColorBarRangeEnable(true);
								colorByRangeRadioButtonsActionPerformed();
							}
						});
						getColoredByGroup().add(temperatureRadioButton);
					}
					{
						potentialRadioButton = new JRadioButton();
						potentialRadioButton.setText(ResourceManager.getString("POTENTIAL"));
						potentialRadioButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent evt) {
								setColorBarRangeEnable(true);
								colorByRangeRadioButtonsActionPerformed();
							}
						});
						getColoredByGroup().add(potentialRadioButton);
					}
					{
						internalEnergyRadioButton = new JRadioButton();
						internalEnergyRadioButton.setText(ResourceManager.getString("INTERNAL_ENERGY"));
						internalEnergyRadioButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent evt) {
								setColorBarRangeEnable(true);
								colorByRangeRadioButtonsActionPerformed();
							}
						});
						getColoredByGroup().add(internalEnergyRadioButton);
					}
					coloredByPanel.add(atomTypeRadioButton);
					coloredByPanel.add(temperatureRadioButton);
					coloredByPanel.add(potentialRadioButton);
					coloredByPanel.add(internalEnergyRadioButton);

				}
				{
					colorByRangePanel = new JPanel(new GridBagLayout());
					colorByRangePanel.setBorder(BorderFactory
							.createTitledBorder(ResourceManager.getString("COLORE_BY_RANGE")));
					{
						autoRadioButton = new JRadioButton(ResourceManager.getString("AUTO"));
						autoRadioButton.setSelected(true);
						autoRadioButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent evt) {
								colorByRangeRadioButtonsActionPerformed();
							}
						});
						getColorByRangeGroup().add(autoRadioButton);
					}
					{
						manualRadioButton = new JRadioButton(ResourceManager.getString("MANUAL"));
						manualRadioButton.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent evt) {
								colorByRangeRadioButtonsActionPerformed();
							}
						});
						getColorByRangeGroup().add(manualRadioButton);
					}
					JPanel radioButtons = new JPanel(new GridLayout(1, 2, 10, 10));
					radioButtons.add(autoRadioButton);
					radioButtons.add(manualRadioButton);

					{
						maxLabel = new JLabel(ResourceManager.getString("MAXIMUM_VALUE"));
						maxTextField = new JTextField(6);
						maxTextField.setEnabled(false);
						minLabel = new JLabel(ResourceManager.getString("MINIMUM_VALUE"));
						minTextField = new JTextField(6);
					}
					JPanel minmaxPanel = new JPanel(new GridLayout(2, 2, 10, 5));
					minmaxPanel.add(maxLabel);
					minmaxPanel.add(maxTextField);
					minmaxPanel.add(minLabel);
					minmaxPanel.add(minTextField);

					{
						numOfColorsLabel = new JLabel(ResourceManager.getString("NUM_OF_COLORS"));
						// Start value 7, range 1 to MAX_NUM_OF_COLORS, step 1; the model keeps the
						// spinner value inside these bounds.
						numOfColorsModel = new SpinnerNumberModel(7, 1, MAX_NUM_OF_COLORS, 1);
						numOfColorsSpinner = new JSpinner();
						numOfColorsSpinner.setModel(numOfColorsModel);
					}
					JPanel numOfColorsPanel = new JPanel(new GridLayout(1, 2, 10, 10));
					numOfColorsPanel.add(numOfColorsLabel);
					numOfColorsPanel.add(numOfColorsSpinner);

					{
						hideOutOfRangeCheckBox = new JCheckBox(ResourceManager.getString("HIDE_ATOMS"));
					}

					GridBagConstraints c = new GridBagConstraints();
					c.insets = new Insets(5, 5, 5, 5);
					c.gridx = 0;
					// RELATIVE puts each component added with these constraints in the next row of
					// column 0, stacking them vertically.
					c.gridy = GridBagConstraints.RELATIVE;
					colorByRangePanel.add(radioButtons, c);
					colorByRangePanel.add(minmaxPanel, c);
					colorByRangePanel.add(numOfColorsPanel, c);
					colorByRangePanel.add(hideOutOfRangeCheckBox, c);

				}
				JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));
				{
					cancelButton = new JButton();
					cancelButton.setText(ResourceManager.getString("CANCEL_BUTTON"));
					cancelButton.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent evt) {
							setVisible(false);
							// Cancel leaves legend untouched, so getLegend returns the legend the
							// dialog was opened with.
							applyNeeded = false;
						}
					});
					buttonPanel.add(getOkButton());
					buttonPanel.add(cancelButton);

				}
				{
					constraints.gridx = 0;
					constraints.gridy = 0;
					constraints.fill = GridBagConstraints.VERTICAL;
					add(coloredByPanel, constraints);

					constraints.gridx = 1;
					constraints.gridy = 0;
					add(colorByRangePanel, constraints);

					constraints.fill = GridBagConstraints.NONE;
					constraints.gridx = 0;
					constraints.gridy = 1;
					constraints.gridwidth = 2;
					constraints.anchor = GridBagConstraints.EAST;
					add(buttonPanel, constraints);
				}
				pack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Both branches disable the min/max fields; callers that enable the range controls follow
		 * with colorByRangeRadioButtonsActionPerformed, which turns the fields back on in Manual
		 * mode.
		 */
		private void setColorBarRangeEnable(boolean enable) {
			if (enable) {
				autoRadioButton.setEnabled(true);
				manualRadioButton.setEnabled(true);
				hideOutOfRangeCheckBox.setEnabled(true);
				numOfColorsSpinner.setEnabled(true);
			} else {
				autoRadioButton.setEnabled(false);
				manualRadioButton.setEnabled(false);
				hideOutOfRangeCheckBox.setEnabled(false);
				numOfColorsSpinner.setEnabled(false);
			}
			maxTextField.setEnabled(false);
			minTextField.setEnabled(false);
		}
		
		/**
		 * Created on first use so the four colored-by buttons share one group and selecting one
		 * deselects the others.
		 */
		private ButtonGroup getColoredByGroup() {
			if (coloredByGroup == null)
				coloredByGroup = new ButtonGroup();
			return coloredByGroup;
		}

		private ButtonGroup getColorByRangeGroup() {
			if (colorByRangeGroup == null)
				colorByRangeGroup = new ButtonGroup();
			return colorByRangeGroup;
		}

		/**
		 * Auto mode clears and disables both range fields and unticks and disables the hide check
		 * box; Manual enables them and keeps any text already typed.
		 */
		private void colorByRangeRadioButtonsActionPerformed() {
			if (autoRadioButton.isSelected()) {
				maxTextField.setEnabled(false);
				minTextField.setEnabled(false);
				maxTextField.setText("");
				minTextField.setText("");
				hideOutOfRangeCheckBox.setEnabled(false);
				hideOutOfRangeCheckBox.setSelected(false);
			} else {
				maxTextField.setEnabled(true);
				minTextField.setEnabled(true);
				hideOutOfRangeCheckBox.setEnabled(true);
			}
		}
		
		/**
		 * The dialog closes only when both checks pass; validateInput runs first, so checkMinMax,
		 * which parses without catching, only sees text that has already parsed.
		 */
		private JButton getOkButton() {
			if (okButton == null) {
				okButton = new JButton();
				okButton.setText(ResourceManager.getString("OK_BUTTON"));
				okButton.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent evt) {
						if (validateInput() && checkMinMax()) {
							makeNewLegend();
							setVisible(false);
							applyNeeded = true;
						}
					}
				});
			}
			return okButton;
		}
	
		/**
		 * The button group keeps a single colored-by button selected, so at most one branch runs.
		 * The last argument is the range source code stored in the legend (5 temperature, 7
		 * potential, 6 internal energy), which updateColoringDialog maps back to buttons.
		 */
		private void makeNewLegend() {
			if (atomTypeRadioButton.isSelected()) {
				legend = null;
			}
			if (temperatureRadioButton.isSelected()) {
				makeLegend(LABELS[0], autoRadioButton.isSelected(), 5);
			}
			if (potentialRadioButton.isSelected()) {
				makeLegend(LABELS[1], autoRadioButton.isSelected(), 7);
			}
			if (internalEnergyRadioButton.isSelected()) {
				makeLegend(LABELS[2], autoRadioButton.isSelected(), 6);
			}
		}
		
		/**
		 * The color count comes from the spinner. Auto builds a legend without limits, while
		 * Manual parses the min and max fields and also passes the hide flag.
		 */
		private void makeLegend(String coloredByName, boolean isAutoMode, int rangeFrom) {
			int numOfColors = numOfColorsModel.getNumber().intValue();
			if (isAutoMode) {
				legend = new ColorLegend(ColorLegend.Source.ATOMICPROPERTIES, coloredByName, numOfColors, 0f, 0.7f, rangeFrom);
			} else {
				double lowLimit =   Util.parseDouble(minTextField.getText()) ;
				double highLimit = Util.parseDouble(maxTextField.getText()) ;
				legend = new ColorLegend(ColorLegend.Source.ATOMICPROPERTIES, coloredByName, numOfColors, 0f, 0.7f, lowLimit, highLimit,
						rangeFrom, hideOutOfRangeCheckBox.isSelected());

			}
		}

		public ColorLegend getLegend() {
			return legend;
		}

		/**
		 * Numbers are only needed for a non-atom-type, Manual selection; a NumberFormatException
		 * from either parse shows its localized message and keeps the dialog open.
		 */
		private boolean validateInput() {
			if (!atomTypeRadioButton.isSelected()) {
				try {
					if (manualRadioButton.isSelected()) {
						Util.parseDouble(maxTextField.getText()) ;
						Util.parseDouble(minTextField.getText()) ;

					}
					return true;
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(this,
							ResourceManager.getString("NON_NUM_VALUE") + " " + nfe.getLocalizedMessage(),
							ResourceManager.getString("INPUT_VALIDATION"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				return true;
			}
		}
		
		/**
		 * Rejects only a max below the min, so equal limits pass. For example, max 1 with min 2
		 * fails with a message, while max 3 with min 3 passes.
		 */
		private boolean checkMinMax() {
			if (!atomTypeRadioButton.isSelected()) {
				if (manualRadioButton.isSelected()) {
					double maxValue = Util.parseDouble(maxTextField.getText()) ;
					double minValue = Util.parseDouble(minTextField.getText());
					if (maxValue < minValue) {
						JOptionPane.showMessageDialog(this, ResourceManager.getString("MAX_MIN_VALIDATION"),
								ResourceManager.getString("INPUT_VALIDATION"), JOptionPane.ERROR_MESSAGE);
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
			
		}

		/**
		 * doClick fires the button's listener as if the user clicked, so the range controls are
		 * enabled and reset to Auto before updateUserDefinedData copies the legend's settings over
		 * them. Any range source other than 5, 6 or 7 falls back to atom type.
		 */
		private void updateColoringDialog() {
			if (legend != null) {
			int coloredByType = legend.getRangeFrom();

				switch (coloredByType) {
				case 5:
					temperatureRadioButton.doClick();
					updateUserDefinedData();
					break;
				case 6:
					internalEnergyRadioButton.doClick();
					updateUserDefinedData();
					break;
				case 7:
					potentialRadioButton.doClick();
					updateUserDefinedData();
					break;
				default:
					atomTypeRadioButton.doClick();
				}
			} else {
				atomTypeRadioButton.doClick();
			}
		}
		/**
		 * Must run after the colored-by click, whose Auto handler would blank the fields. For a
		 * FIXED range the limits are written first and Manual is clicked afterwards, which enables
		 * the fields without clearing them; for example, a fixed legend from 0.5 to 2.0 fills min
		 * 0.5 and max 2.0 and selects Manual.
		 */
		private void updateUserDefinedData() {
			hideOutOfRangeCheckBox.setSelected(legend.isHideOutOfRange());
			int numberOfColors = legend.getSteps();
			numOfColorsModel.setValue(numberOfColors);
			if (legend.getRangeType() == ColorLegend.RangeType.FIXED) {
				String maxValue = Double.toString(legend.getHighLimit());
				String minValue = Double.toString(legend.getLowLimit());
				maxTextField.setText(maxValue);
				minTextField.setText(minValue);
				manualRadioButton.doClick();
			}
		}

		/**
		 * True after OK has built a legend, false after Cancel.
		 */
		public boolean isApplyNeeded() {
			return applyNeeded;
		}

		public boolean isAttributesDialogNeeded() {
			return attributesDialogNeeded;
		}
	}
