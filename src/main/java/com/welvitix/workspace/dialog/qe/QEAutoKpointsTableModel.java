/*
 * Presents the automatic k-point settings as a single-row table of six integer cells, nk1 to nk3
 * and then sk1 to sk3. Reads and writes go to the fields of the object that
 * settings.getAutoKpoints() returns on each call. Every cell is editable, and the row index is
 * ignored because there is only one row.
 */
package com.welvitix.workspace.dialog.qe;

import com.welvitix.chemicalsample.QESettings;

import javax.swing.table.AbstractTableModel;

/**
 * Automatic Kpoints table model
 */
public class QEAutoKpointsTableModel extends AbstractTableModel {

  /* class level objects */
  private static final long serialVersionUID = 5687228908935773405L;

  private QESettings settings;

  /**
   * Constructor
   * 
   * @param settings
   */
  public QEAutoKpointsTableModel(QESettings settings) {
    this.settings = settings;
  } // QEAutoKpointsTableModel(QESettings)

  @Override
  public int getRowCount() {
    return 1;
  } // getRowCount()

  @Override
  public int getColumnCount() {
    return 6;
  } // getColumnCount()

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // Reporting Integer for every column lets JTable choose its numeric renderer and editor for
    // these cells.
    return Integer.class;
  } // getColumnClass(int)
  
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    switch (columnIndex) {
    case 0:
      return settings.getAutoKpoints().nk1;
    case 1:
      return settings.getAutoKpoints().nk2;
    case 2:
      return settings.getAutoKpoints().nk3;
    case 3:
      return settings.getAutoKpoints().sk1;
    case 4:
      return settings.getAutoKpoints().sk2;
    case 5:
      return settings.getAutoKpoints().sk3;
    }
    // Columns outside 0 to 5 give null.
    return null;
  } // getValueAt(int, int)

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  } // isCellEditable(int, int)

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    try {
      // The value is parsed from its string form, so text such as "2.5" or an empty string throws
      // NumberFormatException. The catch drops it and the field keeps its old value. Parsing
      // happens before the switch, so a column outside 0 to 5 also changes nothing.
      int newValue = Integer.parseInt(aValue.toString());
      switch (columnIndex) {
      case 0:
        settings.getAutoKpoints().nk1 = newValue;
        break;
      case 1:
        settings.getAutoKpoints().nk2 = newValue;
        break;
      case 2:
        settings.getAutoKpoints().nk3 = newValue;
        break;
      case 3:
        settings.getAutoKpoints().sk1 = newValue;
        break;
      case 4:
        settings.getAutoKpoints().sk2 = newValue;
        break;
      case 5:
        settings.getAutoKpoints().sk3 = newValue;
        break;
      }
    }
    catch (NumberFormatException nfe) {
      // nothing to do here
    }
  } // setValueAt(Object, int, int)

  @Override
  public String getColumnName(int column) {
    switch (column) {
    case 0:
      return "nk1";
    case 1:
      return "nk2";
    case 2:
      return "nk3";
    case 3:
      return "sk1";
    case 4:
      return "sk2";
    case 5:
      return "sk3";
    }
    return "";
  } // getColumnName(int)
  
} // class QEAutoKpointsTableModel
