/*
 * Lets the user pick how the simulation cell's shape may change, using three mutually exclusive
 * radio buttons, and whether periodic boundaries apply, using a checkbox. The constructor builds
 * the widgets and then applies the given values through setGUI. Callers can enable or disable the
 * shape choice and read the current shape and periodic flag straight from the widgets.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.MEMDConditionsEnums;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.netbeans.spi.wizard.WizardController;

/**
 * Panel to choose other cell parameters
 * 
 */
public class CondOthersPanel extends JPanel {
	
	private static final long serialVersionUID = -1747909178037869256L;
	
	private JRadioButton variesButton;
	private JRadioButton cubicButton;
	private JRadioButton rectangButton;
	/**
	 * All three shape buttons join this single group, so selecting one deselects the other two.
	 */
	private ButtonGroup typeButtonGroup;
	private JCheckBox perioCheckBox;
	  
	/**
	 * initGUI must run before setGUI, because setGUI touches the buttons and checkbox that initGUI
	 * creates.
	 */
	public CondOthersPanel(WizardController controller, boolean shapeFlag, MEMDConditionsEnums.CellShape shape, boolean perio) {
		
		initGUI();
		setGUI(shapeFlag, shape, perio);
	}

	private void initGUI() {

		final String shapeString = ResourceManager.getString("MD_COND_SHAPE_CELL");
		ResourceManager.getString("MD_COND_PERIO");

		final String variesString = ResourceManager.getString("MD_COND_VARIES");
		final String cubicString = ResourceManager.getString("MD_COND_REM_CUBIC");
		final String rectangString = ResourceManager.getString("MD_COND_REM_RECT");
		final String appPerioString = ResourceManager.getString("MD_COND_APPLY_PERIO");
		
		// The titled shape group fills the center, and the periodic checkbox sits in its own row
		// at the bottom.
		BorderLayout thisLayout = new BorderLayout();
		setLayout(thisLayout);
		
		JLabel label;
		JPanel variesPanel, cubicPanel, rectangularPanel;
		
		JPanel panel = new JPanel();		
		// One row for each shape option: an icon label followed by its radio button.
		panel.setLayout(new GridLayout(3, 1));
		
		panel.setBorder(BorderFactory.createTitledBorder(shapeString));
		
		variesPanel = new JPanel();
		variesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		label = new JLabel();
		label.setIcon(getIcon("/com/welvitix/workspace/md/images/Varies.png"));
		variesPanel.add(label);
		
		variesButton = new JRadioButton();
		variesButton.setText(variesString);
		// Component names give each button a fixed identifier that does not depend on the
		// localized text.
		variesButton.setName("varies");
		getTypeButtonGroup().add(variesButton);
		variesPanel.add(variesButton);
		
		panel.add(variesPanel);
		
		cubicPanel = new JPanel();
		cubicPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		label = new JLabel();
		label.setIcon(getIcon("/com/welvitix/workspace/md/images/Cubic.png"));
		cubicPanel.add(label);
		
		cubicButton = new JRadioButton();
		cubicButton.setText(cubicString);
		cubicButton.setName("cubic");
		getTypeButtonGroup().add(cubicButton);
		cubicPanel.add(cubicButton);
		
		panel.add(cubicPanel);
		
		rectangularPanel = new JPanel();
		rectangularPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		label = new JLabel();
		label.setIcon(getIcon("/com/welvitix/workspace/md/images/Rectangular.png"));
		rectangularPanel.add(label);
		
		rectangButton = new JRadioButton();
		rectangButton.setText(rectangString);
		rectangButton.setName("rectangular");
		getTypeButtonGroup().add(rectangButton);
		rectangularPanel.add(rectangButton);
		
		panel.add(rectangularPanel);
		
		add(panel, BorderLayout.CENTER);

		panel = new JPanel();		
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		perioCheckBox = new JCheckBox();
		perioCheckBox.setText(appPerioString);
		panel.add(perioCheckBox);
		
		add(panel, BorderLayout.SOUTH);
	}
	
	/**
	 * Created on first use and then reused, so every shape button lands in the same group.
	 */
	private ButtonGroup getTypeButtonGroup() {
		if (typeButtonGroup == null) 
			typeButtonGroup = new ButtonGroup();
		return typeButtonGroup;	
	}

	/**
	 * Classpath lookup; logs and returns null when the image is missing, and the label then shows
	 * no icon.
	 */
	private ImageIcon getIcon(String path) {
		URL url = getClass().getResource(path);
		ImageIcon icon = null;
		if (url != null)
			icon = new ImageIcon(url);
		else
			System.err.println("Could not load the image " + path);
		return icon;
	}

	/**
	 * Sets up GUI for the given arguments
	 * 
	 * @param shapeFlag 
	 * @param shape
	 * @param perio
	 */
	public void setGUI(boolean shapeFlag, MEMDConditionsEnums.CellShape shape, boolean perio) {
		
		// Enabling or disabling the buttons leaves their selection unchanged, so the order of
		// these calls does not affect the result.
		enableShapeOfCellToDialog(shapeFlag);
		setShapeOfCellToDialog(shape);
		setPeriodicBoundaryToDialog(perio);
	}
	
	public void enableShapeOfCell(boolean shapeFlag) {
		enableShapeOfCellToDialog(shapeFlag);
	}
	
	/**
	 * Any state other than varies or rectangular selected, including no button selected at all, is
	 * reported as REMAINS_CUBIC.
	 */
	public MEMDConditionsEnums.CellShape getShapeOfCell() {
		if (variesButton.isSelected()) {
			return MEMDConditionsEnums.CellShape.VARIES;
		} else if (rectangButton.isSelected()) {
			return MEMDConditionsEnums.CellShape.REMAINS_RECTANGULAR; 
		} else {
			return MEMDConditionsEnums.CellShape.REMAINS_CUBIC;
		}
	}
	
	public boolean isPeriodicBoundarySelected() {
		return isPeriodicBoundarySelectedFromDialog();
	}
	
	/**
	 * Only blocks user changes; getShapeOfCell still reports the selection while the buttons are
	 * disabled.
	 */
	public void enableShapeOfCellToDialog(boolean flag) { 	
		variesButton.setEnabled(flag);
		cubicButton.setEnabled(flag);
		rectangButton.setEnabled(flag);
	}

	/**
	 * Only the button matching shape is set to true.
	 */
	public void setShapeOfCellToDialog(MEMDConditionsEnums.CellShape shape) {
		variesButton.setSelected(shape == MEMDConditionsEnums.CellShape.VARIES); 	
		cubicButton.setSelected(shape == MEMDConditionsEnums.CellShape.REMAINS_CUBIC); 	
		rectangButton.setSelected(shape == MEMDConditionsEnums.CellShape.REMAINS_RECTANGULAR); 	
	}

	public void setPeriodicBoundaryToDialog(boolean perio) {
		perioCheckBox.setSelected(perio);
	}
	
	public boolean isPeriodicBoundarySelectedFromDialog() {
		return perioCheckBox.isSelected();
	}
}
