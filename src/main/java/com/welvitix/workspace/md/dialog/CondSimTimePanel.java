package com.welvitix.workspace.md.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.netbeans.spi.wizard.WizardController;

/**
 * Wizard page for the length of run in steps and the time step in fs, with a read-only total that
 * is their product. Input problems go to the wizard through setProblem; passing null clears them.
 */
public class CondSimTimePanel extends JPanel {

	private static final long serialVersionUID = -2251173431112683919L;
	private WizardController fcontroller;
	private NumberFormat formatter;
	
	/**
	 * Carries an already localized message that the key listeners pass straight to the wizard as
	 * the problem text.
	 */
	class ValueException extends Exception {
		public ValueException(String message) {
			super(message);
		}
	}

	public CondSimTimePanel(WizardController controller, int lengthOfRun, double timeStep) {				
		
		this.fcontroller = controller;
		
		// The US locale fixes '.' as the decimal separator. Without grouping, 10000 is written as
		// "10000" rather than "10,000", which Integer.parseInt in the length listener could not
		// read back.
		formatter = NumberFormat.getNumberInstance(Locale.US);    
		formatter.setGroupingUsed(false);		
		
		// initGUI must run first: it creates the text fields that setGUI writes into.
		initGUI();	    
		
		setGUI(lengthOfRun, timeStep);
	}
	
	/**
	 * Initialize the GUI
	 */
	private void initGUI() {
		
		String lengthOfRunString = ResourceManager.getString("MD_COND_LEN_OF_RUN")+":";
		String stepsString = "["+ResourceManager.getString("MD_COND_STEPS")+"]";
		String timeStepString = ResourceManager.getString("MD_COND_TIME_STEP")+":";
		String fsString = "["+ResourceManager.getString("MD_COND_FS")+"]";
		String totalSimTimeString = ResourceManager.getString("MD_COND_TOTAL_SIM_TIME")+":";
		
		// These are final because the anonymous key listeners below capture them.
		final String errLengthOfRunString = ResourceManager.getString("MD_COND_ERR_002");
		final String errTimeStepString = ResourceManager.getString("MD_COND_ERR_009");
		
		GridBagLayout thisLayout = new GridBagLayout();
		thisLayout.rowWeights = new double[] {0.1, 0.1};
		thisLayout.rowHeights = new int[] {7, 7};
		thisLayout.columnWeights = new double[] {0.1};
		thisLayout.columnWidths = new int[] {7};
		setLayout(thisLayout);
		
		{
			JPanel panel = new JPanel();		
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			
			{
				JLabel label = new JLabel();
				label.setBorder(new LineBorder(new Color(0,0,0),1,false));				
				label.setIcon(getIcon("/com/welvitix/workspace/md/images/TotalSimulationTime.png"));					
				panel.add(label);
				label.setPreferredSize(new Dimension(390, 120));				
			}
			
			add(panel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
							0, 0, 0, 0), 0, 0));			
		}
		
		{
			JPanel panel = new JPanel();		
			// The grid fills row by row, so each label sub-panel must be added just before its
			// field sub-panel. Six cells are added, so the fourth row stays empty.
			panel.setLayout(new GridLayout(4, 2));
			
			//LEN OF RUN PARAMETERS:
			{
				JPanel subPanel = new JPanel();		
				subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				{
					JLabel label = new JLabel();
					label.setIcon(getIcon("/com/welvitix/workspace/md/images/LengthOfRun.png"));
					subPanel.add(label);
				}
				{
					JLabel label = new JLabel();
					label.setText(lengthOfRunString);
					subPanel.add(label);
				}
				
				panel.add(subPanel);
			}
			{
				JPanel subPanel = new JPanel();		
				subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				{
					lengthTextField = new JTextField();
					lengthTextField.setColumns(7);
					
					lengthTextField.addKeyListener(new KeyAdapter() {						
						@Override
						public void keyReleased(KeyEvent evt) {										
							
							try {														
								// The length is parsed strictly here: "", "1.5" and "12a" all
								// throw and report errLengthOfRunString.
								int i = Integer.parseInt(lengthTextField.getText());
								// The other field is read as its own listener reads it, and as 0
								// when unparsable, so checkValues then reports the time step
								// error.
								double timeStep = getTimeStepFromDialog();
								// Length is checked before time step, so only the first failing
								// value is reported.
								checkValues(i, timeStep);
								fcontroller.setProblem(null);
							}
							catch(NumberFormatException nfe) {			
								fcontroller.setProblem(errLengthOfRunString);
							}
							catch(ValueException ve) {
								fcontroller.setProblem(ve.getMessage());
							}
							
							// This runs even after an error. The total is only rewritten when both
							// values are positive, so otherwise it keeps its last value.
							updateTotalTime();										
						}
					});
					subPanel.add(lengthTextField);
				}
				{
					JLabel label = new JLabel();
					label.setText(stepsString);
					subPanel.add(label);
				}
				
				panel.add(subPanel);
			}
			
			//TIME STEP PARAMETERS:
			{
				JPanel subPanel = new JPanel();		
				subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				{
					JLabel label = new JLabel();
					label.setIcon(getIcon("/com/welvitix/workspace/md/images/TimeStep.png"));
					subPanel.add(label);
				}
				{
					JLabel label = new JLabel();
					label.setText(timeStepString);
					subPanel.add(label);
				}
				
				panel.add(subPanel);
			}
			{
				JPanel subPanel = new JPanel();		
				subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				{
					stepTextField = new JTextField();
					stepTextField.setColumns(7);
					
					stepTextField.addKeyListener(new KeyAdapter() {						
						@Override
						public void keyReleased(KeyEvent evt) {										
							
							try {														
								double d = Util.parseDouble(stepTextField.getText());
								int lengthOfRun = getLengthOfRunFromDialog();
								checkValues(lengthOfRun, d);
								fcontroller.setProblem(null);
							}
							catch(NumberFormatException nfe) {			
								// Only a NumberFormatException from the parse maps to
								// errTimeStepString. Range errors arrive through ValueException.
								fcontroller.setProblem(errTimeStepString);
							}
							catch(ValueException ve) {
								fcontroller.setProblem(ve.getMessage());
							}
							
							updateTotalTime();										
						}
					});
					subPanel.add(stepTextField);
				}
				{
					JLabel label = new JLabel();
					label.setText(fsString);
					subPanel.add(label);
				}
				
				panel.add(subPanel);
			}
			
			//TOTAL SIMULATION TIME:
			{
				JPanel subPanel = new JPanel();		
				subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				{
					JLabel label = new JLabel();
					label.setText(totalSimTimeString);
					subPanel.add(label);
				}
				
				panel.add(subPanel);
			}
			{
				JPanel subPanel = new JPanel();		
				subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				{
					totalTextField = new JTextField();
					totalTextField.setColumns(7);
					// Only updateTotalTime writes this field.
					totalTextField.setEditable(false);					
					subPanel.add(totalTextField);
				}
				{
					JLabel label = new JLabel();
					label.setText(fsString);
					subPanel.add(label);
				}

				panel.add(subPanel);
			}
			
			
			add(panel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(
							0, 0, 0, 0), 0, 0));			
		}
		
		{
			spacerPanel = new JPanel();		
			add(spacerPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
							0, 0, 0, 0), 0, 0));
			spacerPanel.setPreferredSize(new Dimension(20, 20));
		}				
	}
	
	/**
	 * Returns null when the resource is not on the classpath. The label is then shown without an
	 * image.
	 */
	private ImageIcon getIcon(String path) {
	    URL url = getClass().getResource(path);
	    ImageIcon icon = null;
	    if(url != null) {
	      icon = new ImageIcon(url);
	    }
	    else {
	      System.err.println("Could not load the image " + path);
	    } 
	    return icon;
	}
	
	/**
	 * Set the GUI parameters
	 * 
	 * @param lengthOfRun
	 * @param timeStep
	 */
	public void setGUI(int lengthOfRun, double timeStep) {		
		setLengthOfRunToDialog(lengthOfRun);		
		setTimeStepToDialog(timeStep);
		
		updateTotalTime();
		
		// Clears any problem without checking the values, so values that checkValues would reject
		// still leave the page without an error.
		this.fcontroller.setProblem(null);
	}
	
	/**
	 * Returns the current length of run set by the user
	 * 
	 * @return the current length of run set by the user
	 */
	public int getLengthOfRun() {
		return getLengthOfRunFromDialog();
	}
	
	/**
	 * Returns the current time step set by the user
	 * 
	 * @return the current time step set by the user
	 */
	public double getTimeStep() {
		return getTimeStepFromDialog();
	}

	//---------------------------------------
	//----------Work controls:---------------
	//---------------------------------------
	
	private JPanel spacerPanel;
	private JTextField lengthTextField;
	private JTextField stepTextField;
	private JTextField totalTextField;

	/**
	 * Sets the length of run to the dialog.
	 * 
	 * @param lengthOfRun
	 */
	private void setLengthOfRunToDialog(int lengthOfRun) {
		lengthTextField.setText(formatter.format(lengthOfRun));
	}
	
	/**
	 * Sets the time step to the dialog.
	 * 
	 * @param timeStep
	 */
	private void setTimeStepToDialog(double timeStep) {
		// The default number instance keeps at most three fraction digits, so 0.1234 is shown as
		// "0.123" and read back as 0.123.
		stepTextField.setText(formatter.format(timeStep));
	}
	
	/**
	 * Sets the total time to the dialog.
	 * 
	 * @param totalTime
	 */
	private void setTotalTimeToDialog(double totalTime) {
	    totalTextField.setText(formatter.format(totalTime));
	}
	

	/**
	 * Gets the length of run from the dialog.
	 * 
	 * @return length of run
	 */
	private int getLengthOfRunFromDialog() {    
		try {
			// Read as strictly as the length listener reads it: "", "12.7" and "12abc" give 0, which
			// checkValues rejects.
			return Integer.parseInt(lengthTextField.getText());			    
		}
		catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * Gets the time step from the dialog.
	 * 
	 * @return time step
	 */
	private double getTimeStepFromDialog() {    
		try {
			// Read as the time step listener reads it, so "0.5x" gives 0 and not 0.5.
			return Util.parseDouble(stepTextField.getText());			    
		}
		catch (NumberFormatException nfe) {
			// A 0 here counts as invalid for both checkValues and updateTotalTime.
			return 0d;
		}
	} 
	
	
	/**
	 * Checks the values entered by the user.
	 * 
	 * @param lengthOfRun
	 * @param timeStep
	 * @throws ValueException if a value is out of range
	 */
	private void checkValues(int lengthOfRun, double timeStep) throws ValueException{	    
		
		final String errLength = ResourceManager.getString("MD_COND_ERR_001");
		final String errTimeStep = ResourceManager.getString("MD_COND_ERR_008");
		
		// A run needs at least 2 steps. The time step must be strictly positive.
		if(lengthOfRun <= 1) {
		    throw new ValueException(errLength);
		}    
		
		if(timeStep <= 0.0) {
		    throw new ValueException(errTimeStep);
		}
	}
	
	/**
	 * Updates the total simulation time.
	 */
	private void updateTotalTime() {
		int lengthOfRun = getLengthOfRunFromDialog();
		// A length of 1 still produces a total here, even though checkValues rejects it.
		if(lengthOfRun > 0) {
			double timeStep = getTimeStepFromDialog();
			if(timeStep > 0) {				
				// Computed in double, so a large step count cannot overflow int. For example,
				// 10000 steps × 0.5 fs gives 5000 fs.
				setTotalTimeToDialog((timeStep * (double) lengthOfRun));
			}
		}
	}

}
