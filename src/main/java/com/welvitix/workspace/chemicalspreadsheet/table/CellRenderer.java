/*
 * Renders spreadsheet cells by pointing one shared JTextPane at the styled document each Cell
 * supplies, so the table stamps the same component for every cell. Each call resets the border,
 * colors and tooltip, finds the Column in the table's column model, and takes the cell from that
 * column first or else from the passed value. When the column colors by value, a numeric cell's
 * background is blended from white toward the column color by where the value lies between the
 * column statistics' minimum and maximum. Cells with no Cell get a shared empty document, except
 * row 0 of an empty top-level sample column, which shows a prompt.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//  Cell renderer for the document cells of table
public class CellRenderer extends JTextPane implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger(CellRenderer.class);

	/**
	 * Used whenever the cell lacks focus, keeping a one-pixel inset on every side.
	 */
	private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	/**
	 * Reused on each call to cap the component at the current column width and row height, so no
	 * Dimension is allocated per cell.
	 */
	private Dimension dimension = new Dimension();
	private StyledDocument document;
	private DataModel model;
	/**
	 * Shared by every empty cell; the setText("") calls after setDocument(emptyDoc) clear any text
	 * left in it.
	 */
	private StyledDocument emptyDoc = new DefaultStyledDocument();
	/**
	 * Holds the prompt shown in row 0 of an empty sample column that has no parent column; filled
	 * once in the constructor.
	 */
	private final StyledDocument doubleClickDoc = new DefaultStyledDocument();
	private static final SimpleAttributeSet m_italicStyle = new SimpleAttributeSet();
	private static final String doubleClickToAddSample = ResourceManager.getResource("DRAG_FROM_PROJECT");
	private static final Color m_grey = new Color(127,127,127);

	public CellRenderer(DataModel model) {
		super();
		this.model = model;
		setBorder(noFocusBorder);
		
		// The static style is set again by each constructor call, always to the same italic, grey,
		// 9-point values.
		StyleConstants.setItalic(m_italicStyle, true);
		StyleConstants.setForeground(m_italicStyle, m_grey);
		StyleConstants.setFontSize(m_italicStyle, 9);
		try {
			doubleClickDoc.insertString(0, doubleClickToAddSample, m_italicStyle );
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

	}

	//  Implement TableCellRenderer interface
	public Component getTableCellRendererComponent (JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Cleared so the field never keeps the previous cell's document when this call finds no
		// cell.
		document = null;

		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		} else {
			setBorder(noFocusBorder);
		}

		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}

		// Reset per call, because the component is shared and a cell without a tooltip would
		// otherwise show the last one set.
		setToolTipText(null);

		if (model != null) {
			// limit the renderer to the size of the cell
			TableColumnModel columnModel = table.getColumnModel();
			// With no column model or a negative column index, only the border and colors set
			// above apply.
			if (columnModel == null || column < 0) {
				return this;
			}
			// The cast requires every TableColumn in the table's model to be this package's
			// Column.
			Column col = (Column) columnModel.getColumn(column);
			dimension.setSize(col.getWidth(),table.getRowHeight(row));
			setMaximumSize(dimension);
			Cell cell = null;
			// The column's own cell takes precedence over the value JTable passes in.
			if (col.getCellAt(row) != null) {
				cell = col.getCellAt(row);
			} else if (value instanceof Cell) {
				cell = (Cell) value;
			}

			// do more text processing here
			if (cell != null) {
				document = cell.getDocument();
				setDocument(document);
				setToolTipText(cell.getToolTip());

				// define background color based on cell color in column
				if (col.getColorOption() == Column.COLOR_BY_VALUE) {
					Color color = col.getByValueColor();
					Object cellValue = cell.getValue();
					if (cellValue instanceof Double) {
						float[] colors = new float[3];
						double cellVal = ((Double) cellValue).doubleValue();
						ColumnStatistics colStatistics = col.getColumnStatistics();
						if (colStatistics != null) {
							double max = colStatistics.getDataMax();
							double min = colStatistics.getDataMin();
							colors = color.getRGBColorComponents(colors);
							double range = max - min;
							float scaling;
							if (range != 0) {
								// Scaling is the value's fraction of the statistics range, e.g.
								// min 0, max 10, value 5 gives 0.5; a zero range gives 1, the full
								// column color.
								scaling = (float) ((cellVal - min) / range);
							} else {
								scaling = 1;
							}
							// Each channel moves from white (1) toward the column color: 1 - (1 -
							// c) * scaling; with c = 0.2 and scaling 0.5 the channel is 0.6.
							colors[0] = -(1 - colors[0]) * scaling + 1;
							colors[1] = -(1 - colors[1]) * scaling + 1;
							colors[2] = -(1 - colors[2]) * scaling + 1;
							// change color of selected cells to halfway between
							// selection color and color of cell
							if (isSelected) {
								// convert an integer value from java.awt.Color to
								// a float[]
								float[] selectedColors = new float[3];

								selectedColors = table.getSelectionBackground().getRGBColorComponents(selectedColors);

								// Averaging with the selection background keeps selected cells
								// visibly tinted while still showing the value color.
								colors[0] = (colors[0] + selectedColors[0]);
								colors[1] = (colors[1] + selectedColors[1]);
								colors[2] = (colors[2] + selectedColors[2]);
								colors[0] = colors[0] / 2f;
								colors[1] = colors[1] / 2f;
								colors[2] = colors[2] / 2f;
							}
							// Values outside the statistics range give scaling below 0 or above 1,
							// and so channels outside 0..1, which the Color float constructor
							// rejects; clamping keeps them in range.
							colors[0] = Math.max(Math.min(colors[0], 1), 0);
							colors[1] = Math.max(Math.min(colors[1], 1), 0);
							colors[2] = Math.max(Math.min(colors[2], 1), 0);
							Color newColor = new Color(colors[0], colors[1], colors[2]);
							try {
							setBackground(newColor);
							}
							catch (Exception e)
							{
								// If setting the color fails, the cell falls back to the plain
								// selection or white background.
								if (isSelected) {
									setBackground(table.getSelectionBackground());
								} else {
									setBackground(Color.WHITE);
								}
								m_log.error(e);
							}

						} else {
							// Without column statistics there is no range to scale against, so the
							// plain background is used.
							if (isSelected) {
								setBackground(table.getSelectionBackground());
							} else {
								setBackground(Color.WHITE);
							}
						}
					} else {
						// Non-numeric values cannot be scaled and get the plain background.
						if (isSelected) {
							setBackground(table.getSelectionBackground());
						} else {
							setBackground(Color.WHITE);
						}
					}

				} else {
					if (isSelected) {
						setBackground(table.getSelectionBackground());
					} else {
						setBackground(Color.WHITE);
					}
				}
			} else {

				if (col instanceof SampleColumn){
					if ( row == 0 ){
						// The prompt appears only when the column holds no cells and is not a
						// child column.
						if( col.isEmpty() && col.getParentColumn() == null){
							setDocument(doubleClickDoc);
						}
						else{
							setDocument(emptyDoc);
						}
					}//row >0
					else{
						setDocument(emptyDoc);
						setText("");
					}
				}else
				//				create empty doc for other columns instead of null
				{
					setDocument(emptyDoc);
					setText("");
				}

			}
		}//if
		return this;
	}

	/**
	 * Reports that this component is not opaque in case its color coincides with the one of
	 * its opaque container, so the components behind it need not be painted.
	 */
	public boolean isOpaque() {
		Color back = getBackground();
		Component p = getParent();
		if (p != null) {
			p = p.getParent();
		}

		// p should now be the JViewport.
		boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque();
		// Reports not opaque when the background equals that of the opaque grandparent, so the
		// table skips filling the background twice.
		return !colorMatch && super.isOpaque();
	}

	/** Lightweight paint: lets the UI delegate update the component directly.
	   */
	public void paint(Graphics g)
	{
		// Calls only the UI delegate's update, which fills the background when opaque and paints
		// the text; JComponent's border and child painting steps are not run here.
		if (ui != null && g != null) {
			ui.update(g, this);
		}
	}

	/**
	 * These overrides are left empty because the table paints this component once per cell, and
	 * the layout and repaint requests raised by setDocument or setBackground would only add work.
	 */
	public void validate() {
	}

	public void revalidate() {
	}

	public void repaint(long tm, int x, int y, int width, int height) {
	}

	public void repaint(Rectangle r) {
	}

	public void repaint() {
	}

	public void invalidate() {
	}

}
