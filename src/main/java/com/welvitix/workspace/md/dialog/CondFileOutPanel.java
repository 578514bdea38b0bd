/*
 * Collects the start step and step interval for periodic file output in a wizard step, checked
 * against a run length that is shown read-only. The constructor builds the widgets and then fills
 * all three fields through setGUI. Key listeners on the two editable fields re-read all three
 * values, run checkSetOfValues, and either clear the wizard controller's problem or set it to a
 * localized message. setLengthOfRun replaces the length and keeps or resets the other two values
 * so that they fit it.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.ResourceManager;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.netbeans.spi.wizard.WizardController;

/**
 * Panel to choose start step and step interval
 * 
 */
public class CondFileOutPanel extends JPanel {
	
	private static final long serialVersionUID = -4829082102397900543L;
	
	/**
	 * Receives the validation result: a message string to report a problem, or null to clear it.
	 */
	private WizardController fcontroller; 
	/**
	 * US locale with grouping off, so that 12000 is written as "12000" and not "12,000". The key
	 * handlers read the edited field with Integer.parseInt, which would reject a grouping
	 * separator.
	 */
	private NumberFormat formatter;
	
    /**
     * Not editable, so only setGUI and setLengthOfRun change it.
     */
    private JTextField lengthTextField;
    private JTextField startTextField;
    private JTextField intervalTextField;
	
    /**
     * Carries the localized message that checkSetOfValues wants shown; the key handlers pass it to
     * setProblem.
     */
    class ValueException extends Exception {
    	public ValueException(String message) {
    		super(message);
    	}
    }
  
	/**
	 * Constructs the panel
	 * 
	 * @param controller
	 */
	public CondFileOutPanel(WizardController controller, int lengthOfRun, int startStep, int stepinterval) {
		
		// The controller and formatter are assigned before setGUI runs, because setGUI formats
		// into the fields and calls setProblem. initGUI must come first so that the fields exist.
		fcontroller = controller;
		formatter = NumberFormat.getNumberInstance(Locale.US);
		formatter.setGroupingUsed(false);
		
		initGUI();
		setGUI(lengthOfRun, startStep, stepinterval);
	}

	/**
	 * Initializes the GUI 
	 */	
	private void initGUI() {

		final String lengthOfRunString = ResourceManager.getString("MD_COND_LEN_OF_RUN") + ":";
		String stepsString = "[" + ResourceManager.getString("MD_COND_STEPS") + "]";
		final String startStepString = ResourceManager.getString("MD_COND_START_STEP") + ":";
		String stepString = "[" + ResourceManager.getString("MD_COND_STEP") + "]";
		final String stepIntervalString = ResourceManager.getString("MD_COND_STEP_INTERVAL") + ":";

		// Shown when the edited field's own text is not an integer; range and divisibility errors
		// come from checkSetOfValues instead.
		final String errStartStepString = ResourceManager.getString("MD_COND_ERR_037");
		final String errStepIntervalString = ResourceManager.getString("MD_COND_ERR_039");
		
		// Two rows: the file-output icon on top and a 4x2 grid of label and field cells below it.
		GridLayout thisLayout = new GridLayout(2, 1);
		setLayout(thisLayout);
		
		JLabel label;
		
		JPanel panel = new JPanel();		
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		label = new JLabel();
		label.setBorder(new LineBorder(new Color(0, 0, 0), 1, false));
		label.setIcon(getIcon("/com/welvitix/workspace/md/images/FileOutput.png"));
		panel.add(label);
		
		add(panel);
		
		panel = new JPanel();
		// Cells fill row by row, so each row holds a label cell and then its field cell.
		panel.setLayout(new GridLayout(4, 2));

		JPanel subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));		
		
		JLabel lengthOfRunLabel = new JLabel();
		lengthOfRunLabel.setText(lengthOfRunString);
		subPanel.add(lengthOfRunLabel);	

		panel.add(subPanel);
		
		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));		


		lengthTextField = new JTextField();
		lengthTextField.setColumns(7);		
		lengthTextField.setEditable(false);
		
		subPanel.add(lengthTextField);

		JLabel lengthUnitLabel = new JLabel();
		lengthUnitLabel.setText(stepsString);
		subPanel.add(lengthUnitLabel);
		
		panel.add(subPanel);
		
		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));		
		
		JLabel startStepLabel = new JLabel();
		startStepLabel.setIcon(getIcon("/com/welvitix/workspace/md/images/StartStep.png"));
		subPanel.add(startStepLabel);
		startStepLabel = new JLabel();
		startStepLabel.setText(startStepString);
		subPanel.add(startStepLabel);	
		
		panel.add(subPanel);
				
		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));		

		startTextField = new JTextField();
		startTextField.setColumns(7);
		// keyReleased fires after the keystroke has changed the text, so getText already holds the
		// new value.
		startTextField.addKeyListener(new KeyAdapter() {
			
			public void keyReleased(KeyEvent evt) {

				try {
					// The edited field is parsed strictly, while the other two go through the
					// lenient formatter, which returns 0 when it cannot parse. A 0 there then
					// fails checkSetOfValues.
					int startStep = Integer.parseInt(startTextField.getText());
					int lengthOfRun = getLengthOfRunFromDialog();
					int stepInterval = getStepIntervalFromDialog();

					checkSetOfValues(lengthOfRun, startStep, stepInterval);
					// Reached only when all three values pass, so any earlier problem is cleared.
					fcontroller.setProblem(null);
				} catch (NumberFormatException nfe) {
					// Integer.parseInt throws for empty text, a lone sign, letters, a decimal
					// point or a value outside the int range.
					fcontroller.setProblem(errStartStepString);
				} catch (ValueException ve) {
					fcontroller.setProblem(ve.getMessage());
				}
			}		
		});
		
		subPanel.add(startTextField);

		JLabel startUnitLabel = new JLabel();
		startUnitLabel.setText(stepString);
		subPanel.add(startUnitLabel);
		
		panel.add(subPanel);
		
		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));		
		
		JLabel stepIntervalLabel = new JLabel();
		stepIntervalLabel.setIcon(getIcon("/com/welvitix/workspace/md/images/StepInterval.png"));
		subPanel.add(stepIntervalLabel);
		stepIntervalLabel = new JLabel();
		stepIntervalLabel.setText(stepIntervalString);
		subPanel.add(stepIntervalLabel);
		
		panel.add(subPanel);

		subPanel = new JPanel();
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT));		

		intervalTextField = new JTextField();
		intervalTextField.setColumns(7);
		intervalTextField.addKeyListener(new KeyAdapter() {
			
			public void keyReleased(KeyEvent evt) {

				try {
					// Same flow as the start-step handler, with the interval field parsed
					// strictly.
					int stepInterval = Integer.parseInt(intervalTextField.getText());
					int lengthOfRun = getLengthOfRunFromDialog();
					int startStep = getStartStepFromDialog();

					checkSetOfValues(lengthOfRun, startStep, stepInterval);
					fcontroller.setProblem(null);
				} catch (NumberFormatException nfe) {
					fcontroller.setProblem(errStepIntervalString);
				} catch (ValueException ve) {
					fcontroller.setProblem(ve.getMessage());
				}
			}		
		});

		subPanel.add(intervalTextField);

		JLabel intervalUnitLabel = new JLabel();
		intervalUnitLabel.setText(stepsString);
		subPanel.add(intervalUnitLabel);

		panel.add(subPanel);
		
		add(panel);		
	}
	
	/**
	 * Gets image icon 
	 * 
	 * @param path
	 * @return
	 */
	private ImageIcon getIcon(String path) {
		// Looks the path up on the classpath. When nothing is found it logs and returns null, and
		// the label then shows no icon.
		URL url = getClass().getResource(path);
		ImageIcon icon = null;
		if (url != null)
			icon = new ImageIcon(url);
		else
			System.err.println("Could not load the image " + path);
		return icon;
	}

	/**
	 * Sets up GUI with the given arguments
	 * 
	 * @param lengthOfRun
	 * @param startStep
	 * @param stepInterval
	 */	
	public void setGUI(int lengthOfRun, int startStep, int stepInterval) {
		
		// Writes the values without checking them and clears any problem, even if the values would
		// fail checkSetOfValues.
		setLengthOfRunToDialog(lengthOfRun); 
		setStartStepToDialog(startStep);
		setStepIntervalToDialog(stepInterval);

		fcontroller.setProblem(null);
	}

	/**
	 * Sets the given length of run to dialog
	 * 
	 * @param lengthOfRun
	 */	
	public void setLengthOfRun(int lengthOfRun) {
		
		// Both values come from the fields, so an unparsable field reads as 0. An interval of 0
		// forces the reset branch below.
		int startStep = getStartStepFromDialog();
		int stepInterval = getStepInterval();
		
		// Keeps the current start and interval if the start lies below the new length and they
		// still divide it evenly. The zero test comes first so the modulo never divides by zero. Otherwise the interval is
		// reset to 10, with a start that makes the split exact: length 95 gives start 5, since
		// (95-5)%10 == 0; length 100 gives start 10.
		if (stepInterval == 0 || startStep >= lengthOfRun || (lengthOfRun - startStep) % stepInterval != 0) {
			// Short runs fall back to start 1 and interval 1. For length 8 that gives (8-1)%1 ==
			// 0.
			if (lengthOfRun <= 10) {
				startStep = 1;
				stepInterval = 1;
			} else {
				int res = lengthOfRun % 10;
				startStep = (res != 0 ? res : 10);
				stepInterval = 10;
				
			}
		}
		setGUI(lengthOfRun, startStep, stepInterval);
	}
	
	/**
	 * Returns the lenient parse of the field, or 0 if it cannot be parsed.
	 */
	public int getStartStep() { 
		return getStartStepFromDialog(); 
	}
	
	public int getStepInterval() { 
		return getStepIntervalFromDialog(); 
	}

	private void setLengthOfRunToDialog(int lengthOfRun) {
		lengthTextField.setText(formatter.format(lengthOfRun));
	}
	
	private void setStartStepToDialog(int startStep) {
		startTextField.setText(formatter.format(startStep));
	}

	/**
	 * Set step interval to dialog
	 * 
	 * @param stepInterval
	 */	
	private void setStepIntervalToDialog(int stepInterval) {
		intervalTextField.setText(formatter.format(stepInterval));
	}
	
	/**
	 * NumberFormat.parse reads the longest leading number and intValue truncates it, so "12x" and
	 * "12.9" both give 12. Empty text throws ParseException and gives 0.
	 */
	private int getLengthOfRunFromDialog() {
		try {
			return formatter.parse(lengthTextField.getText()).intValue();
		} catch (ParseException pe) {
			return 0;
		}	
	}

	private int getStartStepFromDialog() {
		try {
			return formatter.parse(startTextField.getText()).intValue();
		} catch (ParseException pe) {
			return 0;
		}	
	}

	private int getStepIntervalFromDialog() {
		try {
			return formatter.parse(intervalTextField.getText()).intValue();
		} catch (ParseException pe) {
			return 0;
		}	
	}

	/**
	 * Throws on the first rule broken: start in 1..length-1, interval in 1..length-1, and length
	 * minus start divisible by interval.
	 */
	private void checkSetOfValues(int lengthOfRun, int startStep, int stepInterval) throws ValueException {

		final String errStart = ResourceManager.getString("MD_COND_ERR_036");
		final String errInterval = ResourceManager.getString("MD_COND_ERR_038");
		final String errSet = ResourceManager.getString("MD_COND_ERR_040");
		
		if (startStep <= 0 || lengthOfRun <= startStep) {
			throw new ValueException(errStart);
		}

		if (stepInterval <= 0 || lengthOfRun <= stepInterval) {
			throw new ValueException(errInterval);
		}

		// Length 100, start 10, interval 10 passes because 90%10 == 0. Start 5 fails because 95%10
		// == 5.
		if ((lengthOfRun - startStep) % stepInterval != 0) {
			throw new ValueException(errSet);
		}
	}

}
