/*
 * Shows the manual k-point list as a table with one row per point held in settings. Its four
 * double columns are the coordinates xk_x, xk_y and xk_z, then the weight wk. Each access fetches
 * the row's point again through settings.getManualKpoint, so reads and writes act directly on the
 * object it returns.
 */
package com.welvitix.workspace.dialog.qe;

import com.welvitix.Util;
import com.welvitix.chemicalsample.QESettings;

import javax.swing.table.AbstractTableModel;

/**
 * Manual Kpoints table model
 */
public class QEManualKpointsTableModel extends AbstractTableModel {

  /* class level objects */
  private static final long serialVersionUID = 5687228908935773405L;

  private QESettings settings;

  /**
   * Constructor
   * 
   * @param settings
   */
  public QEManualKpointsTableModel(QESettings settings) {
    this.settings = settings;
  } // QEManualKpointsTableModel(QESettings)

  @Override
  public int getRowCount() {
    // The row count is read from settings on every call rather than cached.
    return settings.getManualKpointsCount();
  } // getRowCount()

  @Override
  public int getColumnCount() {
    return 4;
  } // getColumnCount()

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return Double.class;
  } // getColumnClass(int)
  
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    switch (columnIndex) {
    case 0:
      return settings.getManualKpoint(rowIndex).xk_x;
    case 1:
      return settings.getManualKpoint(rowIndex).xk_y;
    case 2:
      return settings.getManualKpoint(rowIndex).xk_z;
    case 3:
      return settings.getManualKpoint(rowIndex).wk;
    }
    // Any other column gives null.
    return null;
  } // getValueAt(int, int)

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  } // isCellEditable(int, int)

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    try {
      // Parsing runs before the switch. If it throws NumberFormatException, the catch leaves the
      // point unchanged, and a column outside 0 to 3 also changes nothing.
      double newValue = Util.parseDouble(aValue.toString());
      switch (columnIndex) {
      case 0:
        settings.getManualKpoint(rowIndex).xk_x = newValue;
        break;
      case 1:
        settings.getManualKpoint(rowIndex).xk_y = newValue;
        break;
      case 2:
        settings.getManualKpoint(rowIndex).xk_z = newValue;
        break;
      case 3:
        settings.getManualKpoint(rowIndex).wk = newValue;
        break;
      }
    } catch (NumberFormatException nfe) {
      // nothing to do here
    }
  } // setValueAt(Object, int, int)

  @Override
  public String getColumnName(int column) {
    switch (column) {
    case 0:
      return "xk_x";
    case 1:
      return "xk_y";
    case 2:
      return "xk_z";
    case 3:
      return "wk";
    }
    return "";
  } // getColumnName(int)
  
} // class QEManualKpointsTableModel
