/*
 * Renders cells of the sequence table. The same renderer object is returned for every cell, so any
 * property that a branch does not set keeps the value it had for the previous cell drawn. Residue
 * cells take their color from the sequence window and their border and font from the residue's
 * selection state, and in insert-residue mode the residue flagged as the cursor position gets a
 * cursor border. ColoredString cells use their own colors and optional font, while any other value
 * gets the table's usual selection and focus styling. setValue then picks the text.
 */
package com.welvitix.workspace.sequence;

import com.welvitix.chemicalsample.Residue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

 class SequenceCellRenderer extends DefaultTableCellRenderer  
{
	Font regularFontSmall = new Font("SansSerif", Font.PLAIN, 9);
	Font regularSystemFont = new Font("SansSerif", Font.PLAIN, 10);
	Font boldSystemFont = new Font("SansSerif", Font.BOLD, 10);
	private SequenceWindow sequenceWindow;
	/**
	 * A single border object, built once, is shared by every cell that shows the insert cursor.
	 */
	private SequenceCursorRenderer m_InsertResidueCursorRenderer;

	public SequenceCellRenderer(SequenceWindow sequenceWindow)
	{
		super();
		this.sequenceWindow = sequenceWindow;
		m_InsertResidueCursorRenderer = new SequenceCursorRenderer(Color.black, 2, false, false, false, false);		
	}
	
	protected void paintBorder(Graphics g)
	{
		super.paintBorder(g);
		
	}
 
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		super.setHorizontalAlignment(SwingConstants.CENTER);
		
		if (value instanceof Residue )
		{
			Residue residue=(Residue)value;
			
			Color color = sequenceWindow.getResidueColor(residue); 
			
			boolean isPrevSelected = false;
            boolean isNextSelected = false;
            
			// In insert mode, state 2 sets nothing here and leaves the border and font to the
			// insert-mode block below.
			if (residue.getselectionState() == 2) 
            {
                if (SequenceWindow.get_editingMode() != SequenceWindow.INSERT_RESIDUE_MODE )
                {
                    // If this is not build mode, draw lines around it
                    isPrevSelected =  residue.getDrawLeft();
                    isNextSelected =  residue.getDrawRight();
                    
                    super.setFont(regularSystemFont);
                    super.setBorder(new SequenceLinesBorder(Color.black, 2, true, true, isPrevSelected, isNextSelected));
                }
            }
            else if(residue.getselectionState() == 1)
            {
            	super.setFont(boldSystemFont);
            	super.setBorder(null);
            }
            else
            {
            	// An unselected real residue gets the regular font and a darker shade of its
            	// color. An unselected residue that is not real keeps the window color and
            	// whatever font the previous cell left.
            	if (residue.isRealResidue())
            	{
            		super.setFont(regularSystemFont);
            		color = color.darker();          		
            	}
            	
        		super.setBorder(null);
            }
			
			// Insert mode overrides the border and font chosen above. Only the cursor residue can
			// get a border, and only while the window's m_shouldDrawInsertResidueCursor is true.
			if (SequenceWindow.get_editingMode() == SequenceWindow.INSERT_RESIDUE_MODE)
			{
				// insert cursor for inserting residues      	
				if (residue.is_currentCursorPosition()) 
				{
					if (sequenceWindow.m_shouldDrawInsertResidueCursor)
					{
						super.setBorder(m_InsertResidueCursorRenderer);
					}
					else
					{
						super.setBorder(null);
					}
				}
				else 
	        	{
					super.setBorder(null);
	        	}
				
				super.setFont(regularSystemFont);						
			}
						
			super.setBackground(color);
			// Residue text is black in every state, on the residue's background color.
			super.setForeground(Color.BLACK);			
		}
		
		else if (value instanceof ColoredString)
		{			
			if (value != null)
			{
				ColoredString temp = (ColoredString)value;
				
				super.setBackground( ((ColoredString)value).getBackgroundColor());
				super.setForeground( ((ColoredString)value).getForegroundColor());
				super.setBorder(null);
				
				// A ColoredString without a font keeps the font left by the previous cell.
				if (temp.getFont() != null) 
				{
					Font font = temp.getFont();
					super.setFont(font);
				}
			}
			else
			{
				super.setBackground(Color.WHITE);
			}
		}
		else
		{
			// Plain values follow standard table styling: selection colors first, then the focus
			// border, and focus colors when the focused cell is editable.
			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else
			{
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}
			
			setFont(table.getFont());
			
			if (hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
	
				if (table.isCellEditable(row, column)) 
				{
					super.setForeground(UIManager.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager.getColor("Table.focusCellBackground"));
				}
			}
			else
			{
				setBorder(noFocusBorder);
			}				
		}		
			
		// Text is set after all styling, from the same value.
		setValue(value);
	    
		return this;
	}
 
	public void setValue(Object value)
	{
		if (value instanceof Residue )
		{
			Residue residue=(Residue)value;
			
			// Three-letter mode shows the PDB name, and otherwise the one-letter code is shown.
			if (SequenceWindow.isThreeLetter())
			{
				String text = residue.getPDBName();
				if (text != null) 
				{
					super.setText(text);
				}
				else
				{
					super.setText(residue.getPDBName());
				}
			}
			else
			{	                       
                char aaCode = residue.getAACodeAsChar();

                // convert ~ into X
                if (aaCode == '~') aaCode = 'X';
                super.setText(Character.toString(aaCode));
			}
		}
		else if (value instanceof ColoredString)
		{			
			if (value != null)
			{
				ColoredString temp = (ColoredString)value;
				super.setText(temp.getString());
			}
		}
		else
		{
			// Any value that is neither a Residue nor a ColoredString, null included, is drawn
			// with empty text.
			super.setText("");
		}
	}
}
