/*
 * Presents a solvent-name-to-density map as a read-only two-column Swing table. Row names are a
 * snapshot of the map's keys taken in refresh, while densities are looked up in the map on every
 * read.
 */
package com.welvitix.workspace.dialog;

import java.util.SortedMap;

import javax.swing.table.AbstractTableModel;

public class SolventsTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 8415339963534249577L;

    private static final String[] COLUMN_NAMES = {"Solvent name", "Density [g/cm\u00b3]"};

    private Object[] entries;
    private SortedMap<String,Double> solventsMap;

    public SolventsTableModel(SortedMap<String,Double> solventsMap) {
        refresh(solventsMap);
    }

    /**
     * Fires no table event, so after changing the map's keys the caller must call this and then
     * notify listeners, or rows go stale. A null map gives zero rows.
     */
    public void refresh(SortedMap<String,Double> solventsMap) {
        this.solventsMap = solventsMap;
        
        if(solventsMap != null) {
            entries = solventsMap.keySet().toArray(new Object[solventsMap.size()]);
        } else {
            entries = null;
        }
    }

    public String getSolventName(int rowIndex) {
    	return getValueAt(rowIndex, 0).toString();
    }

    /**
     * A name not in the map throws NullPointerException when the null result is unboxed.
     */
    public double getDensity(String solventName) {
        return solventsMap.get(solventName);
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return entries != null ? entries.length : 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (entries != null) {
            switch (columnIndex) {
                case 0:
                    // Row order follows the map's sorted key order.
                    return entries[rowIndex];
                case 1: {
                    // The density for a row comes from looking up its column 0 name.
                    String solventName = getSolventName(rowIndex);
                    
                    return solventName != null ? getDensity(solventName) : null;
                }
                default:
                    return null;
            }
        }

        return null;
    }

}
