/*
 * Builds a modal dialog for choosing how many periodic unit cells to show along the a, b and c
 * axes and whether to draw the cell. The constructor passes the initial counts and check state to
 * initGUI, which lays out three combo boxes offering 1, 3, 5 or 7, a check box and OK and Cancel
 * buttons, then centres the dialog on its frame. After setVisible returns, the caller checks
 * isCancelled before reading getCellCount and isDisplayPeriodicCell, since those getters report
 * the controls' state whether or not OK was pressed.
 */
package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PeriodicCellAttributesDialog extends javax.swing.JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Resource strings are looked up once, when the class is loaded, and shared by every instance.
     */
    private static final String TITLE = ResourceManager.getResource("CELL_ATTR_TITLE");
    private static final String NUMBER_OF_CELLS = ResourceManager.getResource("CELL_ATTR_CELLS_PANEL");
    private static final String A_AXIS = ResourceManager.getResource("CELL_ATTR_AAXIS");
    private static final String B_AXIS = ResourceManager.getResource("CELL_ATTR_BAXIS");
    private static final String C_AXIS = ResourceManager.getResource("CELL_ATTR_CAXIS");
    private static final String DISPLAY_CELL = ResourceManager.getResource("CELL_ATTR_DISPLAY_CELL");
    private static final String BUTTON_OK = ResourceManager.getResource("BUTTON_OK");
    private static final String BUTTON_CANCEL = ResourceManager.getResource("BUTTON_CANCEL");
    
    /**
     * true if the dialog has been canceled by the user; only OK clears it, so closing the window
     * counts as Cancel.
     */
    private boolean isCancelled = true;  
    private JPanel multiplyPanel;
    private JLabel aAxisLabel;
    private JLabel bAxisLabel;
    private JLabel cAxisLabel;
    private JComboBox aMultCombo;
    private JComboBox bMultCombo;
    private JComboBox cMultCombo;
    private JCheckBox displayBoxCheckBox;
    private JButton okButton;
    private JButton cancelButton;

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
	    // Runs the demo on the event dispatch thread; the owning frame is never shown, and the
	    // dialog starts with one cell per axis and the cell displayed.
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			JFrame frame = new JFrame();
			PeriodicCellAttributesDialog inst = new PeriodicCellAttributesDialog(frame, new int[]{1, 1, 1}, true);
			inst.setVisible(true);
		    }
		});
	}
	
	/**
	 * Creates a new PeriodicCellAttributesDialog dialog.
	 * 
	 * @param frame
	 * @param initialCellCount 
	 * @param isDisplayCell
	 */
	public PeriodicCellAttributesDialog(JFrame frame, int[] initialCellCount, boolean isDisplayCell) {
		super(frame);
		// initGUI packs the dialog, so centring on the frame afterwards uses its final size.
		initGUI(initialCellCount, isDisplayCell);
		setLocationRelativeTo(frame);
	}
	
	private void initGUI(int[] initialCellCount, boolean isDisplayCell) {
            try {
                    setTitle(TITLE);
                    setModal(true);

                    // Disposing on close still returns control from a blocking setVisible, and the
                    // controls keep their state for the getters afterwards.
                    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);            
                    getContentPane().setLayout(new GridBagLayout());
                    
                    GridBagConstraints mainConstraints = new GridBagConstraints();
                    mainConstraints.insets = new Insets(10, 10, 10,10 );
                    
                    multiplyPanel = new JPanel(new GridBagLayout());
                    multiplyPanel.setBorder(BorderFactory.createTitledBorder(NUMBER_OF_CELLS));
                    
                    GridBagConstraints constraints = new GridBagConstraints();
                    constraints.insets = new Insets(5, 5, 5, 5);
                    
                    aAxisLabel = new JLabel(A_AXIS);
                    bAxisLabel = new JLabel(B_AXIS);
                    cAxisLabel = new JLabel(C_AXIS);
                    
                    // Each axis gets its own model, since a shared DefaultComboBoxModel would
                    // share one selection; the list holds only the odd counts 1, 3, 5 and 7.
                    ComboBoxModel aMultComboModel = new DefaultComboBoxModel<Integer>(
                        new Integer[] { 1, 3, 5, 7 });
                    aMultCombo = new JComboBox();
                    aMultCombo.setModel(aMultComboModel);
                    // initialCellCount needs at least three entries, index 0, 1 and 2 for a, b and
                    // c. JComboBox selects only a value found in its list, so an initial count of
                    // 2 leaves the model's first item, 1, selected.
                    aMultCombo.setSelectedItem(initialCellCount[0]);
                    
                    ComboBoxModel bMultComboModel = new DefaultComboBoxModel<Integer>(
                        new Integer[] { 1, 3, 5, 7 });
                    bMultCombo = new JComboBox();
                    bMultCombo.setModel(bMultComboModel);
                    bMultCombo.setSelectedItem(initialCellCount[1]);
                    
                    ComboBoxModel cMultComboModel = new DefaultComboBoxModel<Integer>(
                        new Integer[] { 1, 3, 5, 7 });
                    cMultCombo = new JComboBox();
                    cMultCombo.setModel(cMultComboModel);
                    cMultCombo.setSelectedItem(initialCellCount[2]);               
                    
                    constraints.gridx = 0;
                    constraints.gridy = 0;
                    multiplyPanel.add(aAxisLabel, constraints);
                    constraints.gridy = 1;
                    multiplyPanel.add(bAxisLabel, constraints);
                    constraints.gridy = 2;
                    multiplyPanel.add(cAxisLabel, constraints);
                    
                    
                    // The reused constraints object keeps these settings, so only the combo boxes
                    // in column 1 fill horizontally and take the extra width; the labels in column
                    // 0 were added with the defaults.
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                    constraints.weightx = .9;
                    constraints.gridx = 1;
                    constraints.gridy = 0;
                    multiplyPanel.add(aMultCombo, constraints);              
                    constraints.gridy = 1;
                    multiplyPanel.add(bMultCombo, constraints);   
                    constraints.gridy = 2;
                    multiplyPanel.add(cMultCombo, constraints);   
                 
                    mainConstraints.gridx = 0;
                    mainConstraints.gridy = 0;
                    mainConstraints.fill = GridBagConstraints.HORIZONTAL;
                    this.add(multiplyPanel, mainConstraints);
                    // Resetting fill keeps the check box and button panel at their preferred sizes
                    // while mainConstraints is reused.
                    mainConstraints.fill = GridBagConstraints.NONE;
                    
                    displayBoxCheckBox = new JCheckBox();
                    displayBoxCheckBox.setText(DISPLAY_CELL);           
                    displayBoxCheckBox.setSelected(isDisplayCell);
                    mainConstraints.gridx = 0;
                    mainConstraints.gridy = 1;
                    mainConstraints.anchor = GridBagConstraints.WEST;
                    this.add(displayBoxCheckBox, mainConstraints);                           
                    
                    okButton = new JButton();
                    okButton.setText(BUTTON_OK);   
                    okButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // OK clears isCancelled and closes the dialog; the caller reads the
                            // choices through the getters.
                            isCancelled = false;
                            dispose();
                        }
                    });
                    cancelButton = new JButton();
                    cancelButton.setText(BUTTON_CANCEL);    
                    cancelButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            isCancelled = true;
                            dispose();
                        }
                    });
                    
                    // Two rows and one column stack OK above Cancel in column 1, anchored to the
                    // top beside the cells panel.
                    JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 10, 10));
                    buttonPanel.add(okButton);
                    buttonPanel.add(cancelButton);          
                    mainConstraints.gridx = 1;
                    mainConstraints.gridy = 0;
                    mainConstraints.anchor = GridBagConstraints.NORTH;
                    this.add(buttonPanel, mainConstraints);              
                    
                    pack();
            } catch (Exception e) {
                    // Any exception while building, such as a too-short initialCellCount, is
                    // printed and not rethrown, so the constructor still returns a dialog built up
                    // to the failing step.
                    e.printStackTrace();
            }
	}
	
	/**
	 * Returns true if the user cancelled the dialog.
	 * @return 
	 */
	public boolean isCancelled() {
	    return this.isCancelled;
	}
	
	/**
	 * Returns the multiplication factors for the unit cell in each direction.
	 * @return
	 */
	public int[] getCellCount() {
	    // Unboxing relies on the models holding only Integer values; each call returns a new array
	    // in a, b, c order, for example {3, 1, 5}.
	    int aMult = (Integer)aMultCombo.getSelectedItem();
	    int bMult = (Integer)bMultCombo.getSelectedItem();
	    int cMult = (Integer)cMultCombo.getSelectedItem();
	    return new int[] {aMult, bMult, cMult};
	}
	
	public boolean isDisplayPeriodicCell() {
	    // Returns the check box state even after Cancel, so callers test isCancelled first.
	    return displayBoxCheckBox.isSelected();
	}
	
}
