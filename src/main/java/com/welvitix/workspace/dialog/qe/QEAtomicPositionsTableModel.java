package com.welvitix.workspace.dialog.qe;

import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.QEAtomPartID;
import com.welvitix.chemicalsample.QEAtomicData;

import javax.swing.table.AbstractTableModel;

/**
 * Atomic positions table model
 */
public class QEAtomicPositionsTableModel extends AbstractTableModel {

  /* class level objects */
  private static final long serialVersionUID = 5687228908935773405L;

  /**
   * The object is shared with the dialog, and lock edits are written straight into it.
   */
  private QEAtomicData atomicData;
  private PrintfFormat coordFmt;
  
  /**
   * Constructor
   * 
   * @param atomicData
   */
  public QEAtomicPositionsTableModel(QEAtomicData atomicData) {
    this.atomicData = atomicData;
    // Coordinates are shown with three significant digits, so 12.3456 displays as "12.3". The text
    // is for display only.
    coordFmt = new PrintfFormat("%.3g");
  } // QEAtomicPositionsTableModel(QEAtomicData)

  @Override
  public int getRowCount() {
    return atomicData.getAtomCount();
  } // getRowCount()

  @Override
  public int getColumnCount() {
    return 7;
  } // getColumnCount()

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // The column indices here must match those in getValueAt, setValueAt, isCellEditable and
    // toggleAxisLock. Boolean columns make JTable render and edit the lock flags as check boxes.
    switch (columnIndex) {
    case 0:
    case 1:
    case 2:
    case 3:
      return String.class;
    case 4:
    case 5:
    case 6:
      return Boolean.class;
    default:
      return Object.class;
    }    
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    QEAtomPartID atomPartID = atomicData.getCSAtomPartID(rowIndex);
    
    switch (columnIndex) {
    case 0:
      // atomic symbol
      return atomicData.getAtomicSymbol(atomPartID);
    case 1:
      // x
      return coordFmt.sprintf(atomicData.getAtomXCoord(atomPartID));
    case 2:
      // y
      return coordFmt.sprintf(atomicData.getAtomYCoord(atomPartID));
    case 3:
      // z
      return coordFmt.sprintf(atomicData.getAtomZCoord(atomPartID));
    case 4:
      // lock x
      return atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.X);
    case 5:
      // lock y
      return atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.Y);
    case 6:
      // lock z
      return atomicData.isAtomCoordLocked(atomPartID, Atoms.Coord.Z);
    }
    return null;
  } // getValueAt(int, int)

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    QEAtomPartID atomPartID = atomicData.getCSAtomPartID(rowIndex);
    
    switch (columnIndex) {
    case 4:
      // lock x
      atomicData.setAtomCoordLocked(atomPartID, Atoms.Coord.X, (Boolean) aValue);
      break;
    case 5:
      // lock y
      atomicData.setAtomCoordLocked(atomPartID, Atoms.Coord.Y, (Boolean) aValue);
      break;
    case 6:
      // lock z
      atomicData.setAtomCoordLocked(atomPartID, Atoms.Coord.Z, (Boolean) aValue);
      break;
    } // switch(columnIndex)
  } // setValueAt(Object, int, int)

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Only the three lock columns (4 to 6) are editable, while the symbol and coordinates are read
    // only.
    return columnIndex > 3;
  } // isCellEditable(int, int)

  @Override
  public String getColumnName(int column) {
    switch (column) {
    case 0:
      return "Atomic Symbol";
    case 1:
      return "X";
    case 2:
      return "Y";
    case 3:
      return "Z";
    case 4:
      return "X locked";
    case 5:
      return "Y locked";
    case 6:
      return "Z locked";
    }
    return "";
  } // getColumnName(int)

  /**
   * Method to toggle the locking for any of the coordinate axes for all the atoms
   * 
   * @param axis
   */
  public void toggleAxisLock(Atoms.Coord axis) {
    // loop through all atoms to see if any are unlocked
    boolean unlockedPresent = false;
    // First pass: find out whether any atom is still unlocked on this axis.
    for (int i = 0 ; i < atomicData.getAtomCount() ; i++) {
      QEAtomPartID atomPartID = atomicData.getCSAtomPartID(i);
      if (!atomicData.isAtomCoordLocked(atomPartID, axis)) {
        unlockedPresent = true;
      }
    } // for (int i = 0 ; i < atomicData.getAtomCount() ; i++)
    
    // get the column index
    int columnIndex = -1;
    switch (axis) {
    case X: columnIndex = 4; break;
    case Y: columnIndex = 5; break;
    case Z: columnIndex = 6; break;
    }
    
    // loop through the atoms, lock them if any of them are unlocked otherwise unlock all
    boolean targetLock = unlockedPresent;
    for (int i = 0 ; i < atomicData.getAtomCount() ; i++) {
      QEAtomPartID atomPartID = atomicData.getCSAtomPartID(i);
      atomicData.setAtomCoordLocked(atomPartID, axis, targetLock);
      // update the table data
      fireTableCellUpdated(i, columnIndex);
    } // for (int i = 0 ; i < atomicData.getAtomCount() ; i++)
  } // toggleAxisLock(Atoms.Coord)

} // class QEAtomicPositionsTableModel
