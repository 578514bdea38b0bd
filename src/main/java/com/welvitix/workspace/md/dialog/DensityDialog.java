/*
 * Shows the current density of the sample's periodic cell and lets the user type a new one, which
 * OK hands to MDBoxTools.applyDensity. The current density is read twice while the UI is built:
 * once for the read-only label and once to prefill the text field. Both go through the same
 * US-locale formatter that okAction later uses to parse the input. Unparsable or out-of-range
 * input shows a message and keeps the modal dialog open, and callers check isCancelled once it
 * closes.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Dialog for adjusting the density of a periodic cell of a MD box.
 * 
 */
public class DensityDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 7346984126491239351L;
	/** Upper limit (exclusive) for the new density */
    private static final int MAX_DENSITY = 25;
    /**
     * Null when the dialog is built through the one-argument constructor.
     */
    private ChemicalSample cs;
    private boolean isCancelled = true;
    private NumberFormat formatter;
    private JPanel newDensityPanel;
    private JPanel currentDensityPanel;
    private JPanel buttonPanel;
    private JLabel limitLabel;
    private JLabel lowerHintLabel;
    private JLabel newDensityLabel;
    private JPanel buttonGridPanel;
    private JLabel unitLabel;
    private JButton okButton;
    private JButton cancelButton;
    private JTextField densityTextField;
    private JLabel densityLabel;

    /**
     * Displays this dialog standalone.
     */
    public static void main(String[] args) {
        // Builds the frame and the dialog on the event dispatch thread, as Swing requires. No
        // sample is passed, so the dialog runs with a null ChemicalSample.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                DensityDialog inst = new DensityDialog(frame);
                inst.setVisible(true);
            }
        });
    }

    public DensityDialog(JFrame frame) {
        this(frame, null);
    }

    /**
     * OK becomes the default button only after initGUI has created it; doing this earlier would
     * hand setDefaultButton a null button.
     */
    public DensityDialog(JFrame frame, ChemicalSample cs) {
        super(frame);
        this.cs = cs;
        
        // Shows at most three decimals and rounds down, with a dot separator and no grouping
        // whatever the system locale, so 1.23456 shows as 1.234 and 2.0 as 2. The same formatter
        // parses the input, so typed values must use a dot.
        formatter = NumberFormat.getNumberInstance(Locale.US);
        formatter.setGroupingUsed(false);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(3);
        formatter.setRoundingMode(RoundingMode.FLOOR);
        
        initGUI();
        getRootPane().setDefaultButton(okButton);
        this.setLocationRelativeTo(frame);
    }

    public boolean isCancelled() {
    	return isCancelled;
    }

    private void initGUI() {
      	String titleString = ResourceManager.getString("CREATE_MD_BOX");
      	String limitString = ResourceManager.getString("CREATE_MD_BOX_LIMIT") + ":";
      	String lowerString = ResourceManager.getString("CREATE_MD_BOX_LOWER");
      	String newString = ResourceManager.getString("CREATE_MD_BOX_NEW_DENS") + ":";
      	String unitString = "[" + ResourceManager.getString("CREATE_MD_BOX_GCM3") + "]";
      	String okString = ResourceManager.getString("OK_BUTTON");
      	String cancelString = ResourceManager.getString("CANCEL_BUTTON");
    	
    	// Any exception while the layout is built, including one from reading the density, is only
    	// printed. The dialog then keeps whatever components were added before it.
    	try {
        	setTitle(titleString);
            GridBagLayout thisLayout = new GridBagLayout();
            getContentPane().setLayout(thisLayout);
            this.setModal(true);
            {
                lowerHintLabel = new JLabel();
                lowerHintLabel.setText(lowerString);
                // Components are added out of screen order: the gridy values put the current
                // density in row 0, this hint in row 1, the new-density field in row 2 and the
                // buttons in row 3.
                getContentPane().add(lowerHintLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
            }
            {
                buttonPanel = new JPanel();
                FlowLayout buttonPanelLayout = new FlowLayout();
                buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
                getContentPane().add(buttonPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 5, 5), 0, 0));
                buttonPanel.setLayout(buttonPanelLayout);
                {
                    buttonGridPanel = new JPanel();
                    GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
                    buttonGridPanelLayout.setHgap(5);
                    buttonGridPanelLayout.setVgap(5);
                    buttonGridPanelLayout.setColumns(2);
                    buttonPanel.add(buttonGridPanel);
                    buttonGridPanel.setLayout(buttonGridPanelLayout);
                    {
                        okButton = new JButton();
                        buttonGridPanel.add(okButton);
                        okButton.setText(okString);
                        okButton.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                okAction();
                            }
                        });
                    }
                    {
                        cancelButton = new JButton();
                        buttonGridPanel.add(cancelButton);
                        cancelButton.setText(cancelString);
                        cancelButton.addActionListener(new ActionListener() {

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // Cancel only closes the dialog; the sample is left untouched.
                                isCancelled = true;
                                dispose();
                            }
                        });
                    }
                }
            }
            {
                currentDensityPanel = new JPanel();
                FlowLayout currentDensityPanelLayout = new FlowLayout();
                currentDensityPanelLayout.setAlignment(FlowLayout.LEFT);
                getContentPane().add(currentDensityPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
                currentDensityPanel.setLayout(currentDensityPanelLayout);
                limitLabel = new JLabel();
                currentDensityPanel.add(limitLabel);
                limitLabel.setText(limitString);
                densityLabel = new JLabel();
                currentDensityPanel.add(densityLabel);
                double currentDensity = MDBoxTools.getDensity(cs);
                densityLabel.setText(formatter.format(currentDensity) + " " + unitString);
            }
            {
                newDensityPanel = new JPanel();
                FlowLayout newDensityPanelLayout = new FlowLayout();
                newDensityPanelLayout.setAlignment(FlowLayout.LEFT);
                getContentPane().add(newDensityPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
                newDensityPanel.setLayout(newDensityPanelLayout);
                newDensityLabel = new JLabel();
                newDensityPanel.add(newDensityLabel);
                newDensityLabel.setText(newString);
                {
                    densityTextField = new JTextField();
                    newDensityPanel.add(densityTextField);
                    double fieldDensity = MDBoxTools.getDensity(cs);
                    // Prefilled with the current density floored to three decimals, so pressing OK
                    // without editing applies that truncated value, which can sit slightly below
                    // the current density.
                    densityTextField.setText(formatter.format(fieldDensity));
                    densityTextField.setColumns(7);
                }
                {
                    unitLabel = new JLabel();
                    newDensityPanel.add(unitLabel);
                    unitLabel.setText(unitString);
                }
            }
            // The four row entries match grid rows 0 to 3, and the equal weights spread any extra
            // height evenly between them.
            thisLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            thisLayout.rowHeights = new int[]{7, 7, 7, 7};
            thisLayout.columnWeights = new double[]{0.1};
            thisLayout.columnWidths = new int[]{7};
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NumberFormat.parse reads the number at the start of the text and ignores the rest, so "1.5
     * g" gives 1.5. A ParseException occurs only when the text does not begin with a number; an
     * error message then appears and the dialog stays open.
     */
    private void okAction() {
      	String invalidString = ResourceManager.getString("CREATE_MD_BOX_ERR_INVALID_DENS");
      	String outOfRangeString = ResourceManager.getString("CREATE_MD_BOX_ERR_OUT_OF_RANGE");
    	
    	double newDensity = Double.NaN;
    	try {
    		newDensity = formatter.parse(densityTextField.getText()).doubleValue();
    	} catch (ParseException pe) {
    		JOptionPane.showMessageDialog(this, invalidString);
    		return;
    	}

    	// Zero and negative values are refused along with 25 and above, so 24.999 passes and 25
    	// does not. A refused value shows a message and leaves both the sample and isCancelled
    	// unchanged.
    	if (0 < newDensity && newDensity < MAX_DENSITY) {
    		MDBoxTools.applyDensity(cs, newDensity);
    		isCancelled = false;
    		dispose();
    	} else {
    		JOptionPane.showMessageDialog(this, outOfRangeString);
    	}
    }

}
