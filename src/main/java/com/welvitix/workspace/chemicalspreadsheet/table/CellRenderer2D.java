/*
 * Renders cells as a JLabel showing text and, for sample cells that hold a chemical sample, a
 * structure image as the icon. Each call resets the border and colors, looks up the Column, takes
 * the cell from that column first or else from the passed value, and sets the text and icon. The
 * first time such a sample cell is drawn without an image, one is requested from the shared
 * structure sketcher at the cell's size, saved through the cell and cached on it, so later paints
 * reuse it. Row 0 of an empty top-level sample column shows the prompt resource as text.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.workspace.StructureSketcher.StructureSketcher;
import com.welvitix.workspace.StructureSketcherFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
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


//  Cell renderer for document cells of table
public class CellRenderer2D extends JLabel implements TableCellRenderer {


	private static Logger m_log = LogManager.getLogger(CellRenderer2D.class);

	private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	private Dimension dimension = new Dimension();
	private DataModel model;
	private final StyledDocument doubleClickDoc = new DefaultStyledDocument();
	/**
	 * The static style is set again by each constructor call, always to the same italic, grey,
	 * 9-point values.
	 */
	private static final SimpleAttributeSet m_italicStyle = new SimpleAttributeSet();
	private static final String doubleClickToAddSample = ResourceManager.getResource("DRAG_FROM_PROJECT");
	private static final Color m_grey = new Color(127,127,127);

	public CellRenderer2D(DataModel model) {
		super();
		this.model = model;

		StyleConstants.setItalic(m_italicStyle, true);
		StyleConstants.setForeground(m_italicStyle, m_grey);
		StyleConstants.setFontSize(m_italicStyle, 9);
		try {
			doubleClickDoc.insertString(0, doubleClickToAddSample, m_italicStyle );
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

	}

	//***************** Loads an image from the chemicalsample image resources

	public ImageIcon loadImage(String imageName) {

		// Stays null when the name is null, the resource is missing or loading throws, so callers
		// must handle a null icon.
		ImageIcon theImage = null;

		if (imageName != null) {

			// The leading slash makes the path absolute from the classpath root, resolved through
			// MouseMode's class.
			String fullPath = "/com/welvitix/chemicalsample/images/" + imageName;

			try
			{

				URL url = MouseMode.class.getResource(fullPath);

				if(url == null)
				{
					m_log.warn("Could not find image: " + fullPath);
				}	
				else{theImage = new ImageIcon(url);}
			}
			catch(Exception e)
			{
				m_log.error("Caught an exception while trying to load image at " + fullPath, e);
			}
		}

		return theImage;

	}

	//-------------------Override of TableCellRenderer interface ----------------------------
	//  sets each cell in the table to implement the following

	public Component getTableCellRendererComponent (JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {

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

		if (model != null) {
			// limit the renderer to the size of the cell

			TableColumnModel columnModel = model.getColumnModel();
			if (columnModel == null || column < 0) {
				return this;
			}

			Column columnInstance = (Column) columnModel.getColumn(column);
			dimension.setSize(columnInstance.getWidth(),table.getRowHeight(row));
			setMaximumSize(dimension);

			// Logged only for the top-left cell, so each paint pass writes one line.
			if(row == 0 && column == 0){
				m_log.debug("Cell dimension: "+dimension.getWidth()+", "+dimension.getHeight()+ "\n");
			}
			Column col = (Column) table.getColumnModel().getColumn(column);
			Cell cell = null;
			// Checks the cell in the DataModel's column but reads it from the table's column.
			if (columnInstance.getCellAt(row) != null) {
				cell = col.getCellAt(row);
			} else if (value instanceof Cell) {
				cell = (Cell) value;
			}


			if (cell != null) {

				File jpegFile = null;

				if (cell instanceof SampleCell) {
					SampleCell sampleCell = (SampleCell) cell;

					if(sampleCell.getChemicalSample() != null){
						setText(sampleCell.getText());
						m_log.debug("using icon image for: row "+row+", column "+column);
						// The image is cached on the cell, so only the first paint of a sample
						// cell builds it.
						if(sampleCell.getImage() == null)
						{
							setIcon(null);
							try 
							{
								File dir = new File("c:\\stuff\\");
								StructureSketcher sketcher = StructureSketcherFrame.getInstance().getSketcher();
								// The image is sized to the current column width and row height; a
								// later resize keeps the cached image at the old size.
								BufferedImage image = sketcher.getBufferedImage((int)dimension.getWidth(),
										(int)dimension.getHeight());

								
								// A null image leaves the icon empty and nothing cached, so the
								// next paint asks again.
								if(image != null)
								{
									sampleCell.saveJPEG(dir, image);

									ImageIcon imageIcon = new ImageIcon(image);
									sampleCell.setImage(imageIcon);
									setIcon(imageIcon);
								}
							}
							catch (Exception e) {
								// On failure the icon stays null and no image is cached, so each
								// later paint retries.
								m_log.error("Could not create image for: row "+row+", column "+column, e);
								int i=5;
							}
						}
						else
						{
							setIcon(sampleCell.getImage());
						}
					}	
					else{
						// A sample cell without a sample shows its text with the row appended,
						// e.g. "abc" in row 3 gives "abc_3".
						setText(cell.getText() + "_" + row);
						setIcon(null);
						m_log.debug("using cell text for: row "+row+", column "+column);
					}
				} else {
					setText(cell.getText());
					setIcon(null);
				}

				// Unlike the text renderer, no color-by-value shading is done; the background is
				// only selection or white.
				if (isSelected) {
					setBackground(table.getSelectionBackground());
				} else {
					setBackground(Color.WHITE);
				}
			} else {
				if (col instanceof SampleColumn) {
					setIcon(null);
					if (row == 0) {
						// The prompt appears only when the column holds no cells and is not a
						// child column.
						if (col.isEmpty() && col.getParentColumn() == null) {
							setText(doubleClickToAddSample);
						} else {
							setText(null);
						}
					} else {
						setText(null);
					}
				} else {
					setText(null);
					setIcon(null);
				}//cell==null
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
		// the label; JComponent's border and child painting steps are not run here.
		if (ui != null && g != null) {
			ui.update(g, this);
		}
	}

	/**
	 * These overrides are left empty because the table paints this component once per cell, and
	 * the requests raised by setText, setIcon or setBackground would only add work.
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
