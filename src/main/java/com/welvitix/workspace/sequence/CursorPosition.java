/*
 * Tracks the cursor in the sequence window as a sequence plus a residue index, and keeps the
 * residues' cursor flag in step with it: the flag is set on the residue under the cursor and
 * cleared on the old one when the cursor moves. It also maps the position to the table: getMolNum
 * finds which entry of the window's data model holds the cursor's sequence. getCursorCellCoord,
 * ResMol2Cell and getCursorPixelCoord turn that index and the residue number into cell and pixel
 * coordinates from the window's column count, rows per residue line, row height and divider
 * height.
 */
package com.welvitix.workspace.sequence;

import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SequenceInterface;

import java.awt.Point;

import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CursorPosition 
{ 
	private SequenceInterface m_sequenceInterface;
	private Residue m_residue;
	private SequenceWindow m_sequence;
	private static Logger m_log = LogManager.getLogger(CursorPosition.class);

	private int m_resNo;
	
	/**
	 * When the sequence is non-empty, resNo is used directly as a list index, so it must lie
	 * within the sequence.
	 */
	public CursorPosition(SequenceInterface col, int resNo, SequenceWindow sequence)
	{
		m_sequenceInterface = col;
		m_resNo = resNo;
		
		if (col.getSequenceVector().size() > 0)
		{
			m_residue = col.getSequenceVector().get(resNo);
			m_residue.set_isCurrentCursorPosition(true);
		}
		else
		{
			m_residue = null;
		}
		
		m_sequence = sequence;
	}
	
	public void setLocation(SequenceInterface sequenceInterface, int resNo)
	{
		m_sequenceInterface = sequenceInterface;
		m_resNo = resNo;
		
		// The old residue's flag is cleared before the new one is looked up, so the residue the
		// cursor leaves loses its mark.
		if (m_residue != null)
		{
			m_residue.set_isCurrentCursorPosition(false);
		}
		
		m_residue = (m_sequenceInterface.getSequenceVector().size() > 0) ? m_sequenceInterface.getSequenceVector().get(m_resNo) : null;
		
		if (m_residue != null)
		{
			m_residue.set_isCurrentCursorPosition(true);
		}
	}
	
	public SequenceInterface getCursorSequence()
	{
		return m_sequenceInterface;
	}
	
	public Residue getCursorResidue()
	{
		Residue temp = null;
		
		// An out-of-range index is clamped to the last residue and stored back. For example, with
		// 5 residues and m_resNo 7, m_resNo becomes 4 and residue 4 is returned; with an empty
		// sequence it becomes -1 and null is returned.
		if (m_resNo < m_sequenceInterface.getSequenceVector().size() && m_resNo >= 0)
		{
			temp = m_sequenceInterface.getSequenceVector().get(m_resNo);
		}
		else
		{
			m_resNo = m_sequenceInterface.getSequenceVector().size()-1;
			
			if (m_resNo >= 0) temp = m_sequenceInterface.getSequenceVector().get(m_resNo);
		}
		
		return temp;
	}
	
	/**
	 * Linear search comparing sequences by identity. It returns -1 for a missing or empty model,
	 * and it returns the last index when no entry matches.
	 */
	public int getMolNum()
	{
		SequenceTableModel tableModel = m_sequence.getDataModel();
		int molNum = -1;
		
		if (tableModel == null) return molNum;

		for (int i=0; i<tableModel.size(); i++)
		{
			SequenceInterface sInterf = tableModel.get(i).getChemicalSample().fetchSequence();
			
			molNum = i;
			
			if (sInterf == m_sequenceInterface) break;
		}
		
		return molNum;
	}
	
	public int getResNo()
	{
		return m_resNo;
	}
	
	public Point getCursorCellCoord()
	{
		Point cursorCell = new Point(-1, -1);

		// The column is the unwrapped residue number. For example, molNum 2 with 4 rows per
		// residue line gives row 8, or 9 when PDB numbers or the ruler are shown.
		int numRows = getMolNum() * m_sequence.getResRows();

		if (m_sequence.getShowPDBNum() || m_sequence.getShowRuler()) numRows++;
		
		cursorCell.setLocation( getResNo(), numRows );
		
		return cursorCell;
	}
	
	public Point getCursorPixelCoord()
	{
		Point cursorCell = new Point(-1, -1);
		
		Point temp = ResMol2Cell( getResNo(), getMolNum() );
	
		JTable table = SequenceWindow.get_seqView();
		
		if (temp != null && table != null)
		{
			// x is column times cell width. For y, the row is multiplied by the row height, and
			// then y/resRows, taken in double, times the gap between row height and divider height
			// is subtracted. For example, row 10, 4 rows per line, row height 16 and divider
			// height 4 give 160 - 2.5*12 = 130.
			cursorCell.setLocation( temp.getX() * SequenceWindow.get_cellWidth(),
					temp.getY() * SequenceWindow.get_seqView().getRowHeight() - temp.getY() / m_sequence.getResRows() * ( SequenceWindow.get_seqView().getRowHeight() - SequenceWindow.getDividerHeight() ) );
		}
		
		return cursorCell;
	}
	
	public Point ResMol2Cell(int resNo, int molNum)
	{
		Point resMolCell = new Point(-1, -1);
		
		JTable table = SequenceWindow.get_seqView();
		
		if (table != null)
		{		
			int columnCount = table.getColumnCount();
			
			// Keeps the modulo and division below from dividing by zero when the table has no
			// columns.
			if (columnCount <= 0) columnCount = 1;
			
			// Residues wrap across columns. For example, resNo 25 with 10 columns, molNum 0, one
			// molecule and resRows 4 gives x = 5 and y = 4*3 - 2 = 10, or 9 when secondary structure is shown.
			int x = resNo % columnCount;
			
			SequenceTableModel tableModel = m_sequence.getDataModel();
			// With no model, the layout is computed as if there were one molecule.
			int molCount = (tableModel == null) ? 1 : tableModel.size();
			
			// Each wrapped line of residues holds a block of resRows rows for every molecule in
			// turn, and the target is the second-to-last row of this molecule's block.
			int y = ((resNo / columnCount) * molCount + molNum + 1) * m_sequence.getResRows() - 2;
	
			if (m_sequence.getShowSecondaryStruct()) y--;
			
			resMolCell.setLocation(x,  y);
			
		}
		else
		{
			int i = 5;
		}
		

		
		return resMolCell;
	}
}
