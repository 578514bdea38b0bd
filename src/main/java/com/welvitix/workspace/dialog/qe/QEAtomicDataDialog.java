package com.welvitix.workspace.dialog.qe;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.QEAtomPartID;
import com.welvitix.chemicalsample.QEAtomicData;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog where atomic data is displayed and changed. <br/>
 * <br/>
 * Elements of this dialog include:
 * <ol>
 * <li>Atomic Species selection</li>
 * <li>Atomic Positions tab</li>
 * <li>Atomic species summary</li>
 * </ol>
 */
public class QEAtomicDataDialog extends JDialog {

  /* class level objects */

  private static final Logger logger = LogManager.getLogger(QEAtomicDataDialog.class);
  
  /**
   * Copy of the data passed in by the caller. The positions table edits the lock flags directly on
   * this object, and saveValues copies them into modifiedAtomicData.
   */
  private QEAtomicData atomicData;
  /**
   * Clone of atomicData that the species table edits. It is returned by getModifiedData only after
   * OK.
   */
  private QEAtomicData modifiedAtomicData;
  
  
  // Atomic positions table
  private QEAtomicPositionsTableModel atomicPositionsTableModel;
  private JScrollPane atomicPosScrollPane;
  private JTable atomicPositionsTable;
  // locking controls
  private JPanel lockAllPanel;
  private JComboBox<String> lockAxisComboBox;
  private JButton lockAxisButton;
  // Atomic species table
  private JScrollPane atomSpeciesScrollPane;
  private JTable atomicSpeciesTable;
  // flag for potential atomic locking change
  private boolean atomicLockChanged;
  // flag for potential parameter changes
  private boolean validModifiedSettings;
  
  /**
   * Main method for testing
   */
  public static void main(String args[]) {
    JFrame frame = new JFrame();
    QEAtomicDataDialog dialog = new QEAtomicDataDialog(frame, new QEAtomicData());
    frame.setSize(500, 500);
    frame.setVisible(true);
    dialog.setVisible(true);
  }

  /**
   * Constructor
   * 
   * @param frame the owner window
   * @param atomicData the atomic data to display
   */
  public QEAtomicDataDialog(Window frame, QEAtomicData atomicData) {
    super(frame);
    this.atomicData = atomicData;
    
    // The clone is made before initGUI because createAtomicSpeciesPanel binds its table model to
    // modifiedAtomicData.
    try {
      this.modifiedAtomicData = (QEAtomicData) this.atomicData.clone();
      this.atomicData = (QEAtomicData) atomicData.clone();
    }
    catch (CloneNotSupportedException cnse) {
      // If cloning fails, the error is logged and modifiedAtomicData stays null.
      logger.error("Failed to clone settings", cnse);
    }
    
    initGUI();

    // center dialog on frame when run within the application
    setLocationRelativeTo(frame);
  } // QEAtomicDataDialog(Window, QEAtomicData)

  /**
   * Initialize the dialog GUI components
   */
  private void initGUI() {
    // Application modal, so setVisible(true) blocks the caller until dispose(). The caller can
    // then read getModifiedData and isAtomicPositionLockChanged.
    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    this.setTitle(ResourceManager.getResource("QE_ATOMIC_DATA"));

    JTabbedPane tabsPane = new JTabbedPane();
    getContentPane().add(tabsPane, BorderLayout.CENTER);
    tabsPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    
    // add the species panel
    tabsPane.addTab("Atomic Species", null, createAtomicSpeciesPanel(), null);
    // add the atomic positions panel
    tabsPane.addTab("Atomic Positions", null, createAtomicPositionsPanel(), null);
    // add the save / cancel buttons
    getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

    setSize(400, 600);
  } // initGUI()

  /**
   * create the panel required for accepting user input related to the atomic data
   * 
   * @return the atomic positions panel
   */
  private JPanel createAtomicPositionsPanel() {
    JPanel atomicPositionsPanel = new JPanel();
    BorderLayout atomicPositionsPanelLayout = new BorderLayout();
    atomicPositionsPanel.setLayout(atomicPositionsPanelLayout);

    // scroll pane for the table
    atomicPosScrollPane = new JScrollPane();
    atomicPositionsPanel.add(atomicPosScrollPane, BorderLayout.CENTER);

    // create the table model and the table, assign the table model to the
    // table
    atomicPositionsTableModel = new QEAtomicPositionsTableModel(atomicData);
    atomicPositionsTable = new JTable();
    atomicPosScrollPane.setViewportView(atomicPositionsTable);
    atomicPositionsTable.setModel(atomicPositionsTableModel);
    atomicPositionsTable.setCellSelectionEnabled(true);

    // lock axis panel
    lockAllPanel = new JPanel();
    GridBagLayout lockAllPanelLayout = new GridBagLayout();
    lockAllPanelLayout.rowWeights = new double[] { 0.1 };
    lockAllPanelLayout.rowHeights = new int[] { 7 };
    // Almost all spare width goes to the empty third column. This keeps the combo box and button
    // packed at the left.
    lockAllPanelLayout.columnWeights = new double[] { 0.01, 0.01, 0.98 };
    lockAllPanelLayout.columnWidths = new int[] { 7, 7, 7 };
    atomicPositionsPanel.add(lockAllPanel, BorderLayout.SOUTH);
    lockAllPanel.setLayout(lockAllPanelLayout);

    // combo box to select the axis for locking/unlocking
    ComboBoxModel<String> lockAxisComboBoxModel = new DefaultComboBoxModel<String>(new String[] { "X axis", "Y axis",
        "Z axis" });
    lockAxisComboBox = new JComboBox<String>();
    // The ipadx of 20 widens the combo box by 20 pixels beyond its minimum width.
    lockAllPanel.add(lockAxisComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 20, 0));
    lockAxisComboBox.setModel(lockAxisComboBoxModel);
    // button to lock / unlock all atoms along the selected axis
    lockAxisButton = new JButton();
    lockAllPanel.add(lockAxisButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    lockAxisButton.setText("Lock/Unlock All");
    lockAxisButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        lockAxisAction();
      }
    });

    return atomicPositionsPanel;
  } // createAtomicPositionsPanel()

  /**
   * Create the panel displaying the atomic species summary
   * 
   * @return the atomic species panel
   */
  private JPanel createAtomicSpeciesPanel() {
    JPanel atomicSpeciesPanel = new JPanel();
    BorderLayout atomicSpeciesPanelLayout = new BorderLayout();
    atomicSpeciesPanel.setLayout(atomicSpeciesPanelLayout);
    atomSpeciesScrollPane = new JScrollPane();
    atomicSpeciesPanel.add(atomSpeciesScrollPane, BorderLayout.CENTER);
    atomSpeciesScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // create the table model and the table, assign the table model to the
    // table
    QEAtomicSpeciesTableModel atomicSpeciesTableModel = new QEAtomicSpeciesTableModel(modifiedAtomicData);
    atomicSpeciesTable = new JTable();
    atomSpeciesScrollPane.setViewportView(atomicSpeciesTable);
    atomicSpeciesTable.setModel(atomicSpeciesTableModel);
 // set the table editor
    TableColumn potentialColumn = atomicSpeciesTable.getColumnModel().getColumn(2);
    JComboBox<String> editor = new JComboBox<String>(new DefaultComboBoxModel<String>());
    potentialColumn.setCellEditor(new QEPseudoPotentialEditor(editor, atomicSpeciesTableModel.getAvailablePotentials()));
    atomicSpeciesTable.setCellSelectionEnabled(true);
    
    return atomicSpeciesPanel;
  } // createAtomicSpeciesPanel()

      /**
   * Create the ok/cancel buttons
   * 
   * @return the button panel
   */
  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    GridBagLayout buttonPanelLayout = new GridBagLayout();
    buttonPanel.setLayout(buttonPanelLayout);

    // grid panel for the buttons
    JPanel buttonGridPanel = new JPanel();
    GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
    buttonGridPanelLayout.setColumns(2);
    buttonGridPanelLayout.setHgap(5);
    buttonGridPanelLayout.setVgap(5);
    buttonGridPanel.setLayout(buttonGridPanelLayout);

    // OK button
    JButton okButton = new JButton();
    buttonGridPanel.add(okButton);
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // copy the lock states into the modified data
        validModifiedSettings = saveValues();
        if (validModifiedSettings) {
          dispose();
        }
      }
    }); // okButton.addActionListener

    // Cancel button
    JButton cancelButton = new JButton();
    buttonGridPanel.add(cancelButton);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Cancel leaves validModifiedSettings false, so getModifiedData returns null.
        dispose();
      }
    }); // cancelButton.addActionListener

    // An empty filler panel with weightx 1.0 in column 1 absorbs the extra width, which pushes the
    // button grid to the right edge.
    buttonPanel.add(new JPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    buttonPanel.add(buttonGridPanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    return buttonPanel;
  } // createButtonPanel()

  /**
   * Method for handling the lock axis action event
   */
  private void lockAxisAction() {
    // get the coordinate based on which axis is selected
    Atoms.Coord axis = null;
    // The indices 0, 1 and 2 follow the order of the entries "X axis", "Y axis" and "Z axis" in
    // the combo box model. Reordering the entries requires changing this mapping too.
    if (lockAxisComboBox.getSelectedIndex() == 0) {
      axis = Atoms.Coord.X;
    }
    else if (lockAxisComboBox.getSelectedIndex() == 1) {
      axis = Atoms.Coord.Y;
    }
    else if (lockAxisComboBox.getSelectedIndex() == 2) {
      axis = Atoms.Coord.Z;
    }
    // set the coordinates to locked / unlocked based on the current state
    atomicPositionsTableModel.toggleAxisLock(axis);
  } // lockAxisAction()

  /**
   * Save the data displayed in the dialog
   * 
   * @return always true
   */
  private boolean saveValues() {
    // For each atom and each axis, the lock states are compared before the copy; after the copy
    // they would always be equal. The flag is combined with |=, so once set it stays true for the
    // life of the dialog.
    for (int i = 0; i < atomicData.getAtomCount(); i++) {
      QEAtomPartID atomPartID = atomicData.getCSAtomPartID(i);
      // update the atomic lock changed flag
      atomicLockChanged |= atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.X) != 
          modifiedAtomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.X);
      modifiedAtomicData.setAtomCoordLocked(atomPartID, Atoms.Coord.X, atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.X));
      // update the atomic lock changed flag
      atomicLockChanged |= atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.Y) != 
          modifiedAtomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.Y);
      modifiedAtomicData.setAtomCoordLocked(atomPartID, Atoms.Coord.Y, atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.Y));
      // update the atomic lock changed flag
      atomicLockChanged |= atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.Z) != 
          modifiedAtomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.Z);
      modifiedAtomicData.setAtomCoordLocked(atomPartID, Atoms.Coord.Z, atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.Z));
    }
    // this function always returns true;
    return true;
  } // saveValues()

  /**
   * return if any of the atomic positions lock state have been changed
   * 
   * @return true if a lock state changed
   */
  public boolean isAtomicPositionLockChanged() {
    return atomicLockChanged;
  } // isAtomicPositionLockChanged()

  /**
   * @return the modified data, or null if it was not saved
   */
  public QEAtomicData getModifiedData() {
    // Null when the dialog was cancelled or closed without OK.
    return validModifiedSettings ? modifiedAtomicData : null;
  } // getModifiedData()
  
} // class QEAtomicDataDialog
