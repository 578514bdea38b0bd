/*
 * Lets the user choose how velocity vectors are colored (one color, by atom type, or by velocity)
 * and, for velocity coloring, an automatic or manual value range and a number of color steps, then
 * builds a ColorLegend from that choice. The dialog is modal, so the owner's setVisible(true) call
 * returns only after OK or Cancel hides it. The owner then reads getLegend, isApplyNeeded and
 * getColorVectorBy. Radio-button listeners keep the enabled state of the range controls in step
 * with the choice. OK runs validateInput, checkMinMax and makeNewLegend in that order before it
 * sets applyNeeded.
 */
package com.welvitix.workspace.md.visualization;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ColorLegend;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SetVelocityVectorColoringDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Starts false and is written only by the OK and Cancel handlers, so the owner applies changes
	 * only after a successful OK.
	 */
	private boolean applyNeeded;
	/**
	 * Holds the legend the owner passed in until OK replaces it with a new legend, or with null
	 * for Atom Type. After Cancel, getLegend therefore returns the legend the owner passed in.
	 */
	private ColorLegend legend;
	/**
	 * makeNewLegend uses entries 0 and 2 as the coloredByName of the mono and velocity legends.
	 */
	private static final String[] LABELS = new String[]{"Mono", "Atom Type", "Velocity"};
	private JPanel coloredByPanel;
	private JTextField minTextField;
	private JTextField maxTextField;
	private JLabel minLabel;
	private JLabel maxLabel;
	private JRadioButton manualRadioButton;
	private JRadioButton autoRadioButton;
	private JRadioButton monoRadioButton;
	private JRadioButton atomTypeRadioButton;
	private JLabel numOfColorsLable;
	private JSpinner numOfColorsSpinner;
	private JPanel colorBarRangePanel;
	private JRadioButton velocityRadioButton;
	private SpinnerNumberModel numOfColorsModel;
	private JButton okButton;
	private JButton cancelButton;
	private ButtonGroup coloredByGroup;
	private ButtonGroup colorByRangeGroup;
	/**
	 * Upper bound of the color-step spinner, whose lower bound is 1.
	 */
	private static final int MAX_NUM_OF_COLORS = 256;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				SetAtomicConfigurationColoringDialog inst = new SetAtomicConfigurationColoringDialog(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * The legend must be stored before initializeColorByOptions reads it.
	 * colorByRangeRadioButtonsActionPerformed runs first and, since Auto is selected by default,
	 * disables and empties both limit fields. initializeColorByOptions may then fill those fields
	 * and click Manual.
	 */
	public SetVelocityVectorColoringDialog(JDialog frame, ColorLegend legend, int colorBy) {
		super(frame);
		this.legend = legend;
		initGUI();
		colorByRangeRadioButtonsActionPerformed();
		initializeColorByOptions(colorBy);
		if(frame != null){
			this.setLocationRelativeTo(frame);
		}
	}
	
	/**
	 * Builds only the widgets: legend stays null and no color-by option is clicked, so the
	 * defaults from initGUI (Mono and Auto selected) remain.
	 */
	public SetVelocityVectorColoringDialog(JFrame frame) {
		super(frame);
		initGUI();
	}
	/**
	 * Places the two titled panels side by side, with OK and Cancel below them. Any exception
	 * while building is printed and swallowed, which leaves a partly built dialog.
	 */
	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			getContentPane().setLayout(thisLayout);
			{
				setTitle(ResourceManager.getString("COLORING"));
				setModal(true);
				{
					coloredByPanel = new JPanel();
					GroupLayout coloredByPanel1Layout = new GroupLayout(coloredByPanel);
					coloredByPanel.setLayout(coloredByPanel1Layout);
					coloredByPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("COLORED_BY")));
					{
						monoRadioButton = new JRadioButton();
						GroupLayout atomTypeRadioButtonLayout = new GroupLayout(monoRadioButton);
						monoRadioButton.setLayout(atomTypeRadioButtonLayout);
						monoRadioButton.setText("Mono");
						// Mono stays the selection until initializeColorByOptions clicks a button.
						monoRadioButton.setSelected(true);
						atomTypeRadioButtonLayout.setVerticalGroup(atomTypeRadioButtonLayout.createSequentialGroup());
						atomTypeRadioButtonLayout.setHorizontalGroup(atomTypeRadioButtonLayout.createSequentialGroup());
						getColoredByGroup().add(monoRadioButton);
						monoRadioButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								// Mono and Atom Type both disable the range controls, because only
								// velocity coloring uses a range.
								monoRadioButtonActionPerformed(false);
							}
						});
					}
					{
						atomTypeRadioButton = new JRadioButton();
						GroupLayout temperatureButtonLayout = new GroupLayout(atomTypeRadioButton);
						atomTypeRadioButton.setLayout(temperatureButtonLayout);
						atomTypeRadioButton.setText("Atom Type");
						temperatureButtonLayout.setVerticalGroup(temperatureButtonLayout.createSequentialGroup());
						temperatureButtonLayout.setHorizontalGroup(temperatureButtonLayout.createSequentialGroup());
						getColoredByGroup().add(atomTypeRadioButton);
						atomTypeRadioButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								monoRadioButtonActionPerformed(false);
							}
						});
					}
					{
						velocityRadioButton = new JRadioButton();
						GroupLayout potentialButtonLayout = new GroupLayout(velocityRadioButton);
						velocityRadioButton.setLayout(potentialButtonLayout);
						velocityRadioButton.setText("Velocity");
						potentialButtonLayout.setVerticalGroup(potentialButtonLayout.createSequentialGroup());
						potentialButtonLayout.setHorizontalGroup(potentialButtonLayout.createSequentialGroup());
						getColoredByGroup().add(velocityRadioButton);
						velocityRadioButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								// Enables Auto, Manual and the spinner, then reapplies the range
								// state. monoRadioButtonActionPerformed always disables both limit
								// fields, so without the second call a Manual selection would
								// leave them disabled.
								monoRadioButtonActionPerformed(true);
								colorByRangeRadioButtonsActionPerformed();
							}
						});
					}
					coloredByPanel1Layout.setVerticalGroup(coloredByPanel1Layout
						.createSequentialGroup()
						.add(monoRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(atomTypeRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(velocityRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED, 49, GroupLayout.PREFERRED_SIZE));
					coloredByPanel1Layout.setHorizontalGroup(coloredByPanel1Layout
						.createSequentialGroup()
						.addContainerGap()
						.add(
							coloredByPanel1Layout.createParallelGroup()
								.add(
									GroupLayout.LEADING,
									coloredByPanel1Layout
										.createSequentialGroup()
										.add(velocityRadioButton, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
										.add(32))
								.add(GroupLayout.LEADING, atomTypeRadioButton, 0, 118, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, monoRadioButton, 0, 118, Short.MAX_VALUE))
						.addContainerGap());
				}
				{
					colorBarRangePanel = new JPanel();
					GroupLayout jPanel1Layout = new GroupLayout(colorBarRangePanel);
					colorBarRangePanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString("COLORE_BY_RANGE")));
					colorBarRangePanel.setLayout(jPanel1Layout);
					{
						autoRadioButton = new JRadioButton();
						autoRadioButton.setText(ResourceManager.getString("AUTO"));
						// With Auto as the default, the limit fields start disabled and empty once
						// the constructor calls colorByRangeRadioButtonsActionPerformed.
						autoRadioButton.setSelected(true);
						getColorByRangeGroup().add(autoRadioButton);
						autoRadioButton.addActionListener(new ActionListener() {
							
							public void actionPerformed(ActionEvent evt) {
								colorByRangeRadioButtonsActionPerformed();
							}
						});
					}
					{
						manualRadioButton = new JRadioButton();
						manualRadioButton.setText(ResourceManager.getString("MANUAL"));
						getColorByRangeGroup().add(manualRadioButton);
							manualRadioButton.addActionListener(new ActionListener() {
							
							public void actionPerformed(ActionEvent evt) {
								colorByRangeRadioButtonsActionPerformed();
							}
						});					
					}
					{
						maxLabel = new JLabel();
						maxLabel.setText(ResourceManager.getString("MAXIMUM_VALUE"));
					}
					{
						minLabel = new JLabel();
						minLabel.setText(ResourceManager.getString("MINIMUM_VALUE"));
					}
					{
						// The enabled state of both limit fields is reset by
						// colorByRangeRadioButtonsActionPerformed and
						// monoRadioButtonActionPerformed, so the initial flags here are
						// overwritten.
						maxTextField = new JTextField();
						maxTextField.setEnabled(false);
					}
					{
						minTextField = new JTextField();
					}
					{
						numOfColorsLable = new JLabel();
						numOfColorsLable.setText(ResourceManager.getString("NUM_OF_COLORS"));
					}
					
					// Starts at 7 steps, with a step of 1, within 1 to MAX_NUM_OF_COLORS.
					// updateLegendSettings overwrites the value with an existing legend's step
					// count.
					numOfColorsModel = new SpinnerNumberModel(7, 1, MAX_NUM_OF_COLORS, 1);
					{
						numOfColorsSpinner = new JSpinner();
						numOfColorsSpinner.setModel(numOfColorsModel);
					}
					jPanel1Layout.setVerticalGroup(jPanel1Layout
						.createSequentialGroup()
						.add(
							jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
								.add(GroupLayout.BASELINE, autoRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(GroupLayout.BASELINE, manualRadioButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(
							jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
								.add(GroupLayout.BASELINE, maxTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(GroupLayout.BASELINE, maxLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(
							jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
								.add(GroupLayout.BASELINE, minTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(GroupLayout.BASELINE, minLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(
							jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
								.add(GroupLayout.BASELINE, numOfColorsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(GroupLayout.BASELINE, numOfColorsLable, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED, 10, GroupLayout.PREFERRED_SIZE));
					jPanel1Layout.setHorizontalGroup(jPanel1Layout
						.createSequentialGroup()
						.addContainerGap()
						.add(
							jPanel1Layout.createParallelGroup()
								.add(
									GroupLayout.LEADING,
									jPanel1Layout
										.createSequentialGroup()
										.add(
											jPanel1Layout.createParallelGroup()
												.add(
													jPanel1Layout
														.createSequentialGroup()
														.add(
															jPanel1Layout.createParallelGroup()
																.add(GroupLayout.LEADING, maxLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
																.add(GroupLayout.LEADING, minLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE))
														.add(
															jPanel1Layout.createParallelGroup()
																.add(GroupLayout.LEADING, maxTextField, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
																.add(GroupLayout.LEADING, minTextField, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)))
												.add(GroupLayout.LEADING, numOfColorsLable, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))
										.add(7)
										.add(numOfColorsSpinner, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE))
								.add(
									GroupLayout.LEADING,
									jPanel1Layout
										.createSequentialGroup()
										.add(autoRadioButton, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
										.add(manualRadioButton, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE).add(13)))
						.addContainerGap(82, 82));
				}
				{
					cancelButton = new JButton();
					cancelButton.setText(ResourceManager.getString("CANCEL_BUTTON"));
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Hides the dialog without building a legend, which returns control to
							// the owner blocked in setVisible(true).
							setVisible(false);
							applyNeeded = false;
						}
					});
				}
			}
			thisLayout.setVerticalGroup(thisLayout
				.createSequentialGroup().addContainerGap()
				.add(thisLayout.createParallelGroup()
					.add(GroupLayout.LEADING, coloredByPanel, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)
					.add(GroupLayout.LEADING, colorBarRangePanel, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED, 0, Short.MAX_VALUE)
				.add(thisLayout.createParallelGroup(GroupLayout.BASELINE).add(GroupLayout.BASELINE, cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).add(GroupLayout.BASELINE, getOkButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(6));
			thisLayout.setHorizontalGroup(thisLayout
				.createSequentialGroup().addContainerGap().add(coloredByPanel, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED)
				.add(
					thisLayout.createParallelGroup()
						.add(
							thisLayout.createSequentialGroup().add(colorBarRangePanel, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE))
						.add(
							GroupLayout.LEADING,
							thisLayout.createSequentialGroup().add(0, 42, Short.MAX_VALUE).add(getOkButton(), GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED)
								.add(cancelButton, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap());
			// The fixed size matches the preferred widths and heights given to the panels above.
			this.setSize(379, 233);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Shared by all three color-by buttons. enable switches Auto, Manual and the spinner
	  * together, but the limit fields are always disabled. A caller that needs them enabled for
	  * Manual must call colorByRangeRadioButtonsActionPerformed afterwards.
	  */
	 private void monoRadioButtonActionPerformed(boolean enable) {
		
		 if(enable){	 
			 autoRadioButton.setEnabled(true);
	         manualRadioButton.setEnabled(true);
	         numOfColorsSpinner.setEnabled(true);
		 }else{
			 autoRadioButton.setEnabled(false);
	         manualRadioButton.setEnabled(false);
	         numOfColorsSpinner.setEnabled(false);
		 }
		 
        maxTextField.setEnabled(false);
        minTextField.setEnabled(false);
	 }

	    /**
	     * Created once and reused, so every button added through this getter shares one group and
	     * only one color-by option can be selected.
	     */
	    private ButtonGroup getColoredByGroup() {
	        if (coloredByGroup == null) {
	        	coloredByGroup = new ButtonGroup();
	        }
	        return coloredByGroup;
	    }
	    
	    private ButtonGroup getColorByRangeGroup() {
	        if (colorByRangeGroup == null) {
	        	colorByRangeGroup = new ButtonGroup();
	        }
	        return colorByRangeGroup;
	    }
	    
	    /**
	     * Auto disables both limit fields and empties them so no earlier limits remain. Manual
	     * enables them and keeps whatever text they hold.
	     */
	    private void colorByRangeRadioButtonsActionPerformed() {
	    	if(autoRadioButton.isSelected()){
	    		maxTextField.setEnabled(false);
				minTextField.setEnabled(false);
	    		maxTextField.setText("");
	    		minTextField.setText("");
	    	}else{
	    		maxTextField.setEnabled(true);
				minTextField.setEnabled(true);
	    	}  	
	    }
	    
	    
	    /**
	     * Created lazily because initGUI references the OK button in both the vertical and
	     * horizontal layout groups, and both references must resolve to the same button.
	     */
	    private JButton getOkButton() {
	        if (okButton == null) {
	        	okButton = new JButton();
	            okButton.setText(ResourceManager.getString("OK_BUTTON"));
	            okButton.addActionListener(new ActionListener() {
		
	                public void actionPerformed(ActionEvent evt) {
	                	// The && short-circuits, so checkMinMax runs only after both fields have
	                	// parsed. On failure the dialog stays open and applyNeeded is unchanged.
	                	if ( (validateInput()) && (checkMinMax()) ) {     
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
	     * The button group allows only one of the three branches to run. Mono builds a legend with
	     * code 10, Velocity one with code 9, and Atom Type clears the legend. These codes match
	     * getColorVectorBy and the switch in initializeColorByOptions.
	     */
	    private void makeNewLegend (){
	    	if(monoRadioButton.isSelected()){
				makeLegend(LABELS[0], autoRadioButton.isSelected(), 10);
	    	}
	    	if(atomTypeRadioButton.isSelected()){
	    		legend = null;
	    	}
	    	if (velocityRadioButton.isSelected()){
	    			makeLegend(LABELS[2], autoRadioButton.isSelected(), 9);
	    	}
	    	
	    }
	    
		/**
		 * Example: Velocity with Auto and the spinner at 7 gives a VELOCITYVECTORS legend named
		 * "Velocity" with 7 steps and rangeFrom 9. With Manual, min "1.5" and max "4" are passed
		 * as lowLimit 1.5 and highLimit 4.0.
		 */
		private void makeLegend(String coloredByName, boolean isAutoMode, int rangeFrom) {
	    	int numOfColors = numOfColorsModel.getNumber().intValue();

			if (isAutoMode) {
				legend = new ColorLegend(ColorLegend.Source.VELOCITYVECTORS, coloredByName, numOfColors, 0f, 0.7f, rangeFrom);
			} else {
			   	// These parses repeat the ones in validateInput, which has already confirmed that
			   	// the text parses for Manual in Mono or Velocity mode.
			   	double lowLimit = Util.parseDouble(minTextField.getText());
		    	double highLimit = Util.parseDouble(maxTextField.getText());
				legend = new ColorLegend(ColorLegend.Source.VELOCITYVECTORS, coloredByName, numOfColors, 0f, 0.7f,
						lowLimit, highLimit, rangeFrom, false);
			}
	    }
	    
	    public ColorLegend getLegend() {
			return legend;
		}

		/**
		 * Returns 9 for Velocity, 10 for Mono and 0 for Atom Type, the same codes makeNewLegend
		 * stores as rangeFrom.
		 */
		public int getColorVectorBy() {
			if (velocityRadioButton.isSelected()){
				return 9;
			}
			if (monoRadioButton.isSelected()){
				return 10;
			}assert atomTypeRadioButton.isSelected();
			return 0;
		}
		
	    /**
	     * Parsing is only checked for Mono or Velocity with Manual range. In every other mode the
	     * text fields are ignored and input passes.
	     */
	    private boolean validateInput(){
	    	boolean monoRadioButtonSelection =  false;
	    	boolean atomTypeRadioButtonSelection = false;
	    	monoRadioButtonSelection = monoRadioButton.isSelected();
	    	atomTypeRadioButtonSelection = atomTypeRadioButton.isSelected();
	    	// Because one color-by button is always selected, this condition holds for Mono and
	    	// Velocity and fails only for Atom Type.
	    	if((monoRadioButtonSelection) || (!atomTypeRadioButtonSelection)){
	    		try{

	    			if (manualRadioButton.isSelected()){
	                	Util.parseDouble(maxTextField.getText());
	    				Util.parseDouble(minTextField.getText());
	                }
	                                
	    		} catch(NumberFormatException nfe){
	    			// The message appends the exception's localized text to the resource string.
	    			// Returning false keeps the dialog open.
	    			JOptionPane.showMessageDialog(this,ResourceManager.getString("NON_NUM_VALUE") + " "+ nfe.getLocalizedMessage(),ResourceManager.getString("INPUT_VALIDATION"),JOptionPane.ERROR_MESSAGE);
	    			return false;
	    		}
	    	} 	
	    	return true;
	    }
	    
	    private boolean checkMinMax(){
	    	boolean monoRadioButtonSelection =  false;
	    	boolean atomTypeRadioButtonSelection = false;
	    	monoRadioButtonSelection = monoRadioButton.isSelected();
	    	atomTypeRadioButtonSelection = atomTypeRadioButton.isSelected();
	    	
	    	// Only Velocity with Manual is checked, so Mono with Manual skips the ordering test.
	    	// Example: max 2 and min 5 is rejected, while max 2 and min 2 passes because only a
	    	// strictly smaller maximum fails.
	    	if ( (!monoRadioButtonSelection) && (!atomTypeRadioButtonSelection) &&  ( manualRadioButton.isSelected()) ) {
	    		double maxValue = Util.parseDouble(maxTextField.getText());
	    		double minValue = Util.parseDouble(minTextField.getText());
	    		if (maxValue<minValue){
    				JOptionPane.showMessageDialog(this,ResourceManager.getString("MAX_MIN_VALIDATION"),ResourceManager.getString("INPUT_VALIDATION"),JOptionPane.ERROR_MESSAGE);
    				return false;
	    		}
	    	}
	    	return true;
	    }
	    
	    private void initializeColorByOptions(int colorBy){
	    	   	
			// The stored legend's rangeFrom takes priority over the colorBy argument, which is
			// used only when there is no legend.
			int coloredByType = legend != null ? legend.getRangeFrom() : colorBy;

			// doClick fires the button's listener, so the range controls are enabled or disabled
			// to match. Any code other than 9 or 10, including 0, selects Atom Type.
			switch (coloredByType){
				
				case 9:{
					velocityRadioButton.doClick();
					break;
				}				
				case 10:{
					monoRadioButton.doClick();
					break;
				}
				default:{
					atomTypeRadioButton.doClick();
					break;	
				}
			}
		// Runs after the color-by click because that click's listener disables the limit fields.
		// Running later lets the Manual click below re-enable them.
		updateLegendSettings();
	    }
	    
	    private void updateLegendSettings() {
			if (legend != null) {
				int numberOfColors = legend.getSteps();
				numOfColorsModel.setValue(numberOfColors);
				
				// A FIXED legend copies its limits into the fields (for example 0.5 becomes "0.5")
				// and clicks Manual, whose listener enables the fields. Otherwise Auto stays
				// selected with empty fields.
				if (legend.getRangeType()==ColorLegend.RangeType.FIXED){
					String maxValue = Double.toString(legend.getHighLimit());
					String minValue = Double.toString(legend.getLowLimit());
					maxTextField.setText(maxValue);
					minTextField.setText(minValue);					
					manualRadioButton.doClick();
				}
			}
		}  
	    
	    public boolean isApplyNeeded(){
	    	return applyNeeded;
	    }

}
