/*
 * Renders a table header cell as a panel that stacks a centered label above a text pane. The label
 * shows a spreadsheet-style column letter taken from an empty DefaultTableModel. The text pane
 * shows the header value, centered through the document's default style. The first call to
 * getTableCellRendererComponent also fixes the panel's preferred width from the words of the
 * value. Every call returns the same panel, refilled for the column being drawn.
 */
package com.welvitix.workspace.workbook;

import com.welvitix.ui.SelectableColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public class MultiLineHeaderRenderer extends JTextPane implements TableCellRenderer { 

	 SelectableColumn m_column;
	 private JPanel panel;	 
	 private JLabel header;
	 private JTextPane row1;
	 private JTable parent;
	 private TableModel model = new DefaultTableModel();
	 private DefaultStyledDocument m_document;
	 private Style m_style;
	 private boolean isHeaderVisible = true;

	 public MultiLineHeaderRenderer(SelectableColumn column) {
 
		 m_column = column;
		 
		 // A standalone table whose header supplies the label's background and foreground colors,
		 // so the label matches the current look and feel's table header.
		 parent= new JTable();

		 panel =new JPanel();			
		 header =new JLabel(); 
		 header.setMinimumSize(new Dimension(30,20));
		 header.setMaximumSize(new Dimension(300,20));
		 header.setPreferredSize(new Dimension(50,20));
		 
		 row1=new JTextPane(); 
		 
		 // Thickness 3 matters here: the overriding paintBorder draws one line per unit of
		 // thickness, giving three-pixel bands at top and bottom and none at the sides, while the
		 // border's insets still reserve space on all four sides.
		 row1.setBorder(new LineBorder(Color.BLACK, 3){
			  @Override
			  public void paintBorder(Component c, Graphics g, int x, int y,
			      int width, int height) {
			    Color oldColor = g.getColor();
			    g.setColor(lineColor);
			    for (int i = 0; i < thickness; i++) {
			      // only top and bottom lines, extended past the left and right edges
			      g.drawLine(x - 3, y + i, x + width + 3, y + i);
			      g.drawLine(x - 3, y + height - 2 - i, x + width + 3, y + height - 2 - i);             
			    } 
			    g.setColor(oldColor);
			  }

			}); 
		 
		 m_document = new DefaultStyledDocument();
		 // Setting center alignment on the document's default style is what centers the value
		 // shown in row1, since no other style is applied to its text.
		 m_style = m_document.getStyle("default");
		 StyleConstants.setAlignment( m_style, StyleConstants.ALIGN_CENTER );
		 row1.setDocument(m_document);
		 header.setHorizontalAlignment(SwingConstants.CENTER );
		 panel.setPreferredSize(new Dimension(50,60));
	
		panel.setLayout(new BorderLayout());
		panel.add(header,BorderLayout.NORTH);
		panel.add(row1,BorderLayout.CENTER); 
	 
	 }

	 
	 boolean firstTime = true;
	 
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		String val = ""; 
		
		if(value !=null){
			val = value.toString().trim();
		}

		row1.setText(val);
		
		// Only the first value rendered sets the width, and later calls keep that panel size. The
		// width is 9 pixels per character of the longest word and never below 20, so 'Atomic
		// Number' gives 6 characters for 54 pixels.
		if(firstTime){
			firstTime = false;
			String[] words = val.split(" ");
			int max = -1;
			int maxi=-1;
			for(int i=0; i<words.length;i++){
				if(words[i].length()>max){
					max = words[i].length();
					maxi = i;
				}
			}
			// With exactly three words, the other two words are measured together with their
			// space, so 'Net Atomic Charge' (17 characters, longest 6) gives 17-6-1=10 characters
			// for 90 pixels.
			if(words.length==3){
				int remainingLength = val.length()-max-1;
				max = Math.max(remainingLength,max);
			}
			
			int maxWidth  = 9*max;
			maxWidth = Math.max(maxWidth, 20);
			
			panel.setPreferredSize(new Dimension(maxWidth,60));
		}
		 
		 if(!isHeaderVisible){ 
			 header.setBorder(null);
			 header.setBackground(Color.WHITE);
			 header.setForeground(Color.WHITE);
			 header.setText(null);
		 }else{
			 // Colors come from the standalone table's header, not from the table being rendered.
			 header.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			 header.setBackground(parent.getTableHeader().getBackground());
			 header.setForeground(parent.getTableHeader().getForeground());
		 }
		 
		 // A DefaultTableModel with no column identifiers falls back to AbstractTableModel's
		 // letter names (A, B, C...), so the label shows a letter offset from the view index. For
		 // an IDColumn table, column 3 shows 'C' and both columns 0 and 1 show 'A'; for other
		 // tables, column 0 shows 'B'.
		 if(table instanceof IDColumn){
			 if(column!=0)
				 header.setText(model.getColumnName(column-1));
			 else
				 header.setText(model.getColumnName(column));
		} else
			header.setText(model.getColumnName(column+1));
		 
		 setFont(header.getFont());

		 return panel;
	}
	
	/**
	 * Layout requests on this pane are dropped; the component handed to the table is always the
	 * panel, never this pane.
	 */
	@Override
	public void validate() {}
	@Override
    public void revalidate() {}
	 
	
	
}
