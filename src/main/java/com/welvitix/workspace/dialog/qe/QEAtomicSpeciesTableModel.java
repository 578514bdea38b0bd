/*
 * Backs the atomic species table with one row per species in the shared atomic data: symbol,
 * atomic mass looked up from the periodic table, and pseudo potential file. Only the potential
 * column can be edited. The constructor also builds one list of candidate potentials per row,
 * which the dialog passes to that column's cell editor so each row offers choices for its own
 * element.
 */
package com.welvitix.workspace.dialog.qe;

import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.QEAtomicData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.AbstractTableModel;

/**
 * Atomic species table model
 */
public class QEAtomicSpeciesTableModel extends AbstractTableModel {

  /* class level objects */
  private static final long serialVersionUID = 5687228908935773405L;
  /**
   * isCellEditable and setValueAt both test against this index, and it must match the column the
   * dialog attaches the potential editor to.
   */
  public static final int POTENTIAL_COLUMN_INDEX = 2;
  
  /**
   * Every species read and write passes this same order, so a row index names the same species in
   * the constructor, getValueAt and setValueAt.
   */
  private static final QEAtomicData.Order ORDER = QEAtomicData.Order.CSF;

  private QEAtomicData atomicData;
  private ArrayList<DefaultComboBoxModel<String>> availablePotentials;

  /**
   * Constructor
   * 
   * @param atomicData
   */
  public QEAtomicSpeciesTableModel(QEAtomicData atomicData) {
    // This must be assigned before the loop below, because getRowCount and getValueAt both read
    // atomicData.
    this.atomicData = atomicData;
    Map<String, Vector<String>> allPotentials = QEAtomicData.getPseudoPotentials(null);
    
    this.availablePotentials = new ArrayList<>();
    // Entry i of the list belongs to row i. A symbol with no entry in the map gets an empty combo
    // model rather than null, so the editor always has a model for every row.
    for (int i = 0 ; i < getRowCount() ; i++) {
      String symbol = getValueAt(i, 0).toString();
      Vector<String> symbolPotentials = allPotentials.get(symbol);
      DefaultComboBoxModel<String> symbolPotentialsCombo =
          symbolPotentials != null ? new DefaultComboBoxModel<String>(symbolPotentials) : new DefaultComboBoxModel<String>();
      this.availablePotentials.add(symbolPotentialsCombo);
    } // for (int i = 0 ; i < getRowCount() ; i++) 
  } // QEAtomicSpeciesTableModel(QEAtomicData)

  @Override
  public int getRowCount() {
    return atomicData.getAtomicSpeciesCount();
  } // getRowCount()

  @Override
  public int getColumnCount() {
    return 3;
  } // getColumnCount()

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    switch (columnIndex) {
    case 0:
      // atomic symbol
      return atomicData.getAtomicSpecies(ORDER, rowIndex);
    case 1:
      // atomic mass
      String symbol = atomicData.getAtomicSpecies(ORDER, rowIndex);
      // The atomic mass is not stored in atomicData. It is derived by turning the symbol into an
      // atomic number and then into that element's weight.
      int anum = PeriodicTable.getAtomicNumber(symbol);
      return PeriodicTable.getAtomicWeight(anum);
    case 2:
      // pseudo potential file
      return atomicData.getAtomicPotential(ORDER, rowIndex);
    }
    return null;
  } // getValueAt(int, int)

  @Override
  public String getColumnName(int column) {
    switch (column) {
    case 0:
      return "Atomic Symbol";
    case 1:
      return "Atomic Mass";
    case 2:
      return "Pseudo Potential File";
    }
    return "";
  } // getColumnName(int)

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return columnIndex == POTENTIAL_COLUMN_INDEX;
  } // isCellEditable(int, int)

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    if (columnIndex == POTENTIAL_COLUMN_INDEX) {
      atomicData.setAtomicPotential(ORDER, rowIndex, aValue.toString());
    }
  } // setValueAt

  /**
   * @return the availablePotentials
   */
  public ArrayList<DefaultComboBoxModel<String>> getAvailablePotentials() {
    return availablePotentials;
  } // getAvailablePotentials()
  
} // class QEAtomicSpeciesTableModel
