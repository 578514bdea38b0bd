/*
 * Swing panel with a list that shows either the entries of a project or element symbols, switched
 * by two grouped radio buttons. Each radio button calls refreshComponentsList, which empties the
 * shared list model and refills it, so the list follows the current radio choice; molecules are
 * selected at start and the constructor fills the list to match. Callers read the chosen entry
 * through getSelectedObject.
 */
package com.welvitix.workspace.md.dialog;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.workspace.md.ResourceManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for choosing either a project molecule or an element to be shot by the molecule gun.
 */
public class MoleculeGunComponentPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  /**
   * May be null; refreshComponentsList then lists two fixed strings instead of project entries.
   */
  private Project project;
  private JRadioButton atomsRadioButton;
  private JRadioButton moleculesRadioButton;
  private JList<Object> componentsList;
  private JScrollPane componentScrollPane;
  /**
   * A DefaultComboBoxModel serves as the list's model because it supports removeAllElements and
   * addElement, which refreshComponentsList relies on.
   */
  private DefaultComboBoxModel<Object> componentsListModel;
  /**
   * Created on first use by getButtonGroup, so both radio buttons land in the same group and
   * selecting one clears the other.
   */
  private ButtonGroup buttonGroup;
  
  public MoleculeGunComponentPanel(Project project) {
    super();
    this.project = project;
    initGUI();
    refreshComponentsList(true);
  }
  
  private void initGUI() {
    setLayout(new GridBagLayout());
    setPreferredSize(new Dimension(350, 250));

    componentScrollPane = new JScrollPane();
    // These starting entries are discarded, because the constructor calls refreshComponentsList
    // right after initGUI.
    componentsListModel = new DefaultComboBoxModel<Object>(new String[]{"Item One", "Item Two"});
    componentsList = new JList<Object>();
    componentScrollPane.setViewportView(componentsList);
    componentScrollPane.setMinimumSize(new Dimension(150, 200));
    componentsList.setModel(componentsListModel);
    componentsList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
        // Skipping adjusting events means the handler runs once per finished selection change
        // rather than on every step of a mouse drag.
        if (!evt.getValueIsAdjusting()) {
          elementsListValueChanged(evt, false);
        }
      }
    });

    moleculesRadioButton = new JRadioButton();
    moleculesRadioButton.setText(ResourceManager.getString("MOLECULE_GUN_MOLECULES_WIZARD"));
    moleculesRadioButton.setSelected(true);
    moleculesRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        refreshComponentsList(moleculesRadioButton.isSelected());
      }
    });
    getButtonGroup().add(moleculesRadioButton);

    atomsRadioButton = new JRadioButton();
    atomsRadioButton.setText(ResourceManager.getString("MOLECULE_GUN_ATOMS_WIZARD"));
    atomsRadioButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent evt) {
        // The argument is the negation, so selecting atoms passes false and the list switches to
        // element symbols.
        refreshComponentsList(!atomsRadioButton.isSelected());
      }
    });
    getButtonGroup().add(atomsRadioButton);

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = GridBagConstraints.RELATIVE;
    constraints.anchor = GridBagConstraints.LINE_START;
    // Every later add reuses this constraints object, so all three components go into column 0 in
    // successive rows; the fill and weight set afterwards apply only to the scroll pane.
    constraints.ipadx = 70;
    panel.add(atomsRadioButton, constraints);
    panel.add(moleculesRadioButton, constraints);
    
    constraints.fill = GridBagConstraints.BOTH;
    // Giving only the scroll pane vertical weight lets the list take spare height while the radio
    // buttons keep their natural size.
    constraints.weighty = 0.9;
    panel.add(componentScrollPane, constraints);
    
    GridBagConstraints constraints2 = new GridBagConstraints();
    constraints2.anchor = GridBagConstraints.CENTER;
    constraints2.fill = GridBagConstraints.VERTICAL;
    constraints2.weighty = 0.9;
    add(panel, constraints2);


  }
  private void elementsListValueChanged(ListSelectionEvent evt, boolean isReplaceMode) {

  }
  
  private void refreshComponentsList(boolean isMolecules) {
    // The model is cleared first, so switching between molecules and atoms never mixes entries
    // from both lists.
    componentsListModel.removeAllElements();
    if (isMolecules) {
      if (project != null) {
        for (Object object : project.getItems()) {
          componentsListModel.addElement(object);
        }
      }
      else {
        //placeholder items when no project is available
        componentsListModel.addElement("Item 1");
        componentsListModel.addElement("Item 2");
      }
    }
    else {
      // Atomic numbers 1 to 100 inclusive are converted to symbols, giving 100 list entries.
      for (int i = 1; i < 101; i++) {
        componentsListModel.addElement(PeriodicTable.getElementSymbol(i));
      }
    }
  }
  
  private ButtonGroup getButtonGroup() {
    if (buttonGroup == null) {
      buttonGroup = new ButtonGroup();
    }
    return buttonGroup;
  }
  
  /**
   * Returns the entry as stored in the model: a project entry, a placeholder string or an element
   * symbol, or null when nothing is selected.
   */
  public Object getSelectedObject() {
    return componentsList.getSelectedValue();
  }


}
